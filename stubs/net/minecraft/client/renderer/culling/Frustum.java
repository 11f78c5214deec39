// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.culling.Frustum (culls nothing: everything is visible).
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final Matrix4f modelView;
    private final Matrix4f projection;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        this.modelView = new Matrix4f(modelView);
        this.projection = new Matrix4f(projection);
    }

    /** isVisible(box). */
    public boolean m_113029_(AABB box) {
        // Always true; the game culls boxes outside the view.
        return true;
    }
}
