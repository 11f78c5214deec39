/*
 * Defines a projectile that carries a synced damage value and element string, writes them under
 * the "element" and "damage" keys when saved and reads them back on load, and draws itself
 * entirely through particles and a rendered model. Each tick, unless the level's m_5776_ check is
 * true, it emits a purple particle cloud, an animated cylinder and six wavy particle lines. All of
 * these move with a bobbing offset computed from wall-clock milliseconds. The nested Render class
 * computes the same offset on its own, so the model and the particles move in step. It loads the
 * geometry, advances the entity's AnimationController and draws the model with a custom glowing
 * render type.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.bbanimations.IAnimatedEntity;
import it.callefen.etheria.bbanimations.animations.AnimationController;
import it.callefen.etheria.bbanimations.geometry.GeometryStorage;
import it.callefen.etheria.bbanimations.geometry.data.GeometryData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class ShadowOfNihilis extends Projectile implements IAnimatedEntity {
    /**
     * Each entity owns its own controller, so animation state is never shared between projectiles.
     */
    AnimationController controller = new AnimationController(this);

    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(ShadowOfNihilis.class,
            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.m_135353_(ShadowOfNihilis.class,
            EntityDataSerializers.f_135030_);

    public ShadowOfNihilis(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.m_20242_(true);
    }

    /**
     * Always uses the SPELL entity type. It then overwrites the synced defaults with the given
     * damage and element.
     */
    public ShadowOfNihilis(Level level, float damage, String element) {
        super(EntityRegistry.SPELL.get(), level);
        this.setDamage(damage);
        this.setElement(element);
        this.m_20242_(true);
    }


    @Override
    public void m_8119_() {
        super.m_8119_();

        Level level = this.m_9236_();

        // Every effect below is skipped when m_5776_ returns true for this level.
        if(level.m_5776_()) return;

        long time = System.currentTimeMillis();

        // Vertical bobbing offset driven by wall-clock time
        float angle = (time % 3600) / 10f;
        float yOffset = (float) (Mth.m_14031_((float) Math.toRadians(angle)) * 0.1f);

        // The second GlowingParticleData argument varies per tick from 0.2 up to just under 0.45,
        // because nextFloat()/4 lies in [0, 0.25).
        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(new Color(0xA650C0), 0.2F + (new Random().nextFloat() / 4.0F), 10, 0.03f), this.m_20185_(), this.m_20186_() + yOffset + this.m_20206_() / 2.0F, this.m_20189_(), 10, 0.03, 0.1, 0.03, 0.04);

        // pos is the end point shared by all six wavy lines. Its y is 0.5 + yOffset above the
        // entity's position.
        Vec3 pos = this.m_20318_(0.0F).m_82520_(0.0, 0.5 + yOffset, 0.0);
        
        // Passing f_19797_ lets the cylinder's animation advance from one tick to the next.
        ParticleUtils.drawAnimatedCyl(level, this.m_20318_(0.0F).m_82520_(0.0, 0.5f + yOffset, 0.0), this.f_19797_, 0.8, new Color(0xA650C0));

        // Each start point is pos shifted by (±2 or ±4, 1 - yOffset, ±3 or 0). The y works out to
        // 0.5 + yOffset + 1 - yOffset = 1.5 above the entity, so the starts stay put while the
        // shared end point bobs. nextLong(1, 200) picks a fresh seed in [1, 200) each tick, so the
        // line shapes change every tick.
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 5, 0.025F), pos.m_82520_(-2.0, (1.0f - yOffset), 3.0), pos, f_19797_, 0, 15.0, 0.2f, new Random().nextLong(1L, 200L), false);
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 2, 0.025F), pos.m_82520_(-4.0, (1.0f - yOffset), 0.0), pos, f_19797_, 0, 15.0, 0.3f, new Random().nextLong(1L, 200L), false);
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 2, 0.025F), pos.m_82520_(-2.0, (1.0f - yOffset), -3.0), pos, f_19797_, 0, 15.0, 0.5f, new Random().nextLong(1L, 200L), false);
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 5, 0.025F), pos.m_82520_(2.0, (1.0f - yOffset), 3.0), pos, f_19797_, 0, 15.0, 0.2f, new Random().nextLong(1L, 200L), false);
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 5, 0.025F), pos.m_82520_(4.0, (1.0f - yOffset), 0.0), pos, f_19797_, 0, 15.0, 0.2f, new Random().nextLong(1L, 200L), false);
        ParticleUtils.createWavyLine(level, new GlowingParticleData(new Color(0xA650C0), 0.2f, 5, 0.025F), pos.m_82520_(2.0, (1.0f - yOffset), -3.0), pos, f_19797_, 0, 15.0, 0.4f, new Random().nextLong(1L, 200L), false);
    }

    @Override
    protected void m_8097_() {
        // Defaults of "CRYO" and 8.0f apply until a setter or a load replaces them.
        this.f_19804_.m_135372_(ELEMENT, "CRYO");
        this.f_19804_.m_135372_(DAMAGE, 8.0f);
    }

    @Override
    protected void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        // Reads the same keys that m_7380_ writes, so saved values round-trip.
        this.setElement(pCompound.m_128461_("element"));
        this.setDamage(pCompound.m_128457_("damage"));
    }

    @Override
    protected void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        pCompound.m_128359_("element", getElement());
        pCompound.m_128350_("damage", getDamage());
    }

    /**
     * Damage and element live in synced entity data rather than plain fields, so every change goes
     * through the m_135381_ call on the accessor.
     */
    public void setDamage(float value) {
        this.m_20088_().m_135381_(DAMAGE, value);
    }

    public void setElement(String value) {
        this.m_20088_().m_135381_(ELEMENT, value);
    }

    public float getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    public String getElement() {
        return this.m_20088_().m_135370_(ELEMENT);
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks to build the spawn packet for this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getAnimationController() {
        return controller;
    }

    @Override
    public int getEntityId() {
        // Lets the animation system identify this entity by its numeric id.
        return this.m_19879_();
    }

    public static class Render extends EntityRenderer<ShadowOfNihilis> {
        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(@NotNull ShadowOfNihilis entityIn, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLightIn) {

            // The geometry is looked up again every frame and reattached to the controller before
            // it is advanced by partialTicks.
            GeometryData model = GeometryStorage
                    .getGeometry(new ResourceLocation("etheria", "geometry/shadow_of_nihilis.geo.json"));

            AnimationController controller = entityIn.getAnimationController();
            controller.setModel(model);
            controller.tickController(partialTicks);

            long time = System.currentTimeMillis();

            // Repeats the server-tick bob formula so the model moves in step with the particles.
            float angle = (time % 3600) / 10f;
            float yOffset = (float) (Mth.m_14031_((float) Math.toRadians(angle)) * 0.1f);

            // Paired with m_85849_ at the end, so the translation and rotation below apply only to
            // this draw.
            poseStack.m_85836_();

            // Lowers the model by 0.5 and adds the bob, for example yOffset 0.1 gives a shift of
            // -0.4.
            poseStack.m_85837_(0.0, yOffset - 0.5, 0.0);
            // The rotation angle is the float of Blaze3D.m_83640_(), so it keeps growing over time
            // rather than following the entity's yaw.
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

            RenderSystem.setShaderTexture(0, m_5478_(entityIn));
            Minecraft.m_91087_().m_91097_().m_174784_(m_5478_(entityIn));

            // A new render type is built on every frame under the name "etheria:glow_effect". It
            // uses quads, a 256 buffer size and the same texture path that m_5478_ returns, and
            // its blending comes from EtheriaClient.TRANSPARENCY.
            RenderType GLOW_EFFECT_ENTITY = RenderType.m_173215_("etheria:glow_effect",
                    DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                    RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172700_))
                            .m_173290_(new RenderStateShard.TextureStateShard(new ResourceLocation("etheria", "textures/entity/shadow_of_nihilis.png"), false, false))
                            .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                            .m_110671_(new RenderStateShard.LightmapStateShard(true))
                            .m_110685_(EtheriaClient.TRANSPARENCY)
                            .m_110691_(true)
            );

            // Draws the model that was set on the controller above, with 0.7f as the final
            // argument.
            controller.getModel().renderModel(poseStack, buffer.m_6299_(GLOW_EFFECT_ENTITY), packedLightIn,
                    OverlayTexture.f_118083_, 0.7f);

            poseStack.m_85849_();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(ShadowOfNihilis entityIn) {
            // Every instance uses this one fixed texture.
            return new ResourceLocation("etheria", "textures/entity/shadow_of_nihilis.png");
        }
    }
}
