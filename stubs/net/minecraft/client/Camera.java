// Stand-in for Minecraft 1.20.1: net.minecraft.client.Camera (position, rotation and the direction vectors derived from it).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The camera: a position and a yaw/pitch, from which the rotation and the look/up/left vectors are computed. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private Entity entity;
    private boolean detached;
    private boolean initialized;
    private FogType fluid = FogType.NONE;

    /** Sets yaw and pitch (degrees) and recomputes the vectors. */
    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        this.forwards.set(0.0F, 0.0F, 1.0F).rotate(this.rotation);
        this.up.set(0.0F, 1.0F, 0.0F).rotate(this.rotation);
        this.left.set(1.0F, 0.0F, 0.0F).rotate(this.rotation);
    }

    public void m_90584_(Vec3 position) { this.position = position; }

    /** Sets which fluid (if any) the camera is in. */
    public void setFluidInCamera(FogType fluid) { this.fluid = fluid; }

    public Vec3 m_90583_() { return position; }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    public Quaternionf m_253121_() { return rotation; }

    public Vector3f m_253058_() { return forwards; }

    public Vector3f m_253028_() { return up; }

    public Vector3f m_252775_() { return left; }

    public Entity m_90592_() { return entity; }

    /** Sets the entity the camera belongs to and marks the camera set up. */
    public void setEntity(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        this.initialized = true;
    }

    public boolean m_90593_() { return initialized; }

    public boolean m_90594_() { return detached; }

    public FogType m_167685_() { return fluid; }
}
