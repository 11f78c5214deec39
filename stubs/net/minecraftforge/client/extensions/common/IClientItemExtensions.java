// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.extensions.common.IClientItemExtensions (client-side rendering hooks of an item).
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The renderer for an item with a built-in model (none by default). */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
