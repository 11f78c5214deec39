// Stand-in for Minecraft 1.20.1: net.minecraft.world.phys.Vec2 (immutable float 2D vector).
package net.minecraft.world.phys;

public class Vec2 {
    /** ZERO */
    public static final Vec2 f_82462_ = new Vec2(0.0F, 0.0F);

    public final float f_82470_;
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }

    /** scale */
    public Vec2 m_165903_(float f) {
        return new Vec2(f_82470_ * f, f_82471_ * f);
    }

    /** add(Vec2) */
    public Vec2 m_165910_(Vec2 o) {
        return new Vec2(f_82470_ + o.f_82470_, f_82471_ + o.f_82471_);
    }

    /** normalized (ZERO when shorter than 1e-4) */
    public Vec2 m_165902_() {
        float l = (float) Math.sqrt(f_82470_ * f_82470_ + f_82471_ * f_82471_);
        return l < 1.0E-4F ? f_82462_ : new Vec2(f_82470_ / l, f_82471_ / l);
    }

    /** distanceToSqr */
    public float m_165914_(Vec2 o) {
        float dx = o.f_82470_ - f_82470_, dy = o.f_82471_ - f_82471_;
        return dx * dx + dy * dy;
    }

    /**
     * Overrides Object.equals along with hashCode. Minecraft's Vec2 only overloads equals(Vec2),
     * so there vectors compare by identity in collections.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Vec2 v && v.f_82470_ == f_82470_ && v.f_82471_ == f_82471_;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(f_82470_) + Float.hashCode(f_82471_);
    }

    @Override
    public String toString() {
        return "(" + f_82470_ + ", " + f_82471_ + ")";
    }
}
