/*
 * Puts a copy of an enigma-marked item on the altar at pos. The stored stack is marked in the
 * constructor and again on each run, so a stack swapped in through setResultItem is still marked
 * before it is copied. Nothing happens when pos holds no EtherAltarTile.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.tiles.EtherAltarTile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnigmaResult extends RitualResult {
    private ItemStack resultItem;

    public EnigmaResult(ItemStack resultItem) {
        // The caller's stack is marked here rather than a copy of it.
        EnigmaUtils.setEnigma(resultItem, true);
        this.resultItem = resultItem;
    }

    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        BlockEntity tileEntity = level.m_7702_(pos);
        if (tileEntity instanceof EtherAltarTile) {
            BlockState oldState = tileEntity.m_58900_();
            EnigmaUtils.setEnigma(resultItem, true);
            ((EtherAltarTile) tileEntity).setStack(resultItem.m_41777_());
            tileEntity.m_6596_(); // Applica le modifiche al TileEntity
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
    }

    @Override
    public ItemStack getResultItem() {
        return resultItem;
    }

    @Override
    public void setResultItem(ItemStack resultItem) {
        // There is no marking here; executeResult marks this stack on the next run.
        this.resultItem = resultItem;
    }
}
