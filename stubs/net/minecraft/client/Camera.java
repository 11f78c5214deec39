// Stand-in for Minecraft 1.20.1: net.minecraft.client.Camera (position, rotation and the direction vectors derived from it).
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The camera: a position and a yaw/pitch, from which the rotation and the look/up/left vectors are computed. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private boolean initialized;
    private FogType fluid = FogType.NONE;

    public Vec3 m_90583_() { return position; }

    public Quaternionf m_253121_() { return rotation; }

    public Vector3f m_253058_() { return forwards; }

    public Vector3f m_253028_() { return up; }

    public Vector3f m_252775_() { return left; }

    public boolean m_90593_() { return initialized; }

    public FogType m_167685_() { return fluid; }
}
