/*
 * A waterloggable geyser that cycles ERUPTION_STAGE on scheduled ticks while ACTIVE is true. Stage
 * 0 rests, stage 1 is a 30-tick build-up with a sound, and stage 2 erupts every 2 ticks until a 5%
 * roll per run sends it back to rest. Each eruption pushes living and item entities in a column
 * above it upward and sends players their new velocity. It also adds one to each living entity's
 * enigma value and syncs it. The server ticker and m_213898_ both request a tick when the block is
 * active, so the chain of scheduled ticks is started again if it stops. m_214162_ draws
 * stage-dependent client particles, with water variants when WATERLOGGED.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ParticleRegistry;
import it.callefen.etheria.tiles.EnigmaGeyser;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class EnigmaGeyserBlock extends Block implements SimpleWaterloggedBlock, EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * Stage 0 is rest, 1 is build-up and 2 is eruption; the range 0 to 2 matches the three
     * branches in m_213897_.
     */
    public static final IntegerProperty ERUPTION_STAGE = IntegerProperty.m_61631_("eruption_stage", 0, 2);

    public EnigmaGeyserBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56742_).m_60977_());
        this.m_49959_(this.m_49966_()
                .m_61124_(ACTIVE, true)
                .m_61124_(WATERLOGGED, false)
                .m_61124_(ERUPTION_STAGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE, WATERLOGGED, ERUPTION_STAGE);
    }

    private int getRestDelay(RandomSource random) {
        // A fixed 20 ticks plus a random part from random.m_188503_(50), so rests vary in length
        // between eruptions.
        return 20 + random.m_188503_(50);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // On the server the first tick comes after a rest delay, so a newly added geyser starts at
        // rest instead of erupting at once.
        if (!level.f_46443_) {
            level.m_186460_(pos, this, getRestDelay(level.f_46441_));
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only an active geyser at rest asks for a tick one step ahead, which moves it into stage
        // 1 on that tick.
        if (state.m_61143_(ACTIVE) && state.m_61143_(ERUPTION_STAGE) == 0) {
            level.m_186460_(pos, this, 1);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // An inactive geyser ignores the tick and schedules nothing, so its cycle stops here.
        if (!state.m_61143_(ACTIVE)) return;

        int stage = state.m_61143_(ERUPTION_STAGE);

        // Rest to build-up plays a sound at volume 0.5 and pitch 0.5, then waits 30 ticks before
        // the first eruption.
        if (stage == 0) {
            level.m_7731_(pos, state.m_61124_(ERUPTION_STAGE, 1), 3);
            level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 0.5F, 0.5F);
            level.m_186460_(pos, this, 30);

        } else if (stage == 1) {
            level.m_7731_(pos, state.m_61124_(ERUPTION_STAGE, 2), 3);
            // The main sound depends on WATERLOGGED, and a second sound is layered at volume 0.4;
            // eruption starts 2 ticks later.
            level.m_5594_(null, pos, state.m_61143_(WATERLOGGED) ? SoundEvents.f_11774_ : SoundEvents.f_11917_, SoundSource.BLOCKS, 1.0F, 0.5F);
            level.m_5594_(null, pos, SoundEvents.f_11892_, SoundSource.BLOCKS, 0.4F, 0.5F);
            level.m_186460_(pos, this, 2);

        } else if (stage == 2) {
            // Each stage-2 run erupts once, then has a 5% chance to return to rest and otherwise
            // repeats 2 ticks later. That averages about 20 runs, or roughly 40 ticks, per
            // eruption.
            doEruptionLogic(level, pos, random, state.m_61143_(WATERLOGGED));

            if (random.m_188501_() < 0.05f) {
                level.m_7731_(pos, state.m_61124_(ERUPTION_STAGE, 0), 3);
                level.m_186460_(pos, this, getRestDelay(random));
            } else {
                level.m_186460_(pos, this, 2);
            }
        }
    }

    private void doEruptionLogic(ServerLevel level, BlockPos pos, RandomSource random, boolean waterlogged) {
        Vec3 center = pos.m_252807_();
        // The box is built from the geyser's own block, with 8 applied on the y axis and then a
        // 1.2 margin, so it covers a column above the block and a little beyond its sides.
        AABB area = new AABB(pos).m_82363_(0, 8, 0).m_82400_(1.2D);

        // Only living entities and dropped items are collected; every other entity is left alone.
        List<Entity> entities = level.m_6443_(Entity.class, area, e -> (e instanceof LivingEntity) || (e instanceof ItemEntity));

        for (Entity entity : entities) {
            Vec3 motion = entity.m_20184_();

            // Velocità verticale limitata a 2.0
            double strength = (waterlogged ? 0.7D : 0.5D) + random.m_188500_() * 0.3D;
            // Strength is 0.5 dry or 0.7 in water, plus a random term times 0.3. Example: an
            // entity falling at -0.3 with a dry roll of 0.5 gets -0.3 + 0.65 = 0.35, while one
            // already rising at 1.8 with a water roll of 0.9 is capped at 2.0.
            double newY = Math.min(motion.f_82480_ + strength, 2.0D);

            entity.m_20334_(motion.f_82479_, newY, motion.f_82481_);
            entity.f_19812_ = true;
            entity.f_19789_ = 0;

            if (entity instanceof ServerPlayer player) {
                // The packet carries the unchanged x and z together with the new y, so the
                // player's client gets the same vector the server set.
                Networking.sendToClient(player, new EntityVelocityPacket(motion.f_82479_, newY, motion.f_82481_));
            }

            if (entity instanceof LivingEntity livingEntity) {
                // Each eruption run adds 1 per living entity in range, so one that stays in the
                // column for a 20-run eruption gains 20. The whole serialized capability is then
                // synced.
                CapabilityRegistry.getEntityCap(livingEntity).setEnigma(
                        CapabilityRegistry.getEntityCap(livingEntity).getEnigma() + 1
                );
                SyncCapabilityManager.syncEntity(livingEntity, CapabilityRegistry.getEntityCap(livingEntity).serializeNBT());
            }
        }

        // Particelle di fumo
        int particleCount = 10;
        for (int i = 0; i < particleCount; i++) {
            double mx = random.m_188583_() * 0.02D;
            double my = 0.05D + random.m_188500_() * 0.2D;
            double mz = random.m_188583_() * 0.02D;

            // Ten custom smoke particles leave from 0.1 above the block centre; each call passes a
            // count of 0 together with the random mx, my, mz and 1.0.
            level.m_8767_(
                    ParticleRegistry.SMOKE_PARTICLE.get(),
                    center.f_82479_,
                    center.f_82480_ + 0.1D,
                    center.f_82481_,
                    0, mx, my, mz, 1.0D
            );
        }

        // About three runs in ten also add one glowing particle in a colour from
        // EnigmaUtils.getRandomColor.
        if (random.m_188501_() < 0.3f) {
            Color glowColor = EnigmaUtils.getRandomColor();
            level.m_8767_(new GlowingParticleData(glowColor, 0.25f, 20, 0.02f),
                    center.f_82479_,
                    center.f_82480_ + 0.1D,
                    center.f_82481_,
                    1, 0.1D, 0.5D, 0.1D, 0.05D);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        int stage = state.m_61143_(ERUPTION_STAGE);
        boolean waterlogged = state.m_61143_(WATERLOGGED);

        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.8D;
        double z = pos.m_123343_() + 0.5D;

        // At rest there is a 20% chance per call of one rising particle, with a different vanilla
        // type when waterlogged.
        if (stage == 0) {
            if (random.m_188501_() < 0.2f) {
                if (waterlogged) {
                    level.m_7106_(ParticleTypes.f_123795_, x + random.m_188583_() * 0.1D, y, z + random.m_188583_() * 0.1D, 0.0D, 0.05D, 0.0D);
                } else {
                    level.m_7106_(ParticleTypes.f_123762_, x + random.m_188583_() * 0.1D, y, z + random.m_188583_() * 0.1D, 0.0D, 0.02D, 0.0D);
                }
            }
        } else if (stage == 1 || stage == 2) {
            // Build-up draws 2 particles per call and eruption draws 6. In water at stage 2, a
            // second particle type is added whenever random.m_188499_() is true.
            int count = stage == 2 ? 6 : 2;
            for (int i = 0; i < count; i++) {
                if (waterlogged) {
                    level.m_7106_(ParticleTypes.f_123795_, x + random.m_188583_() * 0.2D, y, z + random.m_188583_() * 0.2D, random.m_188583_() * 0.05D, 0.3D + random.m_188500_() * 0.3D, random.m_188583_() * 0.05D);
                    if (stage == 2 && random.m_188499_()) {
                        level.m_7106_(ParticleTypes.f_123772_, x + random.m_188583_() * 0.2D, y, z + random.m_188583_() * 0.2D, random.m_188583_() * 0.05D, 0.3D + random.m_188500_() * 0.3D, random.m_188583_() * 0.05D);
                    }
                } else {
                    level.m_7106_(ParticleRegistry.SMOKE_PARTICLE.get(), x + random.m_188583_() * 0.1D, y, z + random.m_188583_() * 0.1D, 0.0D, 0.1D, 0.0D);
                }
            }
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // Inset one pixel on every side and 9 of 16 pixels tall, like the brazier.
        return Block.m_49796_(1, 0, 1, 15, 9, 15);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluidstate = context.m_43725_().m_6425_(context.m_8083_());
        // The new geyser is waterlogged only if the fluid at the placement position is of type
        // Fluids.f_76193_; it is active and starts at rest.
        return this.m_49966_().m_61124_(ACTIVE, true).m_61124_(WATERLOGGED, fluidstate.m_76152_() == Fluids.f_76193_).m_61124_(ERUPTION_STAGE, 0);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged geyser reports a water fluid state; otherwise the parent's answer is used.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos currentPos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // While waterlogged, each neighbour update schedules a water tick using the fluid's
            // own delay, so the water keeps spreading around the block.
            level.m_186469_(currentPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, currentPos, neighborPos);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new EnigmaGeyser(blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, each tick requests a tick one step ahead when
        // ACTIVE is true and the level reports nothing pending for this block here, so a pending
        // rest delay is left alone.
        if (level.f_46443_) return null;
        return (lvl, pos, st, blockEntity) -> {
            if (lvl instanceof ServerLevel serverLevel) {
                if (st.m_61143_(ACTIVE) && !serverLevel.m_183326_().m_183582_(pos, this)) {
                    serverLevel.m_186460_(pos, this, 1);
                }
            }
        };
    }
}
