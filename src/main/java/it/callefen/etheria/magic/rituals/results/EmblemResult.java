/*
 * Builds an elemental emblem set to one element as its result item, and on each execute adds that
 * element to any emblem already on the altar. The element field is read at execute time, so
 * setElement changes what later runs add. The prebuilt result stack keeps the element given to the
 * constructor.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmblemResult extends RitualResult {
    Element element;

    public EmblemResult(Element element) {
        this.element = element;

        ItemStack stack = ItemRegistry.ELEMENTAL_EMBLEM.get().m_7968_();
        // The check guards the cast, so a registry item that is not an ElementEmblem leaves the
        // result stack unchanged.
        if (stack.m_41720_() instanceof ElementEmblem emblem) {
            // Both branches set the current element and then add it, so the result emblem always
            // starts on this element.
            if (emblem.getUnlockedElements(stack).isEmpty()){
                emblem.setCurrentElement(stack, element);
                ElementEmblem.addElement(stack, element);
            }else{
                emblem.setCurrentElement(stack, element);
                ElementEmblem.addElement(stack, element);
            }
        }
        setResultItem(stack);
    }

    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        BlockEntity tileEntity = level.m_7702_(pos);
        if (tileEntity instanceof EtherAltarTile tile) {
            BlockState oldState = tileEntity.m_58900_();
            ItemStack stack = tile.getStack();
            if (stack.m_41720_() instanceof ElementEmblem emblem) {
                // On the altar, only an emblem with no unlocked elements has its current element
                // switched; others keep theirs and gain this one.
                if (emblem.getUnlockedElements(stack).isEmpty()){
                    emblem.setCurrentElement(stack, element);
                    ElementEmblem.addElement(stack, element);
                }else{
                    ElementEmblem.addElement(stack, element);
                }
            }

            // The stack is written back and the update calls run for any altar stack, emblem or
            // not.
            tile.setStack(stack);
            tileEntity.m_6596_(); // Applica le modifiche al TileEntity
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
    }

    /**
     * This affects only later executeResult calls, not the result item built in the constructor.
     */
    public void setElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
