/*
 * Runs a puzzle in which a group of obelisks sharing a groupId must be activated in ascending
 * orderIndex before their timers run out. activate() gathers the group through getGroup(), which
 * scans loaded chunks in a 5x5 chunk area. A wrong order gives every active member a 30-tick
 * failing timer; once all members are active, they switch to FINISHED and each drops its rewards.
 * The static tick counts currentTimer down: on the server branch, expiry resets the whole group,
 * while the client branch picks a looping animation, eases glowAlpha and beamScale and spawns
 * particles. setState resets the timer and flags a one-shot beam pop, which the update tag carries
 * once and then clears.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.TileRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class ElementalObeliskTile extends BlockEntity implements IAnimatedTile {

    private final AnimationController controller;

    /**
     * Incremented every tick on both branches; it sets the particle cadence (every 4th tick) and
     * the phase of the low-timer glow pulse.
     */
    public int tickCount = 0;

    public ObeliskState state = ObeliskState.INACTIVE;

    private ObeliskState lastAnimState = null;

    /**
     * A null or empty id makes getGroup return only this tile, so a lone obelisk activates and
     * finishes in one call.
     */
    public String groupId = "";

    public List<ItemStack> rewards = new ArrayList<>();

    /**
     * An activation is valid only if every group member with a lower index is ACTIVE; members with
     * equal indices do not constrain each other.
     */
    public int orderIndex = 0;

    /**
     * Copied into currentTimer on every setState(ACTIVE); with 0 the countdown never starts, so an
     * active obelisk stays active until the group finishes.
     */
    public int defaultTimer = 0;
    public int currentTimer = 0;
    /**
     * While any group member has this flag, activate() refuses to do anything; the server clears
     * it when the timer expires.
     */
    public boolean isFailing = false;

    public float glowAlpha = 0;
    public float beamScale = 0f;

    /**
     * Set when entering FINISHED and consumed by clientTick, which snaps beamScale to 3.0 once.
     */
    private boolean triggerPop = false;

    public ElementalObeliskTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ELEMENTAL_OBELISK.get(), pos, state);

        this.controller = new AnimationController(this);

    }

    /**
     * The animation controller advances every tick before any state logic; the f_46443_ flag
     * chooses the server branch when false and the client branch otherwise.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ElementalObeliskTile tile) {
        tile.controller.tick();
        tile.tickCount++;

        if (!level.f_46443_) tile.serverTick();
        else tile.clientTick();
    }

    /**
     * Each obelisk counts its own timer, so the first member to reach zero resets the whole group,
     * itself included. setState(INACTIVE) leaves currentTimer at 0.
     */
    private void serverTick() {
        if (this.state == ObeliskState.ACTIVE && this.currentTimer > 0) {
            this.currentTimer--;
            if (this.currentTimer <= 0) {
                for (ElementalObeliskTile t : getGroup()) {
                    if (t.state != ObeliskState.INACTIVE) t.setState(ObeliskState.INACTIVE);
                    t.isFailing = false;
                }
            }
        }
    }

    private void clientTick() {
        // The client repeats the countdown locally, so the low-timer pulse tracks the remaining
        // time without extra packets.
        if (this.state == ObeliskState.ACTIVE && this.currentTimer > 0) this.currentTimer--;

        // If no animation set is stored under this key, animation is skipped but glow and
        // particles still update.
        AnimationSet animations = AnimationStorage.getAnimations("elemental_obelisk");
        if (animations != null) {
            if (this.state == ObeliskState.INACTIVE) {
                this.controller.startAnimation("idle", animations.get("animation.model.idle_inactive"), LoopMode.LOOP);
            } else if (this.state == ObeliskState.ACTIVE) {
                this.controller.startAnimation("idle", animations.get("animation.model.idle_active"), LoopMode.LOOP);
            } else if (this.state == ObeliskState.FINISHED) {
                this.controller.startAnimation("idle", animations.get("animation.model.finish"), LoopMode.LOOP);
            }
        }

        this.lastAnimState = this.state;

        float targetGlow = 0.0f;
        float targetBeam = 0.0f;

        if (this.state == ObeliskState.ACTIVE) {
            targetGlow = 1.0f;
            targetBeam = 1.0f;

            // Pulse the glow when the timer is about to run out
            if (this.currentTimer > 0 && this.currentTimer < 60) {
                float pulse = 0.5f + 0.5f * (float) Math.sin(this.tickCount * 0.4);
                targetGlow = pulse;
            }
        }
        else if (this.state == ObeliskState.FINISHED) {
            targetGlow = 1.0f;
            targetBeam = 1.5f;
        }

        // The pop overrides the easing for one tick: beamScale jumps to 3.0, then decays toward
        // the FINISHED target of 1.5, first to 2.775.
        if (this.triggerPop) {
            this.beamScale = 3.0f;
            this.triggerPop = false;
        }

        // Each tick closes a fixed share of the gap to the target: glow rising from 0 to 1 goes
        // 0.1, 0.19, 0.271; the beam closes 15%.
        this.glowAlpha += (targetGlow - this.glowAlpha) * 0.1f;
        this.beamScale += (targetBeam - this.beamScale) * 0.15f;

        // Particles appear only when the obelisk is not inactive, on every 4th tick and when a
        // random draw exceeds 0.3. They start up to 0.4 from the centre horizontally and up to 0.5
        // above it, and rise 0.02 to 0.05 per tick.
        if (this.state != ObeliskState.INACTIVE && f_58857_.f_46441_.m_188501_() > 0.3f && tickCount % 4 == 0) {
            Vec3 center = this.m_58899_().m_252807_();
            double offsetX = (f_58857_.f_46441_.m_188500_() - 0.5) * 0.8;
            double offsetZ = (f_58857_.f_46441_.m_188500_() - 0.5) * 0.8;
            double offsetY = f_58857_.f_46441_.m_188500_() * 0.5;

            double motionY = 0.02 + f_58857_.f_46441_.m_188500_() * 0.03;

            f_58857_.m_6493_(
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO), 0.2f, 40 + f_58857_.f_46441_.m_188503_(20), 0.01f),
                    true,
                    center.f_82479_ + offsetX, center.f_82480_ + offsetY, center.f_82481_ + offsetZ,
                    0, motionY, 0
            );
        }
    }

    public void activate() {
        // Only runs when f_46443_ is false and this obelisk is INACTIVE, so a repeated activation
        // does nothing.
        if (f_58857_.f_46443_ || this.state != ObeliskState.INACTIVE) return;

        List<ElementalObeliskTile> group = getGroup();

        for (ElementalObeliskTile t : group) {
            if (t.isFailing) return;
        }

        // Every obelisk with a lower order index must already be active
        boolean sequenceValid = true;

        for (ElementalObeliskTile t : group) {
            if (t.orderIndex < this.orderIndex) {
                if (t.state != ObeliskState.ACTIVE) {
                    sequenceValid = false;
                    break;
                }
            }
        }

        // Set before the checks, so this obelisk counts as active both in the failure pass and in
        // the completion check.
        this.setState(ObeliskState.ACTIVE);

        // The 30-tick timer replaces defaultTimer, so the group resets after 30 ticks even when
        // defaultTimer is 0.
        if (!sequenceValid) {
            // Wrong order: active obelisks fail and reset shortly after
            for (ElementalObeliskTile t : group) {
                if (t.state == ObeliskState.ACTIVE) {
                    t.currentTimer = 30;
                    t.isFailing = true;
                    t.m_6596_();
                    f_58857_.m_7260_(t.m_58899_(), t.m_58900_(), t.m_58900_(), 3);
                }
            }
            return;
        }

        boolean allActive = true;
        for (ElementalObeliskTile t : group) {
            if (t.state != ObeliskState.ACTIVE) {
                allActive = false;
                break;
            }
        }

        // Each member drops its own rewards at its own position.
        if (allActive) {
            for (ElementalObeliskTile t : group) {
                t.setState(ObeliskState.FINISHED);
                t.dropRewards();
            }
        }
    }

    private void dropRewards() {
        for (ItemStack stack : rewards) {
            // Stacks spawn at the obelisk's block x and z, one block above it.
            Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_() + 1, f_58858_.m_123343_(), stack.m_41777_());
        }
    }

    /**
     * The result is in chunk scan order, not orderIndex order. Obelisks outside the 5x5 chunk area
     * or in unloaded chunks are left out, so completion only counts the members that were found.
     */
    public List<ElementalObeliskTile> getGroup() {
        List<ElementalObeliskTile> group = new ArrayList<>();

        if (this.groupId == null || this.groupId.isEmpty()) {
            group.add(this);
            return group;
        }

        // Search loaded chunks around this one for obelisks sharing the group id
        int chunkRadius = 2;
        ChunkPos centerChunk = new ChunkPos(f_58858_);

        for (int x = -chunkRadius; x <= chunkRadius; x++) {
            for (int z = -chunkRadius; z <= chunkRadius; z++) {
                if (f_58857_.m_7232_(centerChunk.f_45578_ + x, centerChunk.f_45579_ + z)) {
                    LevelChunk chunk = f_58857_.m_6325_(centerChunk.f_45578_ + x, centerChunk.f_45579_ + z);

                    for (BlockEntity be : chunk.m_62954_().values()) {
                        if (be instanceof ElementalObeliskTile obelisk) {
                            if (this.groupId.equals(obelisk.groupId)) {
                                group.add(obelisk);
                            }
                        }
                    }
                }
            }
        }
        return group;
    }

    public void setState(ObeliskState newState) {
        // Entering ACTIVE always reloads the timer, even when the obelisk was already active.
        if (newState == ObeliskState.ACTIVE) this.currentTimer = this.defaultTimer;

        // The pop fires only on the transition into FINISHED, not when FINISHED is set again.
        if (newState == ObeliskState.FINISHED && this.state != ObeliskState.FINISHED) {
            this.triggerPop = true;
        }

        this.state = newState;
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The state is stored as its ordinal, so load accepts only 0 to 2, and reordering the enum
        // changes what saved values mean.
        tag.m_128405_("ObeliskState", this.state.ordinal());
        tag.m_128359_("GroupId", this.groupId);
        tag.m_128405_("OrderIndex", this.orderIndex);
        tag.m_128405_("DefaultTimer", this.defaultTimer);
        tag.m_128405_("CurrentTimer", this.currentTimer);
        tag.m_128379_("IsFailing", this.isFailing);

        ListTag rew = new ListTag();
        for (ItemStack stack : rewards) rew.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Rewards", rew);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.state = ObeliskState.values()[tag.m_128451_("ObeliskState")];
        this.groupId = tag.m_128461_("GroupId");
        this.orderIndex = tag.m_128451_("OrderIndex");
        this.defaultTimer = tag.m_128451_("DefaultTimer");
        this.currentTimer = tag.m_128451_("CurrentTimer");
        this.isFailing = tag.m_128471_("IsFailing");
        // TriggerPop is present only in update tags and can only set the flag, never clear it; the
        // client clears it when it plays the pop.
        if (tag.m_128471_("TriggerPop")) this.triggerPop = true;

        this.rewards.clear();
        // Type 10 selects the compound entries written by the save method; each becomes a reward
        // stack.
        ListTag rew = tag.m_128437_("Rewards", 10);
        for (int i = 0; i < rew.size(); i++) this.rewards.add(ItemStack.m_41712_(rew.m_128728_(i)));
    }

    /**
     * Carries the full save data plus the pop flag, then clears the flag so the pop is sent only
     * once.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        tag.m_128379_("TriggerPop", this.triggerPop);
        this.triggerPop = false;
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override public AnimationController getController() { return controller; }
    public BlockEntity getAnimatedTile() { return this; }

    public Packet m_58483_() {
        return getUpdatePacket();
    }

    public enum ObeliskState { INACTIVE, ACTIVE, FINISHED }
}
