package it.callefen.etheria.epicora.data;

import net.minecraft.world.phys.Vec3;

/**
 * One camera pose: a position with yaw and pitch in degrees. The fields are public and mutable;
 * CameraPath hands out a fresh pose on every lookup, so changing one does not alter the path.
 */
public class Vec3Rot {
    public Vec3 position;
    public float yaw;
    public float pitch;

    public Vec3Rot(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
