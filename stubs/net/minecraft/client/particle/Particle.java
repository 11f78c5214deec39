// Stand-in for Minecraft 1.20.1 (with Forge's getPos): net.minecraft.client.particle.Particle (position, motion, colour and age in fields; tick ages and moves it, no collisions; render draws nothing).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    /** level. */
    protected final ClientLevel f_107208_;
    /** xo, yo, zo: the position of the previous tick. */
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    /** x, y, z. */
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    /** xd, yd, zd: motion per tick. */
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    /** hasPhysics. */
    protected boolean f_107219_ = true;
    /** removed. */
    protected boolean f_107220_;
    /** bbWidth, bbHeight. */
    protected float f_107221_ = 0.6F;
    protected float f_107222_ = 1.8F;
    /** random. */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age, lifetime (ticks). */
    protected int f_107224_;
    protected int f_107225_;
    /** gravity: yd falls by 0.04 * gravity each tick. */
    protected float f_107226_;
    /** rCol, gCol, bCol, alpha. */
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    /** roll, oRoll. */
    protected float f_107231_;
    protected float f_107204_;
    /** friction: motion is multiplied by it each tick. */
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.m_107250_(0.2F, 0.2F);
        this.m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** tick(): keeps the old position, ages, falls by gravity, moves and slows by friction; removed at its lifetime. */
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.f_107216_ -= 0.04D * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
    }

    /** render(consumer, camera, partialTick): draws nothing here. */
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
    }

    /** getRenderType(). */
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107434_;
    }

    /** move(dx, dy, dz): no collisions here, the particle moves the full distance. */
    public void m_6257_(double dx, double dy, double dz) {
        this.f_107212_ += dx;
        this.f_107213_ += dy;
        this.f_107214_ += dz;
    }

    /** remove(). */
    public void m_107274_() {
        this.f_107220_ = true;
    }

    /** isAlive(). */
    public boolean m_107276_() {
        return !this.f_107220_;
    }

    /** setPos(x, y, z). */
    public void m_107264_(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
    }

    /** Forge: getPos(). */
    public Vec3 getPos() {
        return new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);
    }

    /** setSize(width, height): the size of the (unused) bounding box. */
    protected void m_107250_(float width, float height) {
        this.f_107221_ = width;
        this.f_107222_ = height;
    }

    /** setColor(r, g, b). */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    /** scale(factor): grows the size. */
    public Particle m_6569_(float factor) {
        this.m_107250_(0.2F * factor, 0.2F * factor);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + f_107212_ + "," + f_107213_ + "," + f_107214_ + "), RGBA ("
                + f_107227_ + "," + f_107228_ + "," + f_107229_ + "," + f_107230_ + "), Age " + f_107224_;
    }
}
