/*
 * Keeps an ether countdown, a facing direction and a beam end position with a hit flag, and
 * persists them to NBT, which is also sent through its update packet. In the non-f_46443_ branch,
 * tick spends one ether per tick and clears the beam end when ether runs out. The setters call
 * syncToClient only when something visible changes. The f_46443_ branch reads the synced fields
 * and runs a small state machine (active end, queued end, progress, retracting) that grows,
 * retracts and redirects the drawn beam.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.vfx.VFXUtils;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BeamEmitterTile extends BlockEntity implements IAnimatedTile {

    /**
     * Ticked at the start of every tick call, before the level null check.
     */
    AnimationController controller = new AnimationController(this);

    /**
     * Above zero means the beam is active; the non-f_46443_ tick lowers it by one per tick until
     * it reaches zero.
     */
    private int ether = 0;
    private Direction direction = Direction.NORTH;
    /**
     * Null means there is no beam target; it is written to NBT only when non-null, so loading a
     * tag without the key restores null.
     */
    @Nullable private BlockPos beamEndPos = null;
    private boolean beamHitTarget = false;
    private int clientTick = 0;
    /**
     * Animation-only state: clientActiveEnd is where the beam currently points, clientQueuedEnd is
     * the next target to switch to once retraction finishes, and clientBeamProgress stays within 0
     * to 1.
     */
    @Nullable private Vec3 clientActiveEnd = null;
    @Nullable private Vec3 clientQueuedEnd = null;
    private float clientBeamProgress = 0f;
    private boolean clientBeamRetracting = false;

    public void setDirection(Direction direction) {
        this.direction = direction;
        syncToClient();
    }

    /**
     * Syncs only when ether crosses between zero and positive, so the per-tick countdown (5 to 4,
     * for example) only calls m_6596_ while 1 to 0 sends an update.
     */
    public void setEther(int ether) {
        boolean wasActive = this.ether > 0;
        this.ether = ether;
        boolean isActive = this.ether > 0;

        if (wasActive != isActive) {
            syncToClient();
        } else {
            this.m_6596_();
        }
    }

    /**
     * Objects.equals lets null ends compare without error; an unchanged end and flag sends
     * nothing.
     */
    public void updateBeamEnd(@Nullable BlockPos endPos, boolean hitTarget) {
        if (!Objects.equals(beamEndPos, endPos) || beamHitTarget != hitTarget) {
            beamEndPos = endPos;
            beamHitTarget = hitTarget;
            syncToClient();
        }
    }

    /**
     * m_6596_ always runs; the m_7260_ call, with the same state passed twice and flag 3, is made
     * only when a level is attached and f_46443_ is false.
     */
    private void syncToClient() {
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public BeamEmitterTile(BlockPos pos, BlockState state) {
        super(TileRegistry.BEAM_EMITTER.get(), pos, state);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T blockEntity) {
        if (blockEntity instanceof BeamEmitterTile beamEmitterTile) {
            beamEmitterTile.controller.tick();
            if (level == null) return;

            if (level.f_46443_) {
                beamEmitterTile.clientTick++;

                // A target end exists only with a player within 28 blocks, positive ether and a
                // non-null beamEndPos.
                boolean playerNearby = !TrialTile.getPlayerAround(level, pos, 28).isEmpty();
                Vec3 targetEnd = playerNearby && beamEmitterTile.ether > 0 && beamEmitterTile.beamEndPos != null
                        ? TrialTile.getBeamAnchor(level, beamEmitterTile.beamEndPos)
                        : null;

                // A first target becomes active at once. A different target is queued and forces a
                // retract. Seeing the current target again with nothing queued cancels a retract.
                if (targetEnd != null) {
                    if (beamEmitterTile.clientActiveEnd == null) {
                        beamEmitterTile.clientActiveEnd = targetEnd;
                        beamEmitterTile.clientBeamRetracting = false;
                    } else if (!targetEnd.equals(beamEmitterTile.clientActiveEnd)) {
                        beamEmitterTile.clientQueuedEnd = targetEnd;
                        beamEmitterTile.clientBeamRetracting = true;
                    } else if (beamEmitterTile.clientBeamRetracting && beamEmitterTile.clientQueuedEnd == null) {
                        beamEmitterTile.clientBeamRetracting = false;
                    }
                } else {
                    // With no target, the queue is dropped and the beam retracts; once progress
                    // hits zero, clientActiveEnd becomes null and the beam stops drawing.
                    beamEmitterTile.clientQueuedEnd = null;
                    beamEmitterTile.clientBeamRetracting = true;
                }

                if (beamEmitterTile.clientBeamRetracting) {
                    // Retracting at 0.18 per tick takes a full beam to zero in six ticks (0.1
                    // after five). Only then is the queued end promoted, so a redirect always
                    // shrinks fully before regrowing.
                    beamEmitterTile.clientBeamProgress = Math.max(0f, beamEmitterTile.clientBeamProgress - 0.18f);
                    if (beamEmitterTile.clientBeamProgress <= 0f) {
                        beamEmitterTile.clientActiveEnd = beamEmitterTile.clientQueuedEnd;
                        beamEmitterTile.clientQueuedEnd = null;
                        beamEmitterTile.clientBeamRetracting = false;
                    }
                } else if (beamEmitterTile.clientActiveEnd != null) {
                    // Extending at 0.15 per tick takes seven ticks from zero to the 1.0 cap (0.9
                    // after six).
                    beamEmitterTile.clientBeamProgress = Math.min(1f, beamEmitterTile.clientBeamProgress + 0.15f);
                }

                if (beamEmitterTile.clientActiveEnd != null && beamEmitterTile.clientBeamProgress > 0.01f) {
                    Vec3 start = TrialTile.getBeamAnchor(level, pos);
                    float p = beamEmitterTile.clientBeamProgress;
                    // Smoothstep easing: p = 0.3 gives 0.216 and p = 0.5 gives 0.5, so growth
                    // starts and ends slowly.
                    float eased = p * p * (3f - 2f * p);
                    Vec3 currentEnd = start.m_165921_(beamEmitterTile.clientActiveEnd, eased);
                    // The hit look needs all three of: not retracting, a synced hit flag, and
                    // eased above 0.95.
                    boolean fullyHit = !beamEmitterTile.clientBeamRetracting && beamEmitterTile.beamHitTarget && eased > 0.95f;

                    ParticleUtils.drawCryoBeamEffects(level, start, currentEnd, beamEmitterTile.clientTick, fullyHit);

                    // Every 6 ticks, play the beam VFX once the beam is mostly extended and not retracting.
                    if (!beamEmitterTile.clientBeamRetracting && eased >= 0.65f && beamEmitterTile.clientTick % 6 == 0) {
                        // Width follows the easing; eased 0.8 gives 0.36.
                        float width = 0.45f * eased;
                        BeamData beam = new BeamData(
                                start,
                                beamEmitterTile.clientActiveEnd,
                                ElementsUtils.getColorByElement(Element.CRYO),
                                ElementsUtils.getEndColorByElement(Element.CRYO),
                                width,
                                16,
                                BeamData.BeamStyle.LATERAL,
                                1.0f,
                                0f);
                        VFXUtils.play(level, beam);
                    }
                }
            } else {
                // The countdown pauses while the area within 16 blocks is not loaded, so ether is
                // not spent then.
                if (!level.isAreaLoaded(pos, 16)) return;
                if (beamEmitterTile.ether > 0) {
                    // Reaching zero triggers a sync inside setEther; updateBeamEnd then clears the
                    // end and the hit flag, which sends a second update.
                    beamEmitterTile.setEther(beamEmitterTile.ether - 1);
                    if (beamEmitterTile.ether == 0) {
                        beamEmitterTile.updateBeamEnd(null, false);
                    }
                }
            }
        }
    }

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        // Direction is stored as a lowercase name and upper-cased back here; an empty string keeps
        // the current direction, while a name that matches no constant makes valueOf throw.
        if (!compound.m_128461_("direction").isEmpty())
            this.direction = Direction.valueOf(compound.m_128461_("direction").toUpperCase());
        this.ether = compound.m_128451_("ether");
        this.beamHitTarget = compound.m_128471_("beamHitTarget");
        // The key check is what turns a missing beamEndPos back into null instead of a position
        // built from a default value.
        this.beamEndPos = compound.m_128441_("beamEndPos") ? BlockPos.m_122022_(compound.m_128454_("beamEndPos")) : null;
    }

    @Override
    protected void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128359_("direction", direction.name().toLowerCase());
        compound.m_128405_("ether", this.ether);
        compound.m_128379_("beamHitTarget", this.beamHitTarget);
        if (this.beamEndPos != null) {
            compound.m_128356_("beamEndPos", this.beamEndPos.m_121878_());
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        if (pkt.m_131708_() != null) {
            this.m_142466_(pkt.m_131708_());
        }
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }

    public int getEther() {
        return ether;
    }

    public Direction getDirection() {
        return direction;
    }

    @org.jetbrains.annotations.Nullable
    public BlockPos getBeamEndPos() {
        return beamEndPos;
    }

    public boolean isBeamHitTarget() {
        return beamHitTarget;
    }

    /**
     * Delegates to getUpdatePacket so both paths build the same packet.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }

}
