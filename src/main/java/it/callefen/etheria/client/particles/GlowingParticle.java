/*
 * Defines a camera-facing textured particle that drifts, rolls, can fall and can shrink with age,
 * and is drawn with one fixed light value. Each tick, m_5989_ may call m_107274_ early when the
 * particle is outside a view cone around the camera. Otherwise it advances the roll, saves the
 * previous position, scales the motion by modify, adds gravity when isPhysic is set, and moves
 * only near f_91075_'s position. setScaleModificator is shared by the tick and by m_5744_; it
 * derives f_107663_ from initialSize and, for shrinking particles, from the share of f_107225_
 * still remaining. renderParticle emits one quad, and m_7556_ picks additive or alpha blending
 * from the colour set at construction.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;

import javax.annotation.Nonnull;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class GlowingParticle extends TextureSheetParticle {
    /**
     * Added to f_107231_ on every tick by applyRotation; renderParticle rolls the quad by an angle
     * built from f_107204_ and f_107231_, so 0.1 turns it by 0.1 radians per tick.
     */
    private final float rotationSpeed;
    /**
     * setScaleModificator always recomputes f_107663_ from this value, never from the current
     * f_107663_, so calling it every tick and every frame never compounds the shrink.
     */
    private final float initialSize;
    private boolean isOptimized;
    private boolean isShrinking;
    private boolean isPhysic = false;
    /**
     * Per-tick multiplier on every motion component, where 1 leaves motion untouched. With 0.9, a
     * motion of 1.0 becomes 0.9, 0.81 and 0.729 over three ticks.
     */
    private float modify = 1f;
    /**
     * Fixed at construction, so m_7556_ returns the same render type for the whole life of a
     * particle.
     */
    private final boolean isDarkParticle;


    public GlowingParticle(ClientLevel world, double posX, double posY, double posZ,
                           double motionX, double motionY, double motionZ,
                           float rotationSpeed, Color color,
                           float size, int lifetime,
                           float alphaMod, boolean isShrinking,
                           boolean isOptimized, boolean isPhysic, float modify) {
        super(world, posX, posY, posZ);

        // Each 0-255 channel of the Color is divided by 255, so a red of 204 passes 0.8.
        m_107253_(((float) color.getRed()) / 255.0f, ((float) color.getGreen()) / 255.0f, ((float) color.getBlue()) / 255.0f);
        m_107250_(size, size);

        this.f_107215_ = motionX;
        this.f_107216_ = motionY;
        this.f_107217_ = motionZ;

        this.rotationSpeed = rotationSpeed;
        this.f_107226_ = 0.0f;

        this.f_107225_ = lifetime;
        this.f_107663_ = size;
        this.initialSize = size;
        this.f_107230_ = alphaMod;
        // isShrinking is still false here, so this only sets f_107663_ to initialSize. The
        // age-based shrinking first applies when the particle ticks or renders.
        setScaleModificator(1.0F);
        this.isShrinking = isShrinking;
        this.isOptimized = isOptimized;
        this.isPhysic = isPhysic;
        this.modify = modify;

        // A plain average below 0.1 marks the particle dark; for example 0.05, 0.05 and 0.1
        // average to about 0.067.
        isDarkParticle = (f_107227_ + f_107228_ + f_107229_) / 3.0F < 0.1f;

    }

    /**
     * Runs once per tick. The previous position is copied into f_107209_, f_107210_ and f_107211_
     * before m_6257_, so renderParticle can blend the old and new positions with partialTicks.
     * Either the size check or the f_107224_ check can end the particle, and a shrinking one
     * usually reaches the size cutoff first.
     */
    @Override
    public void m_5989_() {
        // The cone test runs only when f_107224_ is even, so a particle that leaves view on an odd
        // value is caught one tick later. When the test fires, no movement or aging happens.
        if (f_107224_ % 2 == 0 && isOutsideFOV()) {
            this.m_107274_();
            return;
        }

        applyRotation();

        // Update position
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (modify != 1f) {
            f_107215_ *= modify;
            f_107216_ *= modify;
            f_107217_ *= modify;
        }

        // Gravity is subtracted after the modify scaling, so each tick's 0.03 is only scaled from
        // the following tick on.
        if (isPhysic) f_107216_ -= 0.03D;

        // While f_91075_ is null, or the particle is 16 or more units from that position, only
        // m_6257_ is skipped. The motion is still scaled and pulled down, so a far particle
        // gathers speed without moving.
        if (Minecraft.m_91087_().f_91075_ != null && isNearCamera(Minecraft.m_91087_().f_91075_.m_20182_()))
            m_6257_(f_107215_, f_107216_, f_107217_);

        // Remove particle if it's too small
        setScaleModificator(1.0f);
        // setScaleModificator has just rebuilt f_107663_ from f_107224_. With size 0.4 and
        // f_107225_ 40, f_107224_ 35 gives 0.4 * 5 / 40 = 0.05, which ends the particle. A
        // non-shrinking particle built with size 0.05 or less ends on its first tick.
        if (f_107663_ <= 0.05f) {
            m_107274_();
            return;
        }

        // Remove particle if it's too old
        f_107224_++;
        // This check comes after movement, so the particle still moves on the tick it expires.
        if (f_107224_ >= f_107225_) m_107274_();
    }

    private boolean isNearCamera(Vec3 cameraPosition) {
        double distSquared = 0;
        if (cameraPosition != null)
            distSquared = cameraPosition.m_82531_(f_107212_, f_107213_, f_107214_);
        // Squared limit, 16 * 16 = 256, compared against the squared distance so no square root is
        // needed. A null position leaves distSquared at 0, which counts as near.
        final int MAX_DISTANCE = 16 * 16;
        return distSquared < MAX_DISTANCE;
    }

    /**
     * Apply rotation to particle
     */
    private void applyRotation() {
        // f_107204_ keeps the previous roll for interpolation in renderParticle, while f_107231_
        // keeps growing by rotationSpeed without wrapping.
        this.f_107204_ = f_107231_;
        f_107231_ += rotationSpeed;
    }

    /**
     * Recomputes f_107663_ on every frame before drawing, so the halved size from a far frame is
     * undone on the next near frame and on the next tick, which always uses factor 1.
     * setScaleModificator ignores the factor for non-shrinking particles, so the half-size tier
     * changes only shrinking ones.
     */
    @Override
    public void m_5744_(@NotNull VertexConsumer pBuffer, Camera pCamera, float pPartialTicks) {
        if (isOptimized) {
            Vec3 cameraPosition = pCamera.m_90583_();
            double distanceSqr = cameraPosition.m_82531_(f_107212_, f_107213_, f_107214_);

            // A squared camera distance under 100 uses the full factor, under 625 uses half, and
            // 625 or more draws nothing. A particle 20 units away has 400 and gets half.
            if (distanceSqr < 10.0 * 10.0) {
                setScaleModificator(1.0f);
                renderParticle(pBuffer, pCamera, pPartialTicks);
            } else if (distanceSqr < 25.0 * 25.0)  {
                setScaleModificator(0.5f);
                renderParticle(pBuffer, pCamera, pPartialTicks);
            }
        }else {
            setScaleModificator(1.0f);
            renderParticle(pBuffer, pCamera, pPartialTicks);
        }

    }

    /**
     * With isShrinking set, the particle shrinks with age. With lifetime 40, f_107224_ 10, size 0.4
     * and a factor of 0.5, the result is 0.4 * 0.75 * 0.5 = 0.15. The clamp keeps the size at 0
     * once f_107224_ passes the lifetime.
     */
    private void setScaleModificator(float scaleModificator) {
        // Without isShrinking the factor is ignored and the size stays at initialSize.
        if (!isShrinking) {
            this.f_107663_ = initialSize;
        } else {
            // The int difference is cast to float before dividing, so 30 of 40 remaining gives
            // 0.75 rather than integer 0.
            float lifeFactor = (float) (this.f_107225_ - this.f_107224_) / this.f_107225_;

            if (lifeFactor < 0) {
                lifeFactor = 0;
            }

            this.f_107663_ = initialSize * lifeFactor * scaleModificator;
        }
    }

    public void renderParticle(@NotNull VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        // Each axis passes partialTicks with the previous and current coordinate to Mth.m_14139_,
        // then subtracts the camera coordinate so the quad is placed relative to the camera.
        float x = (float) (Mth.m_14139_((double) partialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float y = (float) (Mth.m_14139_((double) partialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float z = (float) (Mth.m_14139_((double) partialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());
        float halfSize = this.m_5902_(partialTicks) * 0.5F;
        Quaternionf quaternion;
        // A new Quaternionf is built from the camera's value, so rotateZ below turns this copy and
        // leaves the camera's own rotation untouched.
        quaternion = new Quaternionf(camera.m_253121_());

        float rollAngle = Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_);
        if (rollAngle != 0.0F) {
            quaternion.rotateZ(rollAngle);
        }

        // The unit X and Y axes, turned by the quaternion and scaled by half the size, give the
        // quad's half-extents; each corner is the centre plus or minus both.
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(quaternion).mul(halfSize);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(quaternion).mul(halfSize);
        float minU = this.m_5970_();
        float maxU = this.m_5952_();
        float minV = this.m_5951_();
        float maxV = this.m_5950_();
        // The same constant goes to every vertex, so the light value does not vary with where the
        // particle is.
        int packedLightCoords = 15728880;

        // Corners run -right-up, -right+up, +right+up, +right-up, one loop around the square, each
        // with colour f_107227_ to f_107230_. The -right side takes maxU and the +right side takes
        // minU.
        buffer.m_5483_(x - right.x() - up.x(), y - right.y() - up.y(), z - right.z() - up.z()).m_7421_(maxU, maxV).m_85950_( this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_( packedLightCoords ).m_5752_();
        buffer.m_5483_(x - right.x() + up.x(), y - right.y() + up.y(), z - right.z() + up.z()).m_7421_(maxU, minV).m_85950_( this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_( packedLightCoords ).m_5752_();
        buffer.m_5483_(x + right.x() + up.x(), y + right.y() + up.y(), z + right.z() + up.z()).m_7421_(minU, minV).m_85950_( this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_( packedLightCoords ).m_5752_();
        buffer.m_5483_(x + right.x() - up.x(), y + right.y() - up.y(), z + right.z() - up.z()).m_7421_(minU, maxV).m_85950_( this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_( packedLightCoords ).m_5752_();
    }


    /**
     * Checks whether the particle lies outside a cone of roughly 85 degrees
     * around the camera's look direction.
     */
    private boolean isOutsideFOV() {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();

        if (!camera.m_90593_()) {
            return false;
        }

        Vec3 cameraPos = camera.m_90583_();

        // Calculate displacement vector from camera to particle
        double deltaX = this.f_107212_ - cameraPos.f_82479_;
        double deltaY = this.f_107213_ - cameraPos.f_82480_;
        double deltaZ = this.f_107214_ - cameraPos.f_82481_;


        // Within one unit (squared distance under 1) the particle is kept, which also stops the
        // inverse square root below from dividing by zero.
        double distanceSquared = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;

        // If particle is very close (inside entity), don't remove it
        if (distanceSquared < 1.0) {
            return false;
        }

        double invDistance = 1.0 / Math.sqrt(distanceSquared);

        // Camera's forward direction vector
        Vector3f forward = camera.m_253058_();

        // Calculate the dot product manually
        double dotProduct = (forward.x() * deltaX + forward.y() * deltaY + forward.z() * deltaZ) * invDistance;
        // Dividing by the distance makes the dot product the cosine of the angle to forward when
        // forward has unit length. A particle straight ahead gives 1; one at right angles gives 0
        // and is dropped, since 0 is below 0.087.
        return dotProduct < 0.087;
    }




    /**
     * Combines QUADS mode, RenderUtils.ADDITIVE_TRANSPARENCY, TextureAtlas.f_118260_ and the
     * shader from EtheriaClient.getGlowParticle; m_7556_ returns GlowRenderType or
     * NormalRenderType rather than this.
     */
    public static final RenderType ADDITIVE_PARTICLE = RenderType.m_173215_(
            "etheria:additive_particle",
            DefaultVertexFormat.f_85813_, VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110671_(new RenderStateShard.LightmapStateShard( false))
                    .m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY)
                    .m_173290_( new RenderStateShard.TextureStateShard(TextureAtlas.f_118260_, false, false))
                    .m_173292_(new RenderStateShard.ShaderStateShard(EtheriaClient::getGlowParticle))
                    .m_110691_(true));
    /**
     * Additive blending can only brighten what lies behind, so a near-black particle would barely
     * show; such particles use NormalRenderType's alpha blending instead.
     */
    @Nonnull
    public ParticleRenderType m_7556_() {
        return isDarkParticle ? NormalRenderType.RENDERER : GlowRenderType.RENDERER;

    }

    /**
     * m_6505_ and m_6294_ bracket each batch. The first sets blend, shader, texture and depth mask
     * and starts the builder, and the second finishes the batch and restores the defaults. Each
     * type is shared through its static RENDERER.
     */
    public static class GlowRenderType implements ParticleRenderType {

        /**
         * Blending with source alpha and one adds the colour onto the frame. Depth writes
         * are off, so overlapping glows do not hide each other.
         */
        public void m_6505_(BufferBuilder builder, @NotNull TextureManager textureManager) {
            RenderSystem.enableBlend();
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.depthMask(false);
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        /**
         * m_85914_ is called before the state is reset, while the blending set in m_6505_ is still
         * active.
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
            return "etheria:glowing";
        }

        public static final GlowRenderType RENDERER = new GlowRenderType();
    }

    /**
     * Same setup and teardown as GlowRenderType, apart from the blend function.
     */
    private static class NormalRenderType implements ParticleRenderType {

        public void m_6505_(BufferBuilder builder, @NotNull TextureManager textureManager) {
            RenderSystem.enableBlend();
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.depthMask(false);
            // Standard alpha blending, used for dark particles.
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        @Override
        public String toString() {
            return "etheria:normal_particle";
        }

        public static final NormalRenderType RENDERER = new NormalRenderType();
    }
}
