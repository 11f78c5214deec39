/*
 * Floating node linked to a heart entity by a UUID in synched data, with a synched dormant flag
 * that switches it off. Where f_46443_ is true, an active node emits a spiral of particles on each
 * call, and on waking it gives a burst with a sound. m_6096_ with RESONATOR_OF_SOURCE in the
 * player's hand writes this node's id into the item's tag. destroyByResonator tells the heart
 * through destroyNode and puts the node to sleep for 36000 counts; the server side then wakes it
 * and calls reviveNode on the heart. The nested Render draws the animated model with a bob and
 * spin, and draws nothing while the node is dormant.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class BlightNode extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem {

    /**
     * Both values are synched entity data, so setDormant and setHeart on the server reach the
     * client; BREACH_HEART stays empty until setHeart is called.
     */
    private static final EntityDataAccessor<Optional<UUID>> BREACH_HEART = SynchedEntityData.m_135353_(BlightNode.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> IS_DORMANT = SynchedEntityData.m_135353_(BlightNode.class, EntityDataSerializers.f_135035_);

    /**
     * Counts down only while dormant and only where f_46443_ is false; saved as DormantTimer so
     * the wait resumes after a reload.
     */
    private int dormantTimer = 0;
    /**
     * Refreshed only where f_46443_ is true, so the wake-up burst fires once, on the first call
     * after IS_DORMANT turns false.
     */
    private boolean prevDormant = false; // Stato del tick precedente, per rilevare il risveglio
    private AnimationController controller = new AnimationController(this);

    public final Random random = new Random();

    public BlightNode(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Defaults: no heart and not dormant; each accessor must be defined here before it is read
        // or set.
        this.f_19804_.m_135372_(BREACH_HEART, Optional.empty());
        this.f_19804_.m_135372_(IS_DORMANT, false);
    }

    public void setHeart(UUID uuid) {
        this.f_19804_.m_135381_(BREACH_HEART, Optional.of(uuid));
    }

    public boolean isDormant() {
        return this.f_19804_.m_135370_(IS_DORMANT);
    }

    public void setDormant(boolean dormant) {
        this.f_19804_.m_135381_(IS_DORMANT, dormant);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        /* Avanza il controller delle animazioni */
        controller.tick();

        /* Particelle per quando torna online */
        if(this.m_9236_().f_46443_) {
            if(prevDormant && !isDormant()) {
                ParticleUtils.createParticle(
                        this.m_9236_(),
                        new GlowingParticleData(ElementsUtils.getColorByElement(Element.ENIGMA), 0.5f, 40, 0.5f),
                        m_20182_().m_82520_(0, 1, 0),
                        80, 1, 1, 1, 0.5
                );
                this.m_9236_().m_7785_(this.m_20185_(),this.m_20186_(),this.m_20189_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2, 1, false);
            }
            prevDormant = isDormant();
        }
        // A dormant node returns here, so it emits no spiral particles.
        if (isDormant()) {
            if (!this.m_9236_().f_46443_) {
                // At zero the synched flag flips to false, which the client sees as the wake edge
                // above.
                dormantTimer--;
                if (dormantTimer <= 0) {
                    setDormant(false);
                    // If the heart is not found or is not an EnigmaWitherCrystal, the node still
                    // wakes but nothing is notified.
                    this.f_19804_.m_135370_(BREACH_HEART).ifPresent(crystalUuid -> {
                        Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(crystalUuid);
                        if (entity instanceof EnigmaWitherCrystal crystal) {
                            crystal.reviveNode(this.m_20148_());
                        }
                    });
                }
            }
            return;
        }

        // Particles

        if (this.m_9236_().m_5776_()) {
            // The spiral ends at least one block above the position plus a random extra, with
            // color, size and lifetime drawn fresh on each call.
            Vec3 onBlockPos = m_20182_().m_82520_(0, 1 +  RandomUtils.random().nextFloat() * 0.5f,0);

            ParticleUtils.drawParticlesToCenterWithSpiral(
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), RandomUtils.random().nextFloat(0.15f,0.6f), 40 + RandomUtils.random().nextInt(1,20), 0.03f),
                    this.m_9236_(), this.m_20182_(), onBlockPos,
                    2,
                    0.6f, 0.5f, 1.5f, 0.016f
            );

        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Dormant nodes ignore interaction and report PASS.
        if (isDormant()) return InteractionResult.PASS;

        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() == ItemRegistry.RESONATOR_OF_SOURCE.get()) {

            // The tag stores this node's int id from m_19879_ as targetEntity, removes any
            // targetPos and keeps the player's m_21223_ value as lastHealth before m_6672_ is
            // called with the hand.
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_("targetEntity", this.m_19879_());
            tag.m_128473_("targetPos");
            tag.m_128350_("lastHealth", player.m_21223_());
            player.m_6672_(hand);

            // f_46443_ is passed to m_19078_, so the result depends on which side runs.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * Only acts where f_46443_ is false: the heart is told first via destroyNode with this node's
     * UUID, then the node goes dormant. A repeat call while dormant sets the timer back to 36000.
     */
    public void destroyByResonator() {
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135370_(BREACH_HEART).ifPresent(crystalUuid -> {
                Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(crystalUuid);
                if (entity instanceof EnigmaWitherCrystal crystal) {
                    crystal.destroyNode(this.m_20148_());
                }
            });
            setDormant(true);
            this.dormantTimer = 36000;
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // BreachHeartUuid is read only if present, matching m_7380_, which writes it only when a
        // heart is set; IsDormant and DormantTimer are always written.
        if (tag.m_128403_("BreachHeartUuid")) setHeart(tag.m_128342_("BreachHeartUuid"));
        setDormant(tag.m_128471_("IsDormant"));
        this.dormantTimer = tag.m_128451_("DormantTimer");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.f_19804_.m_135370_(BREACH_HEART).ifPresent(uuid -> tag.m_128362_("BreachHeartUuid", uuid));
        tag.m_128379_("IsDormant", isDormant());
        tag.m_128405_("DormantTimer", this.dormantTimer);
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        // The overlay and m_6087_ both return the negation of isDormant, like the renderer's early
        // return.
        return !isDormant();
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        // The incoming components list is ignored; a new list holding just the title is returned.
        List<OverlayComponent> list = new ArrayList<>();
        list.add(new TitleOverlayComponent(this.m_7755_().getString()));
        return list;
    }

    @Override
    public Element getElement() { return Element.ENIGMA; }

    @Override
    public boolean m_6087_() { return !isDormant(); }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() { return this.controller; }

    public Entity getAnimatedEntity() { return this; }

    public static class Render extends EntityRenderer<BlightNode> {
        public Render(EntityRendererProvider.Context renderManager) { super(renderManager); }

        @Override
        public void m_7392_(@NotNull BlightNode entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
            if (entityIn.isDormant()) return;

            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/blight_node.geo.json"));

            /* ANIMATIONS */
            AnimationController controller = entityIn.getController();
            // Controller changes for this partialTicks are applied to the model before every draw.
            GeometryChanges changes = controller.apply(partialTicks);
            model.applyAnimChanges(changes);

            long time = System.currentTimeMillis();
            // angle sweeps 0 to 359.9 degrees every 3600 ms of wall-clock time, for example 900 ms
            // gives 90; its radian value passes through Mth.m_14031_ and is scaled by 0.1 for the
            // vertical bob.
            float angle = (time % 3600) / 10.0f;
            float yOffset = Mth.m_14031_((float) Math.toRadians(angle)) * 0.1f;

            poseStack.m_85836_();
            poseStack.m_252880_(0.0f, yOffset, 0.0f);
            // The spin comes from half of Blaze3D.m_83640_, not from entityYaw.
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float) (Blaze3D.m_83640_() / 2)));

            // The same texture from m_5478_ is set on the shader, passed to m_174784_, and used
            // for the glowing render type.
            RenderSystem.setShaderTexture(0, m_5478_(entityIn));
            Minecraft.m_91087_().m_91097_().m_174784_(m_5478_(entityIn));

            RenderType glowingEffect = RenderUtils.getGlowingEffect(m_5478_(entityIn));
            model.renderModel(poseStack, buffer.m_6299_(glowingEffect), packedLightIn, OverlayTexture.f_118083_, 0.75f);
            poseStack.m_85849_();
        }

        @Override @NotNull
        public ResourceLocation m_5478_(BlightNode entityIn) {
            return new ResourceLocation("etheria", "textures/entity/blight_node.png");
        }
    }

    @Override
    public Chapter getChapter() {
        // The MageMicon entry for this entity is the enigma_secret chapter under basics.
        return MageMiconUtils.getChapter("basics","enigma_secret");
    }

}
