/*
 * Defines a spinning cube particle that can shrink over its life, and the render type that draws
 * it with additive blending. Each tick, m_5989_ advances the Z angle and copies the current
 * position fields into the previous ones. It lowers f_107216_ when isPhysic is set and calls
 * m_6257_ only near the camera, then removes the particle once its size is 0.05 or less or its age
 * reaches f_107225_. Each frame, m_5744_ picks a scale from camera distance and writes f_107663_
 * through setScaleModificator. renderParticle then emits six textured quads, and GlowRenderType
 * sets up the blend and depth state around them and restores it afterwards.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;

import javax.annotation.Nonnull;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Cube-shaped glowing particle drawn as six quads. It spins about Z, and when isShrinking is set
 * it shrinks linearly towards zero over its lifetime.
 */
public class BlockParticle extends TextureSheetParticle {
    /**
     * Angle added each tick in applyRotation; renderParticle interpolates between the old and new
     * angle and rotates the cube about Z.
     */
    private final float rotationSpeed;
    /**
     * Diameter from construction; setScaleModificator derives each new f_107663_ from this value,
     * so repeated calls never compound the scale.
     */
    private final float initialSize;
    /**
     * When true, m_5744_ draws at scale 1, 0.5 or 0.25 by camera distance; this only changes the
     * size when isShrinking is also set, because the scale is ignored otherwise.
     */
    private boolean isOptimized;
    private boolean isShrinking;
    /**
     * When set, each tick lowers f_107216_ by 0.03, and nothing here resets it, so the vertical
     * value keeps falling.
     */
    private boolean isPhysic = false;

