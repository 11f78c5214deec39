/*
 * Lets an item supply, lazily through a Supplier, its own BlockEntityWithoutLevelRenderer.
 */
package it.callefen.etheria.items.base;

import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface ICustomItemRenderer {

    Supplier<BlockEntityWithoutLevelRenderer> getItemRenderer();

}
