// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.model.BakedModel (a baked model: only its flags and display transforms).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemTransforms;

public interface BakedModel {
    /** Whether the model is lit as a 3D block in GUIs. */
    default boolean m_7547_() { return false; }

    /** How the model is placed per display context. */
    default ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }
}
