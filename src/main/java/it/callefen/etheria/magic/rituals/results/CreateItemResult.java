/*
 * Applies a ritual's outcome to the altar tile at pos. If the altar holds an element emblem, the
 * running ritual's element is added to that emblem in place. Otherwise the altar's stack is
 * replaced by a copy of the stored result item, which is marked as an enigma first when the
 * registered ritual is one. Both paths end with the same two tile and level calls. Nothing happens
 * when pos holds no EtherAltarTile.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.tiles.EtherAltarTile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CreateItemResult extends RitualResult{
    private ItemStack resultItem;

    public CreateItemResult(ItemStack resultItem) {
        this.resultItem = resultItem;
    }

    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        BlockEntity tileEntity = level.m_7702_(pos);
        if (tileEntity instanceof EtherAltarTile tile) {
            BlockState oldState = tileEntity.m_58900_();
            // This is read before the emblem check, so the altar's RitualManager must still hold a
            // non-null ritual even when no emblem is present.
            Element element = tile.getRitualManager().getRitual().getElement();

            ItemStack stack = tile.getStack();
            if (stack.m_41720_() instanceof ElementEmblem emblem) {
                // An emblem with no unlocked elements also takes this element as its current one;
                // one that already has elements keeps its current element and only gains the new
                // one.
                if (emblem.getUnlockedElements(stack).isEmpty()){
                    emblem.setCurrentElement(stack, element);
                    ElementEmblem.addElement(stack, element);
                }else{
                    ElementEmblem.addElement(stack, element);
                }

                tile.setStack(stack);
                tileEntity.m_6596_(); // Applica le modifiche al TileEntity
                level.m_7260_(pos, oldState, level.m_8055_(pos), 3);

                // Returning here keeps the emblem from being replaced by the result item below.
                return;
            }

            // The stack held by this result is marked, and a copy of it goes on the altar, so every
            // run hands over a stack of its own.
            if (RitualRegistry.getRitual(ritualId).isEnigma())
                EnigmaUtils.setEnigma(resultItem, true);

            tile.setStack(resultItem.m_41777_());

            tileEntity.m_6596_(); // Applica le modifiche al TileEntity
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
    }

    @Override
    public void setResultItem(ItemStack resultItem) {
        this.resultItem = resultItem;
    }

    @Override
    public ItemStack getResultItem() {
        return resultItem;
    }
}
