/*
 * Boss block with an animated tile that ticks through BossTile.tick. With strength 999 it is very
 * hard to break. Sneak-using it starts a scripted camera flight for the player and sets the tile's
 * tick counter to 1. Any other use sends a translated warning on the server, for main-hand clicks
 * only.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.entities.EntityCamera;
import it.callefen.etheria.epicora.data.CameraPath;
import it.callefen.etheria.epicora.data.Vec3Rot;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.BossTile;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class BossBlock extends Block implements EntityBlock {
    public BossBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(state -> 5)
                .m_60999_()
                .m_60955_()
                .m_60978_(999.0F)
                .m_60918_(SoundType.f_56742_));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BossTile(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        if (type == TileRegistry.BOSS_BLOCK.get()) {
            return BossTile::tick;
        }
        return null;
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The same centred 4 to 12 by 2 to 9 sixteenths box as the beam blocks.
        return Optional.of(Block.m_49796_(4, 2, 4, 12, 9, 12)).get();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player.m_6144_()) {
            // Uses the block's minimum corner, not its centre, so the offsets below are measured
            // from that corner.
            Vec3 pos = new Vec3(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
            // The four poses are ordered as the path visits them: positions at z plus 18, 8, 5 and
            // 8, at a height of 0.5 below the corner for the first three and 1 above it for the
            // last, all sharing the angle 180, with the second angle going 50, 20, -10 and 2.
            List<Vec3Rot> poses = List.of(
                    new Vec3Rot(pos.m_82520_(0, -0.5, 18), 180, 50),
                    new Vec3Rot(pos.m_82520_(0, -0.5, 8), 180, 20),
                    new Vec3Rot(pos.m_82520_(0, -0.5, 5), 180, -10),
                    new Vec3Rot(pos.m_82520_(0, 1, 8), 180, 2)
            );

            EntityCamera camera = new EntityCamera(EntityRegistry.CAMERA.get(), level);
            // Only the using player is passed to the camera setup, so the flight targets that
            // player alone.
            camera.setup(new CameraPath(poses, 15, 1), List.of(player));
            // Spawned on whichever side runs this branch, because the sneaking branch has no
            // client or server check.
            level.m_7967_(camera);

            if (level.m_7702_(blockPos) instanceof BossTile tile) {
                // Sets the tile's tick count to 1 when a BossTile is present; without a tile the
                // camera still plays.
                tile.tickCount = 1;
            }
            return InteractionResult.SUCCESS;
        } else {
            if (!level.f_46443_) {
                // Checking for the main hand stops the warning from being sent twice, once for
                // each hand.
                if (hand == InteractionHand.MAIN_HAND) {
                    // The first message goes to chat (false) and the second to the action bar
                    // (true), so the player sees the same warning in both places.
                    player.m_5661_(Component.m_237115_("warn.etheria.aerolith"), false);
                    player.m_5661_(Component.m_237115_("warn.etheria.aerolith"), true);
                }
            }
        }

        // The warning branch ends by returning the result from super.
        return super.m_6227_(state, level, blockPos, player, hand, hit);
    }

    @Override
    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
