/*
 * Implements a waterlogged anchor block whose main-hand click toggles a LandsPortal above it. If
 * portals are already in the search box above the block, the click removes them with sound, screen
 * shake and particle bursts, and clears ACTIVE. Otherwise it spends 10 ether from the held item,
 * spawns a portal facing the player's yaw, and sets ACTIVE. Removing the block clears nearby
 * portals through the same despawn routine. ACTIVE also picks the per-state value 12 or 5 given in
 * the constructor.
 */
package it.callefen.etheria.blocks;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.EtherUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpatialAnchor extends Block implements SimpleWaterloggedBlock, IMageMiconEntryItem {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Set true only when a click spawns a portal and false when a click clears portals; m_5573_
     * places every new anchor with it false.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public SpatialAnchor() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> (Boolean) s.m_61143_(ACTIVE) ? 12 : 5)
                .m_60999_()
                .m_60955_()
                .m_60978_(1f)
                .m_60918_(SoundType.f_56744_));
        // Both properties must be registered in m_7926_ before this default state can set them;
        // both start false.
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(WATERLOGGED, false))
                .m_61124_(ACTIVE, false));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks pass, so a single right-click runs the toggle at most once.
        if (hand != InteractionHand.MAIN_HAND)
            return InteractionResult.PASS;

        if (!level.f_46443_) {
            // The search box is built from pos.m_7494_() and grown by 1.2 on x and z and 2.0 on y,
            // so it covers where spawnPortal places the portal and also catches portals nearby.
            AABB portalArea = new AABB(pos.m_7494_()).m_82377_(1.2, 2.0, 1.2);
            List<LandsPortal> portals = level.m_45976_(LandsPortal.class, portalArea);

            // Any portal found means this click is a removal, which costs no ether; the same box
            // is reused in m_6810_.
            if (!portals.isEmpty()) {
                for (LandsPortal portal : portals)
                    despawnPortalWithPoof(level, portal);
                level.m_7731_(pos, state.m_61124_(ACTIVE, false), 3);
            } else {
                // Under 10 ether the click ends with no portal and no state change, e.g. 9 ether
                // does nothing while 25 ether drops to 15 and spawns.
                if (EtherUtils.getEther(player.m_21120_(hand)) < 10) {
                    return InteractionResult.m_19078_(level.f_46443_);
                }

                EtherUtils.setEther(player.m_21120_(hand), EtherUtils.getEther(player.m_21120_(hand)) - 10);
                spawnPortal(level, pos, player);
                level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    private void spawnPortal(Level level, BlockPos pos, Player player) {
        LandsPortal portal = new LandsPortal(level);

        // The portal is centred on the block in x and z; for a block at y = 64 it sits at about
        // 65.84 (64 + 1.65 + 0.1875).
        double spawnX = pos.m_123341_() + 0.5;
        // Block is 3/16 thick; lift the portal above it.
        double spawnY = pos.m_123342_() + 1.65f + 0.1875;
        double spawnZ = pos.m_123343_() + 0.5;

        portal.m_6034_(spawnX, spawnY, spawnZ);

        // setYaw gets the yaw truncated to an int, while portalYaw and prevPortalYaw keep the
        // exact float, e.g. 37.8 gives 37 and 37.8.
        float yaw = player.m_146908_();
        portal.setYaw((int) yaw);
        portal.portalYaw = yaw;
        portal.prevPortalYaw = yaw;
        level.m_7967_(portal);
    }

    private void despawnPortalWithPoof(Level level, LandsPortal portal) {
        // Sounds play at the block containing a point 0.1 above the portal's position; particles
        // start from that same point.
        Vec3 center = portal.m_20182_().m_82520_(0.0, 0.1, 0.0);
        BlockPos bPos = BlockPos.m_274446_(center);

        level.m_5594_(null, bPos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.4f, 1.6f);
        level.m_5594_(null, bPos, SoundEvents.f_12052_, SoundSource.BLOCKS, 1.2f, 1.8f);
        level.m_5594_(null, bPos, SoundEvents.f_144242_, SoundSource.BLOCKS, 1.2f, 1.5f);
        ScreenShakeEntity.summonShake(level, center, 8.0f, 0.03f, 8, 15);

        Color smokeColor = new Color(41, 15, 80);
        // Each of the 26 smoke puffs drifts up at 0.02 to 0.18 per tick with horizontal speed
        // within ±0.12, and each is sent to all clients as its own packet.
        for (int i = 0; i < 26; i++) {
            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.24;
            double vy = 0.02 + level.f_46441_.m_188500_() * 0.16;
            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.24;
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowSmokeParticleData(smokeColor.getRGB(), 0.55f + level.f_46441_.m_188501_() * 0.2f, 18, 0.01f, 2.6f, false, true, false),
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    vx, vy, vz
            ));
        }

        for (int i = 0; i < 24; i++) {
            // Each of the 24 sparks is pink or white by a coin flip and flies in any direction
            // with each axis within ±0.15.
            Color sparkColor = level.f_46441_.m_188499_()
                    ? new Color(235, 55, 185)
                    : Color.WHITE;
            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.30;
            double vy = (level.f_46441_.m_188500_() - 0.5) * 0.30;
            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.30;
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(sparkColor, 0.45f, 14, 0.0f),
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    vx, vy, vz
            ));
        }

        Color sparkColor = new Color(235, 55, 185);
        // A last tighter burst of 10 pink puffs, each axis within ±0.06, brings the total to 60
        // packets per removed portal.
        for (int i = 0; i < 10; i++) {
            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.12;
            double vy = (level.f_46441_.m_188500_() - 0.5) * 0.12;
            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.12;
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowSmokeParticleData(sparkColor,  0.45f, 14, 0.0f),
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    vx, vy, vz
            ));
        }

        // The portal is removed only after its position has been read for all effects above.
        portal.m_146870_();
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Falls back to one item of this block when the loot table yields nothing, so breaking the
        // anchor always drops something.
        List<ItemStack> drops = super.m_49635_(state, builder);
        if (!drops.isEmpty())
            return drops;

        return List.of(new ItemStack(this));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The block-identity check means state changes that keep this block, like the ACTIVE
        // updates in the click handler, do not clear the portal just spawned; only a real
        // replacement does.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            AABB portalArea = new AABB(pos.m_7494_()).m_82377_(1.2, 2.0, 1.2);
            List<LandsPortal> portals = level.m_45976_(LandsPortal.class, portalArea);

            for (LandsPortal portal : portals)
                despawnPortalWithPoof(level, portal);
        }

        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // WATERLOGGED is true only when the fluid at the placement position is Fluids.f_76193_;
        // ACTIVE always starts false.
        FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
        return ((BlockState)((BlockState)this.m_49966_()
                .m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_))
                .m_61124_(ACTIVE, false));
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged anchor reports an f_76193_ fluid state from m_76068_(false) so it behaves
        // as filled.
        return (Boolean) state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // While waterlogged, each neighbour update schedules an f_76193_ tick after its own
        // m_6718_ delay so the water can flow out.
        if ((Boolean) state.m_61143_(WATERLOGGED))
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));

        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WATERLOGGED, ACTIVE);
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The shape is a full-width slab 3/16 high, which matches the 0.1875 lift in spawnPortal.
        return Block.m_49796_(0.0, 0.0, 0.0, 16.0, 3.0, 16.0);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public Chapter getChapter() {
        // Links the block to the "spatial_anchor" entry of the "basics" chapter.
        return MageMiconUtils.getChapter("basics", "spatial_anchor");
    }
}
