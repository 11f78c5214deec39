/*
 * Abstract block base that hands its properties unchanged to Block and also implements
 * IElementItem.
 */
package it.callefen.etheria.blocks.base;

import it.callefen.etheria.items.base.IElementItem;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class ElementBlock extends Block implements IElementItem {

    public ElementBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
