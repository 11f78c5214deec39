/*
 * Runs a placed anchor that spends 100 ticks scanning, then gathers nearby enigma blocks,
 * BlightNodes and vulnerable EnigmaWitherCrystals into a target list and works each one down over
 * its own tick budget. Both sides keep that list. The server side (where m_5776_ is false and the
 * level is cast to ServerLevel) applies the results. The client side only draws beams, helices and
 * rings. The anchor also keeps one light block at its own position and restores what was there
 * when it moves or is removed, and client instances join a shared weak set that getSafeZoneFactor
 * reads.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RenderUtils;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class AnchorOfSource extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem
{
    /**
     * Each anchor owns its controller: m_8119_ ticks it, and the nested Render applies its changes
     * at the frame's partial ticks and starts the looping idle animation on it.
     */
    AnimationController controller = new AnimationController(this);
    /**
     * While f_19797_ is below this value tickScanning runs, and its call at tick 99 fills the
     * target list; from tick 100 on tickActive runs instead.
     */
    private static final int SCAN_TIME = 100; // 5 seconds
    /**
     * Static and reassigned on every client tick by any anchor, so all anchors read one shared
     * color that follows whichever anchor ticked last; beams, rings and helices all use it.
     */
    private static Color ANCHOR = ElementsUtils.getColorByElement(Element.SOURCE);
    /**
     * Starts as EnigmaUtils.startColor and becomes EnigmaUtils.endColor on the first client tick
     * of any anchor; drawGradient uses it as the far-end beam color for block and node targets.
     */
    private static Color ENIGMA = EnigmaUtils.startColor;
    /**
     * Filled only on the client by m_8119_ and emptied by m_142687_; weak keys also let anchors
     * that are no longer referenced drop out. getSafeZoneFactor walks it, so only client anchors
     * count there.
     */
    public static final Set<AnchorOfSource> CLIENT_ANCHORS = Collections.newSetFromMap(new WeakHashMap<>());

    // Light management fields
    private BlockPos lightBlockPos = null;
    /**
     * The state at lightBlockPos before the light went in, written back by clearLightBlock. Only
     * the position is saved with the entity, so after a reload this is null and clearLightBlock
     * falls back to water or the f_50016_ block.
     */
    private BlockState previousLightBlockState = null;

    /**
     * Returns the strongest falloff from any live client anchor whose center lies within 4 blocks
     * of targetPos, computed as (1 - dist/4) squared: dist 0 gives 1, dist 2 gives 0.25, dist 4
     * gives 0. With no anchor in range the result is 0, and taking the maximum means overlapping
     * anchors never add up past 1.
     */
    public static float getSafeZoneFactor (Vec3 targetPos)
    {
        float maxFactor = 0.0f;
        for (AnchorOfSource anchor : CLIENT_ANCHORS)
        {
            // Skips null entries and anchors for which m_213877_ returns true, since the weak set
            // can still hold them for a while.
            if (anchor == null || anchor.m_213877_()) continue;

            // Measured from half the anchor's height above its position, the same center m_8119_
            // draws its 4-block ring around.
            Vec3 anchorPos = anchor.m_20182_().m_82520_(0, anchor.m_20206_() / 2.0f, 0);
            double dist = anchorPos.m_82554_(targetPos);
            if (dist <= 4.0)
            {
                float factor = (float) Math.pow(1.0 - (dist / 4.0), 2);
                maxFactor = Math.max(maxFactor, factor);
            }
        }
        return maxFactor;
    }

    /**
     * BLOCK targets are identified by position and end only when their ticks run out; NODE and
     * CRYSTAL targets hold an entity and are dropped early when isValid fails.
     */
    private enum TargetType
    {
        BLOCK,NODE,CRYSTAL
    }

    /**
     * One pending target with its own tick budget; tickActive advances currentTicks once per tick
     * and finishes the target when it reaches maxTicks.
     */
    private static class TargetData
    {
        TargetType type;
        BlockPos blockPos;
        Entity entity;
        int maxTicks;
        int currentTicks = 0;

        public TargetData(BlockPos pos, int maxTicks)
        {
            this.type = TargetType.BLOCK;
            this.blockPos = pos;
            this.maxTicks = maxTicks;
        }

        public TargetData(Entity entity, TargetType type, int maxTicks)
        {
            this.type = type;
            this.entity = entity;
            this.maxTicks = maxTicks;
        }

        /**
         * Aim point for the beam and helices: the point m_252807_ gives for a block, 1.5 above a
         * crystal's position, and 1 above a node's.
         */
        public Vec3 getTargetPos()
        {
            if (type == TargetType.BLOCK)
            {
                return blockPos.m_252807_();
            }
            if (type == TargetType.CRYSTAL)
            {
                return entity.m_20182_().m_82520_(0, 1.5, 0);
            }
            return entity.m_20182_().m_82520_(0, 1, 0);
        }

        /**
         * Checked every active tick before progress advances. An entity target that fails m_6084_,
         * reports m_213877_, has gone dormant or, for a crystal, is no longer vulnerable is
         * removed without any completion effect.
         */
        public boolean isValid()
        {
            if (type == TargetType.BLOCK)
            {
                return true;
            } // Blocks expire by ticks, not validity
            if (entity == null || !entity.m_6084_() || entity.m_213877_()) return false;
            if (type == TargetType.NODE && entity instanceof BlightNode node) return !node.isDormant();
            if (type == TargetType.CRYSTAL && entity instanceof EnigmaWitherCrystal crystal)
                return !crystal.isDormant() && crystal.isVulnerable();
            // An entity whose class matches neither check passes once it is alive.
            return true;
        }

        /**
         * Lets scanForTargets skip candidates it already tracks. Block targets match equal
         * positions, and entity targets match by the int from m_19879_. A position never matches
         * an entity target, and an entity never matches a block target.
         */
        public boolean isSameTarget(Object obj)
        {
            if (type == TargetType.BLOCK && obj instanceof BlockPos p) return blockPos.equals(p);
            if ((type == TargetType.NODE || type == TargetType.CRYSTAL) && obj instanceof Entity e)
                return entity.m_19879_() == e.m_19879_();
            return false;
        }
    }

    private final List<TargetData> activeTargets = new ArrayList<>();

    public AnchorOfSource(EntityType<? extends Projectile> pEntityType, Level pLevel)
    {
        super(pEntityType, pLevel);
        this.m_20242_(true); // Does not fall
    }

    /**
     * Order per tick: client registration and the safe-zone ring, the superclass update, the
     * controller tick, a light check every tenth tick, the client color refresh, then the scanning
     * or active phase chosen by comparing f_19797_ with SCAN_TIME.
     */
    @Override
    public void m_8119_()
    {
        if (m_9236_().m_5776_())
        {
            CLIENT_ANCHORS.add(this);
            // On tick 1 the client passes the cube 5 blocks each way around the anchor to
            // m_109494_; removal repeats this for the same cube.
            if (f_19797_ == 1) updateWaterChunks();

            Vec3 anchorPos = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0f, 0);
            // The 4.0 ring radius matches the 4.0 cutoff used by getSafeZoneFactor, so the drawn
            // zone and the computed falloff cover the same area.
            ParticleUtils.drawSafeZone(m_9236_(), anchorPos, 4.0f, ANCHOR, f_19797_);
        }
        super.m_8119_();
        this.controller.tick();

        // Because the light is checked only every tenth tick, a moved anchor can leave its old
        // light in place for up to 9 ticks.
        if (f_19797_ % 10 == 0)
            handleAmbientLightGlow();

        if (m_9236_().m_5776_())
        {
            ENIGMA = EnigmaUtils.endColor;
            ANCHOR = ElementsUtils.getStartColor(Element.SOURCE, f_19797_);
        }

        // The phase flips at exactly tick 100; the scan at tick 99 has already filled
        // activeTargets, so the active phase starts with its targets in place.
        if (f_19797_ < SCAN_TIME)
        {
            // --- Scanning Phase: Expand Radius ---
            tickScanning();
        }
        else
        {
            // --- Active Phase: Process Targets ---
            tickActive();
        }
    }

    /**
     * Keeps at most one light block owned by this anchor. It releases the old light when the block
     * position changes, claims air or water at the new position, and forgets a tracked light that
     * something else has replaced.
     */
    private void handleAmbientLightGlow()
    {
        BlockPos currentPos = this.m_20183_();

        // If anchor moved, clean old light (if it still exists)
        if (lightBlockPos != null && !lightBlockPos.equals(currentPos)) clearLightBlock();

        // Try to place light at current position if needed
        if (lightBlockPos == null)
        {
            // A solid block or a light from another source is left alone, and the anchor then
            // simply has no light until its position changes.
            BlockState currentState = m_9236_().m_8055_(currentPos);

            // Only replace air or water (do not break solids or existing light from other sources)
            if (currentState.m_60795_() || currentState.m_60713_(Blocks.f_49990_))
            {
                // Recording the old state before placing lets clearLightBlock put back exactly
                // what was there, water included.
                previousLightBlockState = currentState;
                lightBlockPos = currentPos;

                // Check if the position is waterlogged
                boolean isWaterlogged = currentState.m_60713_(Blocks.f_49990_) || !currentState.m_60819_().m_76178_();

                // Generate the correct state (0-15 light)
                BlockState glowState = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 10).m_61124_(
                        BlockStateProperties.f_61362_, isWaterlogged);

                // Light level 10 of 15, with the waterlogged property copied from the old state so
                // a light placed in water keeps its water.
                m_9236_().m_7731_(currentPos, glowState, 3);
            }
        }
        else
        {
            // Periodic Check: If someone else replaced our block,
            // we reset the pointer to avoid reverting it incorrectly on removal.
            BlockState cur = m_9236_().m_8055_(lightBlockPos);
            // Only the pointer is dropped; the other block stays, and a later call may claim the
            // position again if it becomes air or water.
            if (!cur.m_60713_(Blocks.f_152480_))
            {
                lightBlockPos = null;
                previousLightBlockState = null;
            }
        }
    }

    /**
     * Does nothing on the client or with no tracked light. If the light block is still there, it
     * restores the recorded state. Without a recorded state, it writes water when the light was
     * waterlogged and the default state of f_50016_ otherwise. A light that was already replaced
     * is left untouched, and the cache is cleared in every case.
     */
    private void clearLightBlock()
    {
        if (m_9236_().m_5776_() || lightBlockPos == null) return;

        BlockState currentState = m_9236_().m_8055_(lightBlockPos);

        if (currentState.m_60713_(Blocks.f_152480_))
        {
            if (previousLightBlockState != null)
                m_9236_().m_7731_(lightBlockPos, previousLightBlockState, 3);
            else
            {
                // This branch is reached when only the position survived, such as after the entity
                // was read back by m_7378_.
                boolean isWaterlogged = currentState.m_61143_(BlockStateProperties.f_61362_);
                m_9236_().m_7731_(lightBlockPos, isWaterlogged ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Reset Cache
        lightBlockPos = null;
        previousLightBlockState = null;
    }

    /**
     * Has effect only on the client; on the server it returns without doing anything.
     */
    private void updateWaterChunks()
    {
        if (m_9236_().m_5776_())
        {
            BlockPos pos = this.m_20183_();

            // For an anchor at (10, 64, 10) the range passed on runs from (5, 59, 5) to (15, 69,
            // 15).
            int r = 5;

            Minecraft.m_91087_().f_91060_.m_109494_(pos.m_123341_() - r, pos.m_123342_() - r, pos.m_123343_() - r, pos.m_123341_() + r, pos.m_123342_() + r, pos.m_123343_() + r);
        }
    }

    /**
     * clearLightBlock runs before the superclass handling so the light is restored on removal. On
     * the client the anchor leaves CLIENT_ANCHORS, so getSafeZoneFactor stops seeing it at once.
     */
    @Override
    public void m_142687_(RemovalReason pReason)
    {
        clearLightBlock();
        super.m_142687_(pReason);
        if (m_9236_().m_5776_())
        {
            CLIENT_ANCHORS.remove(this);
            updateWaterChunks();
        }
    }

    // --- SCANNING LOGIC ---
    private void scanForTargets()
    {
        // The 6.0 passed to m_82400_ matches the 6-block radius the scanning ring reaches at the
        // end of the scan phase.
        AABB box = this.m_20191_().m_82400_(6.0);

        List<Object> foundRawTargets = new ArrayList<>();

        // Client and server read enigma block positions from different stores: the client's
        // ENIGMA_BLOCKS map or the server's EnigmaBlocksData. A position is kept when its
        // m_252807_ point passes m_82390_ for the box, and the Integer values are not used here.
        if (this.m_9236_().m_5776_())
            for (Map.Entry<BlockPos, Integer> entry : EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.entrySet())
            {
                if (box.m_82390_(entry.getKey().m_252807_()))
                    foundRawTargets.add(entry.getKey());
            }
        else
        {
            EnigmaBlocksData data = EnigmaBlocksData.get((ServerLevel) m_9236_());
            for (Map.Entry<BlockPos, Integer> entry : data.getAll().entrySet())
            {
                if (box.m_82390_(entry.getKey().m_252807_()))
                    foundRawTargets.add(entry.getKey());
            }
        }

        // Nodes qualify when alive, while crystals must also be vulnerable, the same condition
        // isValid keeps checking afterwards.
        List<Projectile> entities = m_9236_().m_6443_(Projectile.class, box, e ->
                e instanceof BlightNode && e.m_6084_() ||
                        e instanceof EnigmaWitherCrystal && e.m_6084_() && ((EnigmaWitherCrystal) e).isVulnerable());
        foundRawTargets.addAll(entities);

        int newlyAdded = 0;
        for (Object t : foundRawTargets)
        {
            // Linear search per candidate. A target that is already tracked keeps its progress
            // instead of restarting.
            boolean exists = activeTargets.stream().anyMatch(td -> td.isSameTarget(t));
            if (!exists)
            {
                // Any entity that is not a BlightNode is taken as a crystal; that holds because
                // the entity filter above admits only those two types.
                TargetType type = t instanceof BlockPos ? TargetType.BLOCK : (t instanceof BlightNode ? TargetType.NODE : TargetType.CRYSTAL);
                // Later targets take longer so they finish one after another. The first new target
                // in an empty list gets 320, the second 350, the third 380. Each target joins the
                // list before the next is timed, so targets found in the same scan never share a duration.
                int calculatedMaxTicks = 320 + (activeTargets.size() * 30);
                if (type == TargetType.BLOCK) activeTargets.add(new TargetData((BlockPos) t, calculatedMaxTicks));
                else if (type == TargetType.NODE)
                    activeTargets.add(new TargetData((Entity) t, TargetType.NODE, calculatedMaxTicks));
                else if (type == TargetType.CRYSTAL)
                    activeTargets.add(new TargetData((Entity) t, TargetType.CRYSTAL, calculatedMaxTicks));

                newlyAdded++;
            }
        }

        // Feedback particles appear only on client rescans after the scan phase; the first scan at
        // tick 99 fails f_19797_ > SCAN_TIME, so it never triggers them.
        if (newlyAdded > 0 && this.m_9236_().m_5776_() && f_19797_ > SCAN_TIME)
        {
            Vec3 anchorPos = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0f, 0);
            ParticleUtils.createInwardParticleCircle(this.m_9236_(), new GlowingParticleData(ANCHOR, 0.25f, 20, 0f),
                    anchorPos, 3, 40, 0.1f);
        }
    }

    private void tickScanning()
    {
        if (m_9236_().m_5776_())
        {
            Vec3 center = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0f, 0);

            // For example, tick 45 gives 6 * 45 / 100 = 2.7; the ring below is drawn at ticks 0,
            // 15, 30 and so on up to 90.
            float radius = 6 * (f_19797_ / (float) SCAN_TIME); // 0 -> 6

            // Effect: "Loading" ring expands
            if (f_19797_ % 15 == 0)
                ParticleUtils.createInwardParticleCircle(this.m_9236_(), new GlowingParticleData(ANCHOR, 0.2f, 20, 0f),
                        center, radius, 30, 0.05f);

            // Effect: Anchor pulses
            ParticleUtils.drawAnimatedCylNoUp(this.m_9236_(), center.m_82492_(0, 0.2, 0), f_19797_, 1.2, ANCHOR);
        }

        // On finish, perform an immediate scan
        if (f_19797_ == SCAN_TIME - 1)
        {
            // Clearing first means the first scan times its targets from an empty list, 320, 350,
            // 380 ticks in the order they were found.
            activeTargets.clear();
            scanForTargets();
        }
    }

    // --- ACTIVE LOGIC ---
    private void tickActive()
    {
        // Runs every tick from SCAN_TIME on. Rescans come at ticks 120, 160, 200 and so on, since
        // 100 and 80 fall outside this phase or its multiples. It then draws the anchor and walks
        // the target list with an iterator, so invalid or finished targets can be removed during
        // the pass.
        Vec3 anchorPos = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0f, 0);

        // Periodic re-scan to find new nodes/blocks
        if (f_19797_ % 40 == 0) scanForTargets();

        // True while any target is pending; it picks the larger cylinder and the shared anchor
        // color and enables the swirl, while an idle anchor uses ElementsUtils.getEndColor.
        boolean flag = !activeTargets.isEmpty();

        // Visuals for the anchor itself
        if (m_9236_().m_5776_())
        {
            // Scale: 1.6 if active, 0.8 if idle
            float radius = flag ? 1.6f : 0.8f;
            Color baseColor = flag ? ANCHOR : ElementsUtils.getEndColor(Element.SOURCE, f_19797_);
            ParticleUtils.drawAnimatedCyl(m_9236_(), anchorPos.m_82492_(0, 0.2, 0), this.f_19797_, radius, baseColor);

            // Connection particles if active
            if (flag && m_9236_().f_46441_.m_188501_() < 0.4f)
                ParticleUtils.createSwirlParticleEffect(m_9236_(), new GlowingParticleData(ANCHOR, 0.15f, 15, 0f),
                        anchorPos, 1.2, 1.5, 3, 0.15f, 0.02f);
        }

        Iterator<TargetData> iterator = activeTargets.iterator();
        while (iterator.hasNext())
        {
            TargetData target = iterator.next();

            // An invalid target is removed before its count advances, so it gets no completion
            // effect on either side.
            if (!target.isValid())
            {
                iterator.remove();
                continue;
            }

            // Counting before the check means a target with maxTicks 320 finishes on its 320th
            // active tick. Progress is clamped to 0..1, so 160 of 320 gives 0.5.
            target.currentTicks++;
            float progress = Mth.m_14036_(target.currentTicks / (float) target.maxTicks, 0, 1);

            Vec3 targetPos = target.getTargetPos();

            // Completion Logic
            if (target.currentTicks >= target.maxTicks)
            {
                // Only the server applies results. The client reaches the same count on its own
                // copy of the list and just removes the target, which ends its beam and stream.
                if (!m_9236_().m_5776_())
                {
                    if (target.type == TargetType.BLOCK)
                    {
                        // The removal is stored in EnigmaBlocksData and announced to all clients
                        // as a tag holding the packed position from m_121878_ with stage -1, sent
                        // as an S2CPacket with id 2353.
                        EnigmaBlocksData data = EnigmaBlocksData.get((ServerLevel) m_9236_());
                        data.removeBlock(target.blockPos);
                        CompoundTag tag = new CompoundTag();
                        tag.m_128356_("pos", target.blockPos.m_121878_());
                        tag.m_128405_("stage", -1);
                        Networking.sendToAll(new S2CPacket(tag, 2353));
                        // Block Mining Sound
                        m_9236_().m_5594_(null, target.blockPos, SoundEvents.f_215735_, SoundSource.BLOCKS, 1.2f,
                                0.6f);
                        m_9236_().m_5594_(null, target.blockPos, SoundEvents.f_11777_, SoundSource.BLOCKS,
                                0.8f, 0.5f);
                        m_9236_().m_5594_(null, target.blockPos, SoundEvents.f_12389_, SoundSource.BLOCKS, 1.0f,
                                0.5f);
                        finishBlockEffect(targetPos);
                    }
                    else if (target.type == TargetType.NODE)
                    {
                        BlightNode node = (BlightNode) target.entity;
                        // The node's destroyByResonator, its sounds and its effect run only while
                        // it is not dormant; the target is removed either way.
                        if (!node.isDormant())
                        {
                            node.destroyByResonator();
                            // Node Destruction Sound
                            m_9236_().m_5594_(null, BlockPos.m_274446_(targetPos), SoundEvents.f_215735_,
                                    SoundSource.HOSTILE, 1.2f, 0.6f);
                            m_9236_().m_5594_(null, BlockPos.m_274446_(targetPos), SoundEvents.f_11777_,
                                    SoundSource.HOSTILE, 0.8f, 0.5f);
                            finishNodeEffect(m_9236_(), targetPos);
                        }
                    }
                    else if (target.type == TargetType.CRYSTAL)
                    {
                        EnigmaWitherCrystal crystal = (EnigmaWitherCrystal) target.entity;
                        // Same rule for crystals: they are deactivated only if still active and
                        // vulnerable at this moment.
                        if (!crystal.isDormant() && crystal.isVulnerable())
                        {
                            crystal.deactivate();
                            // CRYSTAL Destruction Sound
                            m_9236_().m_5594_(null, BlockPos.m_274446_(targetPos), SoundEvents.f_11738_,
                                    SoundSource.HOSTILE, 3f, 0.5f);
                            finishEpicCrystalEffect(m_9236_(), targetPos);
                        }
                    }
                }
                // Removal happens on both sides whether or not an effect played, so a finished
                // target is never processed twice.
                iterator.remove();
                continue;
            }

            // Active Client Rendering
            if (m_9236_().m_5776_())
            {
                // Gradient beam from the anchor to the target
                long seed = target.type == TargetType.BLOCK ? target.blockPos.m_121878_() : target.entity.m_19879_();
                // The seed comes from the packed block position or the entity id, so each target
                // keeps the same beam curve tick after tick.
                drawGradient(anchorPos, targetPos, progress, seed, target.type);

                // Enhanced Stream
                renderStream(targetPos, target.type, progress);

                // Shrinking safe zone around a crystal once progress passes 0.4
                if (target.type == TargetType.CRYSTAL && progress > 0.4f)
                    ParticleUtils.drawSafeZone(m_9236_(), targetPos, 3.5f - (2f * progress), ANCHOR, f_19797_ * 3);
            }
        }
    }

    /**
     * Burst of glowing particles, then four short chaotic EtherStreams when f_46443_ is true, then
     * a white flash at the point itself.
     */
    private void finishBlockEffect(Vec3 pos)
    {
        ParticleUtils.createParticle(this.m_9236_(),
                new GlowingParticleData(ANCHOR.getRGB(), 0.4f, 40, 0.02f, 1.0f, true, true, true), pos.f_82479_, pos.f_82480_ + 0.5,
                pos.f_82481_, 30, 0.4, 0.4, 0.4, 0.3);

        // SHARDS of the Block (Temporary EtherStreams)
        if (m_9236_().f_46443_)
        {
            for (int i = 0; i < 4; i++)
            {
                // Each shard ends 2 above the point with horizontal offsets of up to 1.5 either
                // way, from (random - 0.5) * 3.
                Vec3 target = pos.m_82520_((m_9236_().f_46441_.m_188500_() - 0.5) * 3, 2, (m_9236_().f_46441_.m_188500_() - 0.5) * 3);
                ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(pos.m_82520_(0, 0.5, 0), // Start at destruction point
                        target, // Shoot upwards/outwards
                        ANCHOR,
                        0.2f, 0.15f, 10f,
                        20, // Short duration (quick burst)
                        0.1f, 0.8f,
                        ParticleUtils.EtherStreamPaths.chaoticPath(0.3), // Chaotic path
                        m_9236_().m_46472_()));
            }
        }

        // Implosion Flash
        ParticleUtils.createParticle(this.m_9236_(),
                new GlowingParticleData(Color.WHITE.getRGB(), 0.2f, 30, 0.0f, 1.0f, true, true, true), pos.f_82479_, pos.f_82480_,
                pos.f_82481_, 20, 0.2, 0.4, 0.2, 0.15);
    }

    /**
     * Core burst, then two swirls turning in opposite directions, the wider one in the Enigma end
     * color and the inner one in the Source color, then particles of type f_123762_ half a block
     * up.
     */
    private void finishNodeEffect(Level level, Vec3 pos)
    {
        Color enigmaColor = EnigmaUtils.endColor;
        Color sourceColor = ElementsUtils.getColorByElement(Element.SOURCE);

        // 1. CORE EXPLOSION
        ParticleUtils.createParticle(level, new GlowingParticleData(sourceColor.getRGB(), 0.35f, 40, 0f, 1.0f, true,
                        true, true), pos.f_82479_, pos.f_82480_, pos.f_82481_, 30, 0.3, 0.3, 0.3, 0.2);

        // 2. SPECTRAL RIBBONS
        // Two swirls: one in the Enigma color, one in the Source color.
        ParticleUtils.createSwirlParticleEffect(level,
                new GlowingParticleData(enigmaColor, 0.25f, 60, 0.05f),
                pos,
                1.2, // Wider swirl for the node
                0.5,
                30,
                0.06f, 0.05f
        );

        // Inner swirl in the Source color
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(sourceColor, 0.2f, 70, 0.05f), pos, 0.8,
                0.2, 25, -0.08f, // Counter-rotation
                0.07f
        );

        // 3. SPECTRAL ANCHORING
        ParticleUtils.createParticle(level, ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.03);
    }

    /**
     * Layered finish: a Source burst and a fast white core, cylinders of Source, white and deep
     * purple (the purple one 1.5 below), a vertical energy spray, two swirls in opposite
     * directions, and six wavy debris lines.
     */
    private void finishEpicCrystalEffect(Level level, Vec3 pos)
    {
        Color srcColor = ElementsUtils.getColorByElement(Element.SOURCE);
        Color voidColor = new Color(30, 5, 45); // Deep purple

        // 1. BURST (White Core + Source Shockwave)
        ParticleUtils.createParticle(level, new GlowingParticleData(srcColor.getRGB(), 1.2f, 60, 0f, 1.0f, true, true,
                        false), pos.f_82479_, pos.f_82480_, pos.f_82481_, 90, 0.5, 0.5, 0.5, 0.4);
        ParticleUtils.createParticle(level, new GlowingParticleData(Color.WHITE, 2.0f, 40, 0f), pos.f_82479_, pos.f_82480_, pos.f_82481_, 50,
                0.1, 0.1, 0.1, 1.5);

        // 2. LIGHT SHAFT
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(srcColor, 0.5f, 60, 0.1f), pos, 0, 4f, 70);
        // Inner Pillar
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(Color.WHITE, 0.3f, 40, 0.08f), pos, 5, 3.5f, 50);

        // Void-colored cylinder below the explosion
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(voidColor, 0.6f, 30, 0.02f), pos.m_82492_(0, 1.5, 0),
                10, 5f, 50);

        // 3. ENERGY BURST
        ParticleUtils.createParticle(level, new GlowingParticleData(srcColor, 0.4f, 100, 0.05f), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                70, 0.3, 0.8, 0.3, 0.4);

        // 4. RIBBON DISSOLUTION
        // Inner Void swirls
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(voidColor, 0.5f, 90, 0.05f), pos, 2.0,
                3.0, 60, -0.1f, -0.1f);
        // Outer Source swirls
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(srcColor, 0.3f, 70, 0.1f), pos, 1.0, 2.0,
                50, 0.2f, 0.1f);

        // 5. STAR DEBRIS
        for (int i = 0; i < 6; i++)
        {
            // Six lines at 60-degree steps, each reaching 5 out horizontally with a random height
            // offset between -2 and 2.
            double angle = (Math.PI / 3) * i;
            Vec3 offset =
                    new Vec3(Math.cos(angle) * 5.0, (level.f_46441_.m_188500_() - 0.5) * 4.0, Math.sin(angle) * 5.0);
            ParticleUtils.createWavyLine(level, new GlowingParticleData(srcColor, 0.3f, 50, 0.05f), pos, pos.m_82549_(offset),
                    0, 40,
                    15, // Higher amplitude for turbulence
                    0.6f, level.f_46441_.m_188505_());
        }
    }

    /**
     * Crystals get three arms with radii 1.4, 1.0 and 0.6, each with its own tilt and tick-driven
     * rotations. Other targets get two 0.6 rings tilted 35 degrees either way. Distinct seeds give
     * each arm its own particle layout.
     */
    private void renderStream(Vec3 center, TargetType type, float progress)
    {
        float baseSize = (type == TargetType.CRYSTAL) ? 0.35f : 0.25f;

        if (type == TargetType.CRYSTAL)
        {
            // --- TRIPLE HELIX CORE ---
            // Control Arm 1
            drawCleansingPath(center, 1.4, Math.toRadians(45), Math.toRadians(f_19797_), Math.toRadians(f_19797_ * 2),
                    f_19797_, 0.45f, 100L, progress);

            // Control Arm 2
            drawCleansingPath(center, 1.0, Math.toRadians(-45), Math.toRadians(f_19797_ * 2), Math.toRadians(-90),
                    f_19797_, 0.4f, 200L, progress);

            // Control Arm 3: Inner Core
            drawCleansingPath(center, 0.6, Math.toRadians(0), Math.toRadians(-f_19797_), Math.toRadians(180), f_19797_,
                    0.35f, 300L, progress);
        }
        else
        {
            // Normal stream (Double Helix)
            drawCleansingPath(center, 0.6, Math.toRadians(35), 0, Math.toRadians(0), f_19797_, baseSize, 1000L,
                    progress);
            drawCleansingPath(center, 0.6, Math.toRadians(-35), 0, Math.toRadians(-90), f_19797_, baseSize, 2000L,
                    progress);
        }
    }

    /**
     * Places up to 80 particles around a tilted ring of the given radius centered on the target.
     * Each particle gets the velocity toward where it will be on the next tick, so the ring
     * appears to flow.
     */
    private void drawCleansingPath(Vec3 center, double radius, double pitchRad, double rollRad, double yawRad,
            int tickCount, float baseSize, long seed, float progress)
    {
        int particleCount = 80;

        // Fixed per-tick speeds
        double flowSpeed = 0.015; // Isotropic flow
        double waveSpeed = 0.04; // Harmonic oscillation
        double thickness = 0.08; // Filling thickness

        for (int i = 0; i < particleCount; i++)
        {
            // Fewer particles while progress is low
            if (m_9236_().f_46441_.m_188501_() > progress) continue;

            // Seeding with seed + i gives particle i the same offsets and size every tick, so the
            // ring's shape stays steady and only the flow terms move it.
            Random random = new Random(seed + i);

            // t (0.0 to 1.0) represents the position along the energy path
            double t = (double) i / particleCount;

            // 1. Every third particle is a core particle; some of them are skipped
            boolean flag = i % 3 == 0;
            // Of the 80 indices, 27 (0, 3, ... 78) are core particles that sit exactly on the
            // path; about 35% of them are dropped each tick.
            if (flag && random.nextDouble() < 0.35) continue;

            // 2. RADIAL THICKNESS (The Core)
            double radOff = 0;
            double yOff = 0;
            if (!flag)
            {
                // The square root spreads offsets evenly over a disc of radius 0.08; plain random
                // radii would crowd particles toward the path.
                double sqrt = Math.sqrt(random.nextDouble()) * thickness;
                double angle = random.nextDouble() * Math.PI * 2;
                radOff = Math.cos(angle) * sqrt;
                yOff = Math.sin(angle) * sqrt;
            }

            // 3. HARMONIC FLOW
            double time = (t * Math.PI * 2) + (tickCount * flowSpeed);

            // Wave 1: Main Flow
            double waveY = Math.sin(time * 2 + tickCount * waveSpeed) * 0.25
                    + Math.cos(time * 3 - tickCount * waveSpeed * 0.6) * 0.15;
            // Wave 2: Micro Ripples (Harmonic detail)
            double waveRad = Math.sin(time * 4 + tickCount * waveSpeed * 0.8) * 0.1;

            // Base radius plus a ripple of up to 0.1 either way plus the disc offset; radius 0.6
            // at full ripple with no offset gives 0.7.
            double currentRadius = radius + waveRad + radOff;
            double resultX = Math.cos(time) * currentRadius;
            double resultZ = Math.sin(time) * currentRadius;

            Vec3 localPos = new Vec3(resultX, waveY + yOff, resultZ);

            // 4. MOTION VECTOR
            // We calculate the next point in time to find the velocity vector
            double timeNext = (t * Math.PI * 2) + ((tickCount + 1) * flowSpeed);
            // The same formulas at tickCount + 1, with the same radOff and yOff; the difference
            // between the two rotated points is one tick of motion.
            double waveYNext = Math.sin(timeNext * 2 + (tickCount + 1) * waveSpeed) * 0.25
                    + Math.cos(timeNext * 3 - (tickCount + 1) * waveSpeed * 0.6) * 0.15;
            double waveRadNext = Math.sin(timeNext * 4 + (tickCount + 1) * waveSpeed * 0.8) * 0.1;

            double result = radius + waveRadNext + radOff;
            Vec3 localNext =
                    new Vec3(Math.cos(timeNext) * result, waveYNext + yOff, Math.sin(timeNext) * result);

            // Project to Global World
            Vec3 pos3D = rotate3D(localPos, pitchRad, rollRad, yawRad).m_82549_(center);
            Vec3 next3D = rotate3D(localNext, pitchRad, rollRad, yawRad).m_82549_(center);
            Vec3 velocity = next3D.m_82546_(pos3D);

            // 5. RENDERING
            float size = flag ? baseSize * 0.35f : baseSize * (0.3f + random.nextFloat() * 1.5f);
            // Core particles are 0.35 of baseSize, and the others range from 0.3 to 1.8 times
            // baseSize.
            m_9236_().m_6493_(new GlowingParticleData(ANCHOR.getRGB(), size, 3, 0.0f, 1.0f, true, true, false), true,
                    pos3D.f_82479_, pos3D.f_82480_, pos3D.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
    }

    /**
     * Applies roll about Z, then pitch about X, then yaw about Y; the order matters because these
     * rotations do not commute. Pitch leaves x alone and yaw leaves y alone, which is why x1 and
     * y2 carry straight through.
     */
    private Vec3 rotate3D(Vec3 v, double pitch, double roll, double yaw)
    {
        // 1. Roll (Z-axis) - Wind the helix
        double cosR = Math.cos(roll);
        double sinR = Math.sin(roll);
        double x1 = v.f_82479_ * cosR - v.f_82480_ * sinR;
        double y1 = v.f_82479_ * sinR + v.f_82480_ * cosR;
        double z1 = v.f_82481_;

        // 2. Pitch (X-axis) - Tilt
        double cosP = Math.cos(pitch);
        double sinP = Math.sin(pitch);
        double y2 = y1 * cosP - z1 * sinP;
        double z2 = y1 * sinP + z1 * cosP;

        // 3. Yaw (Y-axis)
        double cosY = Math.cos(yaw);
        double sinY = Math.sin(yaw);
        double x3 = x1 * cosY + z2 * sinY;
        double z3 = -x1 * sinY + z2 * cosY;

        return new Vec3(x3, y2, z3);
    }

    /**
     * Draws a seeded Bezier beam whose visible part grows from the anchor with progress.
     */
    private void drawGradient(Vec3 start, Vec3 end, float progress, long seed, TargetType type)
    {
        // Cristal usa una densità leggermente maggiore per un effetto "Solid Beam"
        int density = type == TargetType.CRYSTAL ? 14 : 10;

        double distance = start.m_82554_(end);
        int totalPoints = (int) (distance * density);
        // For 5 blocks at density 10, totalPoints is 50, and at progress 0.4 indices 0 to 19
        // qualify; the alternation below draws about 10 of them each tick.
        int pointsToDraw = (int) (totalPoints * progress);

        // Colore target: Enigma normale o Rosso se stiamo colpendo un Cristal
        Color targetColor = type == TargetType.CRYSTAL ? new Color(245, 10, 45) : ENIGMA;

        // Path: Bezier
        ParticleUtils.EtherStreamPaths.StreamPath path = ParticleUtils.EtherStreamPaths.bezierPath(0.35, seed);

        for (int i = 0; i < pointsToDraw; i++)
            if ((i + f_19797_) % 2 == 0)
            { // Salto alternato per performance
                // t is measured against all points, not only the drawn ones, so a point's place
                // and color stay fixed while the beam lengthens.
                float t = (float) i / totalPoints;
                Vec3 pos = path.getPos(t, start, end);

                // Interpolazione colore tra l'ancora e il target
                Color mixedColor = mixColors(ANCHOR, targetColor, t);

                ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(mixedColor,
                                type == TargetType.CRYSTAL ? 0.18f : 0.15f, 3, 0f), pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0, 0, 0, 0);
            }
    }

    /**
     * Linear blend per channel with truncation: ratio 0 gives c1, 1 gives c2, and 0.5 mixes red
     * 200 and 100 into 150. drawGradient passes t in 0..1, which keeps every channel within
     * 0..255.
     */
    private Color mixColors(Color c1, Color c2, float ratio)
    {
        int r = (int) ((c1.getRed() * (1 - ratio)) + (c2.getRed() * ratio));
        int g = (int) ((c1.getGreen() * (1 - ratio)) + (c2.getGreen() * ratio));
        int b = (int) ((c1.getBlue() * (1 - ratio)) + (c2.getBlue() * ratio));
        return new Color(r, g, b);
    }

    /**
     * On the server the player gets an anchor item, dropped when it does not fit. A sound plays at
     * the anchor and m_146870_ is called. The client only returns the result.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand)
    {
        if (!m_9236_().m_5776_())
        {
            ItemStack dropStack = new ItemStack(ItemRegistry.ANCHOR_OF_SOURCE.get());
            // Try insert into inventory, otherwise drop
            if (!player.m_150109_().m_36054_(dropStack)) player.m_36176_(dropStack, false);

            // Deactivate and die
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 1f, 1f);
            this.m_146870_();
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    protected void m_8097_()
    {
    }

    /**
     * Restores only the light position. The LightPosX key is taken to mean Y and Z exist too,
     * since the writer below always stores all three together.
     */
    @Override
    protected void m_7378_(CompoundTag tag)
    {
        if (tag.m_128441_("LightPosX"))
            lightBlockPos = new BlockPos(tag.m_128451_("LightPosX"), tag.m_128451_("LightPosY"), tag.m_128451_("LightPosZ"));
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        // Nothing is written while no light is tracked, so a reload then starts with no light to
        // restore.
        if (lightBlockPos != null)
        {
            tag.m_128405_("LightPosX", lightBlockPos.m_123341_());
            tag.m_128405_("LightPosY", lightBlockPos.m_123342_());
            tag.m_128405_("LightPosZ", lightBlockPos.m_123343_());
        }
    }

    @Override
    public boolean shouldShowOverlay (Player player)
    {
        return true;
    }

    /**
     * Returns a new list holding a single title from m_7755_; the components argument and
     * isExtendedMode are not used.
     */
    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode)
    {
        List<OverlayComponent> list = new ArrayList<>();

        list.add(new TitleOverlayComponent(this.m_7755_().getString()));

        return list;
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController()
    {
        return this.controller;
    }

    @Override
    public Entity getAnimatedEntity()
    {
        return this;
    }

    @Override
    public Element getElement()
    {
        return Element.SOURCE;
    }

    // --- Entity Renderer ---
    public static class Render extends EntityRenderer<AnchorOfSource>
    {
        public Render(EntityRendererProvider.Context renderManager)
        {
            super(renderManager);
        }

        /**
         * Each call looks up the geometry and animation set by resource location and applies the
         * controller's changes at partialTicks to the model. It then asks the controller for the
         * looping idle animation and draws the model with a glowing render type built from the
         * entity texture.
         */
        @Override
        public void m_7392_(@NotNull AnchorOfSource entityIn, float entityYaw, float partialTicks, PoseStack poseStack,
                MultiBufferSource buffer, int packedLightIn)
        {
            GeometryData model = GeometryStorage.getGeometry(
                    new ResourceLocation("etheria", "geometry/anchor_of_source.geo.json"));

            final AnimationController controller = entityIn.getController();
            final GeometryChanges changes = controller.apply(partialTicks);
            model.applyAnimChanges(changes);

            final AnimationSet animations = AnimationStorage.getAnimationSet(
                    new ResourceLocation("etheria", "animations/anchor_of_source.animation.json"));
            controller.startAnimation("idle", animations.get("idle"), LoopMode.LOOP);

            // The push here and the pop after drawing keep any pose changes from reaching later
            // renders.
            poseStack.m_85836_();

            final RenderType glowingEffect = RenderUtils.getGlowingEffect(this.m_5478_(entityIn));

            model.renderModel(poseStack, buffer.m_6299_(glowingEffect), packedLightIn, OverlayTexture.f_118083_,
                    0.75F);
            poseStack.m_85849_();
        }

        @NotNull
        @Override
        public ResourceLocation m_5478_(AnchorOfSource entityIn)
        {
            return new ResourceLocation("etheria", "textures/entity/anchor_of_source.png");
        }
    }

    /**
     * Links the anchor to the source_mechanics entry of the ether_constructs chapter for
     * IMageMiconEntryItem.
     */
    @Override
    public Chapter getChapter()
    {
        return MageMiconUtils.getChapter("ether_constructs", "source_mechanics");
    }
}
