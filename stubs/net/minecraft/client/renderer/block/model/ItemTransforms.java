// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.block.model.ItemTransforms (a model's display transforms; only the GUI one is kept apart).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    /** No transforms (its vectors are mutable and shared by whoever returns this object). */
    public static final ItemTransforms f_111786_ = new ItemTransforms(ItemTransform.identity());

    /** gui. */
    public final ItemTransform f_111792_;

    public ItemTransforms(ItemTransform gui) {
        this.f_111792_ = gui;
    }
}
