/*
 * Defines a level smoke particle that Provider creates from the spawn position and velocity, then
 * hands the sprite set. Each tick saves the three current values as the previous ones, nudges the
 * values seeded from xd and zd by a small random amount, and lowers the third by a tiny constant
 * before moving. Near the end of a randomly chosen limit it decrements f_107663_. The shared
 * GlowRenderType sets the render state before the batch of quads and restores it afterwards.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

public class SmokeParticle extends TextureSheetParticle {
    SmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z);

        this.m_6569_(3);
        this.m_107250_(0.25f, 0.25f);

        // f_107225_ is 20 plus a value drawn from f_107223_ with bound 50. m_5989_ compares the
        // counter f_107224_ against it as the tick limit.
        this.f_107225_ = this.f_107223_.m_188503_(50) + 20;

        this.f_107226_ = 0.000003f;
        this.f_107215_ = xd;
        // The vertical value is yd plus a random bump scaled down by 500.
        this.f_107216_ = yd+this.f_107223_.m_188501_()/500;
        this.f_107217_ = zd;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The counter is compared before it increments, so the body runs for f_107225_ ticks and
        // m_107274_ is called on the next tick. It is called at once if f_107230_ is zero or
        // below.
        if(this.f_107224_++ < this.f_107225_ && !(this.f_107230_ <= 0.0F)) {
            this.f_107215_ += (this.f_107223_.m_188501_()/5000)*(this.f_107223_.m_188499_()?1:-1);
            this.f_107217_ += (this.f_107223_.m_188501_()/5000)*(this.f_107223_.m_188499_()?1:-1);
            this.f_107216_ -= this.f_107226_;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

            // The limit is 20 to 69, so limit minus 60 can be negative. With a limit of 40 the
            // threshold is -20, and f_107663_ drops by 0.005 every tick while f_107230_ exceeds
            // 0.01.
            if (this.f_107224_ >= this.f_107225_ - 60 && this.f_107230_ > 0.01F) {
                this.f_107663_ -= 0.005F;
            }

        } else {
            this.m_107274_();
        }
    }

    @Override
    public void m_5744_(@NotNull VertexConsumer buffer, Camera camera, float partialTicks) {
        super.m_5744_(buffer, camera, partialTicks);
    }

    @Override
    public @NotNull ParticleRenderType m_7556_() {
        return GlowRenderType.RENDERER;
    }

    public static class GlowRenderType implements ParticleRenderType {

        /**
         * Turns on blending, sets the shader, puts the atlas in texture slot 0 and stops depth
         * writes, all before the quad buffer begins. Every particle of this type is drawn under
         * that state.
         */
        public void m_6505_(BufferBuilder buffer, @NotNull TextureManager manager) {
            RenderSystem.enableBlend();
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.depthMask(false);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        /**
         * The tesselator call runs first, so the batch is drawn while blending is still on. The
         * state changes after it undo those made in m_6505_.
         */
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        @Override
        public String toString() {
            return "etheria:glowing2";
        }

        /**
         * Single shared instance, returned by every SmokeParticle's m_7556_.
         */
        public static final GlowRenderType RENDERER = new GlowRenderType();

    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, @NotNull ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The constructor is package-private, so code outside the package gets these particles
            // through this method.
            SmokeParticle campfiresmokeparticle = new SmokeParticle(level, x, y, z, xd, yd, zd);
            campfiresmokeparticle.m_108335_(this.sprites);
            return campfiresmokeparticle;
        }
    }

}
