/*
 * Models a floating damage number as a particle whose m_5744_ draws nothing. Its text, colors, age
 * and positions are public for other code, which finds live instances through the static
 * ACTIVE_TEXT_PARTICLES list. The constructor formats the damage, prefixes "!" on crits, takes
 * start and end colors from the element, gives a random sideways push and an upward start, and
 * registers the instance. Each tick it copies the position into the previous fields, subtracts
 * 0.008 from f_107216_, calls m_6257_ and damps all three velocity fields by 0.98. m_107274_
 * unregisters the instance.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DamageTextParticle extends Particle {

    /**
     * Each instance is added in the constructor and removed in m_107274_, so the list holds it
     * from construction until that call.
     */
    public static final List<DamageTextParticle> ACTIVE_TEXT_PARTICLES = new ArrayList<>();

    public String text;

    public final boolean isCrit;

    public final int color;
    public final int endColor;

    private static final int LIFE_TIME = 25;

    public DamageTextParticle(ClientLevel level, double x, double y, double z, float damage, boolean isCrit, Element element) {
        super(level, x, y, z);
        this.f_107225_ = LIFE_TIME;
        this.f_107226_ = 0.050f;
        this.f_107219_ = false;

        // Whole values print without decimals, e.g. 12.0 gives "12" and 12.34 gives "12.3". This
        // String.format uses the default locale, so the separator can differ from a dot.
        if (damage == (long) damage)
            this.text = String.valueOf((long) damage);
        else
            this.text = String.format("%.1f",damage);

        this.isCrit = isCrit;

        if (isCrit) {
            this.text = "!" + text;
        }

        this.color = ElementsUtils.getColorByElement(element).getRGB();
        this.endColor = ElementsUtils.getEndColorByElement(element).getRGB();

        // The horizontal values fall in [-0.025, 0.025), because Math.random() minus 0.5 lies in
        // [-0.5, 0.5) and is then multiplied by 0.05.
        this.f_107215_ = (Math.random() - 0.5) * 0.05;
        this.f_107216_ = 0.15;
        this.f_107217_ = (Math.random() - 0.5) * 0.05;

        ACTIVE_TEXT_PARTICLES.add(this);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The age is compared before it increments, so counting from age 0 the particle moves on
        // 25 ticks and is removed on the 26th.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            // Gravity is applied before the move and damping after it, so the first move uses 0.15
            // - 0.008 = 0.142, which is then damped to about 0.139.
            this.f_107216_ -= 0.008;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107215_ *= 0.98;
            this.f_107216_ *= 0.98;
            this.f_107217_ *= 0.98;
        }
    }

    public int getAge() {
        return f_107224_;
    }

    @Override
    public void m_107274_() {
        super.m_107274_();
        ACTIVE_TEXT_PARTICLES.remove(this);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107434_;
    }

    public double getXO() {
        return this.f_107209_;
    }
    public double getYO() {
        return this.f_107210_;
    }
    public double getZO() {
        return this.f_107211_;
    }

    public double getX() { return this.f_107212_; }
    public double getY() {
        return this.f_107213_;
    }
    public double getZ() {
        return this.f_107214_;
    }

    /**
     * Rescales t to st = t / 0.2 and returns 2^(-10·st)·sin((st - 0.075)·2π/0.3) + 1. At t = 0 the
     * sine is sin(-π/2) = -1, so the result is 0; it then overshoots and settles towards 1. From t
     * = 0.2 on it returns exactly 1.
     */
    public float getElasticOut(float t) {
        float p = 0.3f;
        if (t < 0.2F) {
            float st = t / 0.2F;
            return (float) (Math.pow(2.0f, -10.0f * st) * Math.sin((st - p / 4.0f) * (2 * Math.PI) / p) + 1.0f);
        } else {
            return 1.0f;
        }
    }
}
