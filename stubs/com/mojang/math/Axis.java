// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.math.Axis (axis rotations as JOML quaternions).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Positive X. */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** Negative Y (the callers pass "body yaw - 180"). */
    Axis f_252392_ = angle -> new Quaternionf().rotationY(-angle);
    /** Positive Y. */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** Positive Z. */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** rotation(radians). */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees). */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