    public BlockParticle(ClientLevel level, double x, double y, double z,
                         double xd, double yd, double zd,
                         float rotationSpeed, Color color, float diameter, int lifeTime, float alpha, boolean isShrinking, boolean isOptimized, boolean isPhysic) {
        super(level, x, y, z);
        // Channels go from 0–255 ints to 0–1 floats, e.g. a red of 255 becomes 1.0 and 51 becomes
        // 0.2.
        this.m_107253_(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
        this.m_107250_(diameter, diameter);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.rotationSpeed = rotationSpeed;
        this.initialSize = diameter;
        this.f_107226_ = 0.0F;
        // Lifetime in ticks; setScaleModificator divides by it and m_5989_ compares the age
        // against it.
        this.f_107225_ = lifeTime;
        this.f_107663_ = diameter;
        this.f_107230_ = alpha;
        // isShrinking is still false at this point, so this call only copies initialSize into
        // f_107663_.
        setScaleModificator(1f);
        this.isShrinking = isShrinking;
        this.isOptimized = isOptimized;
        this.isPhysic = isPhysic;
    }

    @Override
    public void m_5989_() {
        applyRotation();
        // The previous-position fields must be copied before any movement, so that the
        // interpolation in renderParticle spans exactly one tick.
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;

        if (isPhysic) f_107216_ -= 0.03D;
        // When the f_91075_ field is null, or its position is 16 or more units away, m_6257_ is
        // skipped, so distant particles stay put but still age.
        if(Minecraft.m_91087_().f_91075_ != null) {
            Vec3 cameraPos = Minecraft.m_91087_().f_91075_.m_20182_();
            if (isNearCamera(cameraPos)) {
                m_6257_(f_107215_, f_107216_, f_107217_);
            }
        }

        // The size is recomputed at full scale here, so a smaller render-time scale does not remove
        // the particle early.
        setScaleModificator(1f);
        // With isShrinking, initialSize 1 and f_107225_ 20, the factor at age 19 is 1/20 = 0.05,
        // so the particle is removed one tick before its age reaches 20. Without isShrinking, a
        // diameter of 0.05 or less is removed on the first tick.
        if(this.f_107663_ <= 0.05f) {
            this.m_107274_();
            return;
        }
        // The age is incremented before the comparison, so removal happens on the tick it reaches
        // f_107225_.
        if (++this.f_107224_ >= this.f_107225_) this.m_107274_();
    }

    private boolean isNearCamera(Vec3 cameraPos) {
        // A null position counts as distance zero and is therefore treated as near; 256 is 16
        // squared.
        double distanceSquared = (cameraPos != null) ? cameraPos.m_82531_(f_107212_, f_107213_, f_107214_) : 0.0D;
        return distanceSquared < 256.0;
    }

    private void applyRotation() {
        // The old angle is kept in f_107204_ so that renderParticle has both ends to interpolate
        // between.
        f_107204_ = f_107231_;
        f_107231_ += rotationSpeed;
    }

    @Override
    public void m_5744_(@NotNull VertexConsumer buffer, Camera camera, float partialTicks) {
        // Distance bands: under 10 uses full scale, 10 up to 25 uses half, and 25 or more a
        // quarter. The next tick recomputes the size at full scale.
        float distance = (float) getPos().m_82554_(camera.m_90583_());
        if (isOptimized) {
            if (distance < 10.0f) {
                setScaleModificator(1.0f);
                renderParticle(buffer, camera, partialTicks);
            } else if (distance < 25.0f) {
                setScaleModificator(0.5f);
                renderParticle(buffer, camera, partialTicks);
            } else {
                setScaleModificator(0.25f);
                renderParticle(buffer, camera, partialTicks);
            }
        } else {
            setScaleModificator(1.0f);
            renderParticle(buffer, camera, partialTicks);
        }
    }

    private void setScaleModificator(float scaleModificator) {
        // Without isShrinking the size stays at initialSize and the modifier is ignored.
        if (!isShrinking) {
            this.f_107663_ = this.initialSize;
        } else {
            // The factor falls linearly with the remaining life: with f_107225_ 40 and age 10 it
            // is 30/40 = 0.75, so initialSize 0.4 at scale 0.5 gives 0.15. Math.max keeps it from
            // going below zero.
            float sizeFactor = Math.max(0, (float) (this.f_107225_ - this.f_107224_) / this.f_107225_);
            this.f_107663_ = this.initialSize * sizeFactor * scaleModificator;
        }
    }

    public void renderParticle(@NotNull VertexConsumer buffer, Camera camera, float partialTicks){
        Vec3 cameraPos = camera.m_90583_();
        // Interpolated positions are taken relative to the camera, so the vertices below are in
        // camera-relative space.
        float xPos = (float)(Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float yPos = (float)(Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float zPos = (float)(Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());

        // Unit cube centred at the origin: corners 0–3 form the z = -0.5 face and 4–7 the z = +0.5
        // face, in the same x/y order.
        Vector3f[] corners = new Vector3f[] {
                new Vector3f(-0.5F, -0.5F, -0.5F),
                new Vector3f( 0.5F, -0.5F, -0.5F),
                new Vector3f( 0.5F,  0.5F, -0.5F),
                new Vector3f(-0.5F,  0.5F, -0.5F),
                new Vector3f(-0.5F, -0.5F,  0.5F),
                new Vector3f( 0.5F, -0.5F,  0.5F),
                new Vector3f( 0.5F,  0.5F,  0.5F),
                new Vector3f(-0.5F,  0.5F,  0.5F)
        };

        Quaternionf rotation = new Quaternionf();
        rotation.rotateZ(Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_));

        float size = this.m_5902_(partialTicks);
        // Each corner is rotated, then scaled, then translated; rotating before translating keeps
        // the spin about the cube's own centre.
        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.mul(size);
            corner.add(xPos, yPos, zPos);
        }

        float minU = this.m_5970_();
        float maxU = this.m_5952_();
        float minV = this.m_5951_();
        float maxV = this.m_5950_();
        int light = 0xF000F0;

        // Faces in order: z+, z-, y+, y-, x+ and x-, each mapped to the full sprite rectangle.
        addQuad(buffer, corners[4], corners[7], corners[6], corners[5], minU, maxU, minV, maxV, light);
        addQuad(buffer, corners[1], corners[2], corners[3], corners[0], minU, maxU, minV, maxV, light);
        addQuad(buffer, corners[7], corners[3], corners[2], corners[6], minU, maxU, minV, maxV, light);
        addQuad(buffer, corners[4], corners[5], corners[1], corners[0], minU, maxU, minV, maxV, light);
        addQuad(buffer, corners[5], corners[6], corners[2], corners[1], minU, maxU, minV, maxV, light);
        addQuad(buffer, corners[0], corners[3], corners[7], corners[4], minU, maxU, minV, maxV, light);
    }

    private void addQuad(VertexConsumer buffer, Vector3f v1, Vector3f v2, Vector3f v3, Vector3f v4,
                         float minU, float maxU, float minV, float maxV, int light) {
        // UVs go (maxU,maxV), (maxU,minV), (minU,minV), (minU,maxV) across the four corners. The
        // color comes from f_107227_ to f_107229_ and f_107230_, which the constructor set to
        // alpha.
        buffer.m_5483_(v1.x(), v1.y(), v1.z()).m_7421_(maxU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(v2.x(), v2.y(), v2.z()).m_7421_(maxU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(v3.x(), v3.y(), v3.z()).m_7421_(minU, minV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(v4.x(), v4.y(), v4.z()).m_7421_(minU, maxV).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
    }

    @Nonnull
    @Override
    public ParticleRenderType m_7556_() {
        return GlowRenderType.RENDERER;
    }

    /**
     * m_6505_ and m_6294_ bracket the batch: the first turns blending on and depth writes off, and
     * the second ends the tesselator and restores the default blend function, depth writes and
     * depth test.
     */
    private static class GlowRenderType implements ParticleRenderType {
        public void m_6505_(BufferBuilder buffer, @NotNull TextureManager manager) {
            RenderSystem.enableBlend();
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            // Depth writes stay off, so these translucent cubes do not hide one another or what is
            // drawn after them.
            RenderSystem.depthMask(false);
            // Additive blending, so overlapping particles brighten.
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            // Starts a QUADS batch; addQuad's groups of four vertices depend on this mode.
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        public String toString() { return "etheria:glowing"; }
        public static final GlowRenderType RENDERER = new GlowRenderType();
    }
}
