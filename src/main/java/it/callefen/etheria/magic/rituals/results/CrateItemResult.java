/*
 * A ritual result that, when executed at an altar position, places a copy of its stored item stack
 * on the EtherAltarTile there. The stored stack works as a template that can be read or replaced
 * through the getter and setter.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.tiles.EtherAltarTile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CrateItemResult extends RitualResult {

    private ItemStack resultItem;

    public CrateItemResult(ItemStack resultItem) {
        // The given stack is stored as is, and each execution puts a copy of it on the altar.
        this.resultItem = resultItem;
    }

    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        BlockEntity tileEntity = level.m_7702_(pos);

        // Any other block entity, or none, makes the result do nothing.
        if(tileEntity instanceof EtherAltarTile) {
            // Read before the stack changes, so it can be passed as the old state next to the
            // current one below.
            BlockState oldState = tileEntity.m_58900_();

            ((EtherAltarTile)tileEntity).setStack(resultItem.m_41777_());
            tileEntity.m_6596_();

            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
    }

    @Override
    public ItemStack getResultItem() {
        // Returns the stored stack itself, not a copy, so changing it changes what later
        // executions place.
        return resultItem;
    }

    @Override
    public void setResultItem(ItemStack resultItem) {
        // Only later executions are affected, and the given stack is kept without copying.
        this.resultItem = resultItem;
    }
}
