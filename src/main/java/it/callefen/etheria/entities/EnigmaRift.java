/*
 * Rift entity that holds three synced integers (ether, max ether and size) and a synced target
 * point. While ether still holds its -1 default, the side where f_46443_ is false rolls a random
 * size and matching capacity on the tick, then adds one ether every 400 ticks. The f_46443_ side
 * draws the rift each tick through ParticleUtils.createStableRift, scaled by the fill ratio, and
 * stores the point it returns as the target. Each takeEther call drains one unit, and at zero
 * preDiscard plays a sound, emits a particle ring and removes the entity. Using an EnigmaAnchor
 * copies the stats into the held stack and removes the rift. The stats persist through NBT and
 * feed an overlay title and bar.
 */
package it.callefen.etheria.entities;

import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.gui.overlay.EnigmaBarComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.EnigmaAnchor;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class EnigmaRift extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem {
    /**
     * Ticked at the start of every m_8119_ call, on both sides, before any ether logic;
     * getController returns this same instance.
     */
    AnimationController controller = new AnimationController(this);

    /**
     * Synced ether count. The value -1, the default set in m_8097_, marks a rift whose stats have
     * not been rolled yet, and the first tick replaces it.
     */
    private static final EntityDataAccessor<Integer> ETHER = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MAX_ETHER = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135028_);
    /**
     * Synced size, kept in 1..3 by setSize; it picks the capacity on the first roll and scales the
     * discard burst.
     */
    private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135028_);

    // Target position computed on the client from the rift particle effect
    private static final EntityDataAccessor<Float> TARGET_X = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Y = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Z = SynchedEntityData.m_135353_(EnigmaRift.class,
            EntityDataSerializers.f_135029_);

    public EnigmaRift(EntityType<? extends Projectile> projectileEntityType, Level level) {
        super(projectileEntityType, level);
        m_20242_(true);
    }

    public EnigmaRift(Level level) {
        super(EntityRegistry.ENIGMA_RIFT.get(), level);

        m_20242_(true);
    }

    /**
     * Max ether is set before ether because setEther caps at the current max. With ether and max
     * both 2500, setting ether first would store min(2500, 100) = 100, since the max is still the
     * default of 100.
     */
    public EnigmaRift(Level level, int ether, int maxEther, int size) {
        super(EntityRegistry.ENIGMA_RIFT.get(), level);

        m_20242_(true);

        setSize(size);
        setMaxEther(maxEther);
        setEther(ether);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.controller.tick();

        Level level = this.m_9236_();

        // Rolls stats once, only where f_46443_ is false and while ether still holds -1; loading a
        // tag that has an ether value skips this.
        if (!level.f_46443_ && getEther() == -1) {
            int size = f_19796_.m_188503_(3) + 1; // 1 to 3

            setSize(size);

            // Capacity grows fivefold per size step: 1 gives 100, 2 gives 500 and 3 gives 2500.
            // The default arm gives 100 for anything else.
            int maxEther = switch (size) {
                case 1 -> 100;
                case 2 -> 500;
                case 3 -> 2500;
                default -> 100;
            };

            // Max first, then ether, so the rift starts full instead of being clamped to the
            // previous max.
            setMaxEther(maxEther);
            setEther(maxEther);

        }

        // Slowly heal the rift
        if (!level.f_46443_ && f_19797_ % 400 == 0)
            setEther(getEther() + 1);

        // Initialize rift stats if not set
        if (!level.f_46443_ && getEther() == -1) {
            int size = this.m_9236_().f_46441_.m_188503_(3) + 1; // 1 to 3
            setSize(size);

            int maxEther = switch (size) {
                case 1 -> 100;
                case 2 -> 500;
                case 3 -> 2500;
                default -> 100;
            };

            setMaxEther(maxEther);
            setEther(maxEther);
        }

        // On the f_46443_ side each tick the code clamps ether to the max, draws the rift, and
        // records the point the particle helper returns.
        if (level.f_46443_) {
            if (getMaxEther() < getEther())
                setEther(getMaxEther());

            // Fill ratio: 250 of 500 ether gives progress 0.5 and baseScale 0.3 + 0.25 = 0.55. The
            // scale runs from 0.3 when empty to 0.8 when full.
            float progress = (float) getEther() / getMaxEther();
            float baseScale = 0.3f + (progress * 0.5f);

            // Vertical bob: sin(age * 0.02) * 0.25 * 1.01 swings about ±0.2525, with a period of
            // roughly 314 ticks (2π / 0.02).
            double sinH = Math.sin(this.f_19797_ * 0.02d) * 0.25d;
            double bonus = 1.01f;

            double hoverY = sinH * bonus;

            // Both size arguments scale with baseScale, so a draining rift shrinks; the colour
            // also takes the fill ratio.
            Vec3 chaoticPos = ParticleUtils.createStableRift(
                    level,
                    m_20183_().m_252807_().m_82520_(0, hoverY, 0),
                    this.m_20182_().toString().length(), // offset from the position string's length
                    1.01f * baseScale,
                    2.5f * baseScale,
                    f_19797_,
                    EnigmaUtils.getEnigmaRedColor(f_19797_, (float) getEther() / getMaxEther()));

            // Store target position
            setTargetPosition(chaoticPos);
        }
    }

    /**
     * Drains one unit per call and reports whether a unit was taken. The call that takes the last
     * unit (1 → 0) still returns true but triggers preDiscard. A call on a rift already at 0 or
     * below triggers preDiscard and returns false. Nothing changes while m_213877_() is true.
     */
    public boolean takeEther() {
        if (this.m_213877_())
            return false;

        int ether = this.getEther();
        if (ether > 0) {
            ether -= 1;
            this.setEther(ether);

            if (ether < 1)
                preDiscard();

            return true;
        }

        preDiscard();
        return false;
    }

    /**
     * Ends the rift with a sound, a particle ring and then m_146870_. It returns at once where
     * f_46443_ is true, so that side neither removes the entity nor emits the burst here.
     */
    private void preDiscard() {
        Level level = this.m_9236_();

        if (level.f_46443_)
            return;

        level.m_6263_(
                null,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                SoundEvents.f_144050_,
                SoundSource.NEUTRAL,
                2.0f, 0.5f);

        if (level instanceof ServerLevel serverLevel) {
            // Particle burst on death
            double y = this.m_20186_() + m_20206_() / 2.0; // Center height for particle emission

            // Built once and reused for every emission in the ring; its colour depends on the
            // current age.
            GlowingParticleData particleData = new GlowingParticleData(
                    EnigmaUtils.getEnigmaEndColor(f_19797_),
                    0.4f * this.getSize(), // scale between 0.4 and 1.2
                    20,
                    0.005f
            );

            // Steps of 10 degrees from 0 to 350 give 36 emissions, each sent outward along its
            // (cos, sin) direction in the horizontal plane.
            for (int i = 0; i < 360; i += 10) {
                double rad = Math.toRadians(i);

                // Outward speed grows with size: 0.4 for size 1, 0.5 for size 2 and 0.6 for size
                // 3.
                double speed = 0.3D + (this.getSize() * 0.1D);
                double dx = Math.cos(rad);
                double dz = Math.sin(rad);

                Vec3 spawnPos = new Vec3(this.m_20185_(), y, this.m_20189_());

                serverLevel.m_8767_(
                        particleData,
                        spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                        0, // count 0 = direction mode
                        dx, 0, dz,
                        speed);
            }
        }

        this.m_146870_();
    }

    /**
     * With an EnigmaAnchor in hand, the side where f_46443_ is false writes the stats into a tag
     * for fillAnchor, plays a sound and removes the rift. Any other held item falls through to the
     * parent behaviour.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof EnigmaAnchor anchor) {
            if (!this.m_9236_().f_46443_) {
                // The keys match those written by m_7380_, so the anchor receives the same names
                // the save format uses.
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("ether", this.getEther());
                tag.m_128405_("max_ether", this.getMaxEther());
                tag.m_128405_("size", this.getSize());

                anchor.fillAnchor(stack, tag);

                this.m_9236_().m_6263_(
                        null,
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        SoundEvents.f_12376_,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.2f);
                // Removal comes after filling, so the anchor holds the stats at the moment of
                // capture. This path skips preDiscard, so no burst plays.
                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_); // SUCCESS on the client, CONSUME on the server
        }
        return super.m_6096_(player, hand);
    }

    /**
     * Each component is narrowed to float for the synced fields, so precision beyond float is
     * lost.
     */
    public void setTargetPosition(Vec3 pos) {
        this.f_19804_.m_135381_(TARGET_X, (float) pos.f_82479_);
        this.f_19804_.m_135381_(TARGET_Y, (float) pos.f_82480_);
        this.f_19804_.m_135381_(TARGET_Z, (float) pos.f_82481_);
    }

    /**
     * Builds a new Vec3 from the three synced floats on every call; all three are zero until first
     * set.
     */
    public Vec3 getTargetPosition() {
        return new Vec3(
                this.f_19804_.m_135370_(TARGET_X),
                this.f_19804_.m_135370_(TARGET_Y),
                this.f_19804_.m_135370_(TARGET_Z));
    }

    /**
     * ETHER -1 is the unrolled marker the tick looks for, and MAX_ETHER 100 is the cap setEther
     * uses until a real max is set.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ETHER, -1);
        this.f_19804_.m_135372_(MAX_ETHER, 100);
        this.f_19804_.m_135372_(SIZE, 1);
        this.f_19804_.m_135372_(TARGET_X, 0f);
        this.f_19804_.m_135372_(TARGET_Y, 0f);
        this.f_19804_.m_135372_(TARGET_Z, 0f);
    }

    @Override
    protected void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);

        compoundTag.m_128405_("ether", getEther());
        compoundTag.m_128405_("max_ether", getMaxEther());
        compoundTag.m_128405_("size", getSize());
        compoundTag.m_128350_("target_x", this.f_19804_.m_135370_(TARGET_X));
        compoundTag.m_128350_("target_y", this.f_19804_.m_135370_(TARGET_Y));
        compoundTag.m_128350_("target_z", this.f_19804_.m_135370_(TARGET_Z));
    }

    /**
     * Each key is read only if present, so a missing key keeps its default. Size and max are
     * restored before ether so the cap uses the loaded max. A saved -1 passes the cap and causes a
     * fresh roll on the next tick.
     */
    @Override
    protected void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);

        if (compoundTag.m_128441_("size"))
            setSize(compoundTag.m_128451_("size"));
        if (compoundTag.m_128441_("max_ether"))
            setMaxEther(compoundTag.m_128451_("max_ether"));
        if (compoundTag.m_128441_("ether"))
            setEther(compoundTag.m_128451_("ether"));
        if (compoundTag.m_128441_("target_x"))
            this.f_19804_.m_135381_(TARGET_X, compoundTag.m_128457_("target_x"));
        if (compoundTag.m_128441_("target_y"))
            this.f_19804_.m_135381_(TARGET_Y, compoundTag.m_128457_("target_y"));
        if (compoundTag.m_128441_("target_z"))
            this.f_19804_.m_135381_(TARGET_Z, compoundTag.m_128457_("target_z"));
    }

    /**
     * Caps only at the current max; values below zero, including the -1 marker, are stored as
     * given.
     */
    public void setEther(int ether) {
        this.m_20088_().m_135381_(ETHER, Math.min(ether, getMaxEther()));
    }

    public int getEther() {
        return this.m_20088_().m_135370_(ETHER);
    }

    /**
     * No bounds are applied; callers set this before setEther when both change.
     */
    public void setMaxEther(int maxEther) {
        this.m_20088_().m_135381_(MAX_ETHER, maxEther);
    }

    public int getMaxEther() {
        return this.m_20088_().m_135370_(MAX_ETHER);
    }

    /**
     * Clamped to 1..3, so 0 becomes 1 and 5 becomes 3.
     */
    public void setSize(int i) {
        this.m_20088_().m_135381_(SIZE, Math.max(1, Math.min(3, i)));
    }

    public int getSize() {
        return this.m_20088_().m_135370_(SIZE);
    }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public Entity getAnimatedEntity() {
        return this;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    /**
     * Returns true for every player, whatever the argument.
     */
    @Override
    public boolean shouldShowOverlay(Player player) {
        return true;
    }

    /**
     * Ignores both arguments and returns a fresh list holding the name, then a bar built from the
     * synced ether and max as they are at call time.
     */
    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> existing, boolean showExtended) {
        List<OverlayComponent> components = new ArrayList<>();

        components.add(new TitleOverlayComponent(m_7755_().getString()));

        components.add(new EnigmaBarComponent(getEther(), getMaxEther()));

        return components;
    }

    @Override
    public Element getElement() {
        return Element.ENIGMA;
    }

    /**
     * Looks the entry up with the keys "basics" and "enigma_rift".
     */
    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "enigma_rift");
    }
}
