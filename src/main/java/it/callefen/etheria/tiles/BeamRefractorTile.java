package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.registry.TileRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * End point of the trial beam puzzle. A TrialTile whose beam chain reaches this refractor sets its
 * ether (12) on every pass; the non-f_46443_ branch of the ticker drains it by one per tick, so the
 * refractor only stays lit while the beam keeps arriving. Clients read the ether to pick the active
 * animation and the glow.
 */
public class BeamRefractorTile extends BlockEntity implements IAnimatedTile {

    private final AnimationController controller = new AnimationController(this);

    private int ether = 0;

    public BeamRefractorTile(BlockPos pos, BlockState state) {
        super(TileRegistry.BEAM_REFRACTOR.get(), pos, state);
    }

    /**
     * Like BeamEmitterTile, a full sync only happens when ether crosses between zero and positive,
     * the only change clients draw. Other changes only call m_6596_.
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

    public int getEther() {
        return ether;
    }

    private void syncToClient() {
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T blockEntity) {
        if (!(blockEntity instanceof BeamRefractorTile tile)) return;
        tile.controller.tick();
        if (level == null || level.f_46443_) return;

        // Ether is not drained while the surrounding area is unloaded.
        if (!level.isAreaLoaded(pos, 16)) return;
        if (tile.ether > 0) tile.setEther(tile.ether - 1);
    }

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        this.ether = compound.m_128451_("ether");
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128405_("ether", this.ether);
    }

    @Override
    public @NotNull CompoundTag m_5995_() {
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
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }
}
