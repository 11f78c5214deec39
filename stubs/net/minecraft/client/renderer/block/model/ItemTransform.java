// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.block.model.ItemTransform (a display transform: rotation, translation and scale vectors, mutable).
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;

public class ItemTransform {
    /** rotation (degrees per axis). */
    public final Vector3f f_111755_;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.f_111755_ = new Vector3f(rotation);
        this.translation = new Vector3f(translation);
        this.scale = new Vector3f(scale);
    }

    /** The identity transform (a fresh object, so changing it changes no other model). */
    public static ItemTransform identity() {
        return new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));
    }
}
