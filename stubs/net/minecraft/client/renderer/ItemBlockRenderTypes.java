// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.ItemBlockRenderTypes (the render layer set per block, kept in a map).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> LAYERS = new ConcurrentHashMap<>();

    private ItemBlockRenderTypes() {
    }

    /** setRenderLayer(block, type). */
    public static void setRenderLayer(Block block, RenderType type) {
        LAYERS.put(block, type);
    }
}
