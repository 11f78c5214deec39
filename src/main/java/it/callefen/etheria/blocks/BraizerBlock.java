/*
 * A brazier block whose one boolean state, ACTIVE, starts false on placement and is changed only
 * by player use on the server. Flint and steel in either hand lights it and costs one durability,
 * and an empty main hand puts it out. While lit it gives full light and hurts non-creative players
 * passed to m_141947_. It also runs a repeating 20-tick cycle that sets fire to item entities in
 * the block space above it. setActive both writes the state and, when lighting, starts that cycle;
 * each run re-arms it only while ACTIVE is still true.
 */
package it.callefen.etheria.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class BraizerBlock extends Block {
    /**
     * Every behaviour here keys off this one flag: light level, use handling, contact effects, the
     * repeating cycle and the client particles.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, net.minecraft.world.level.storage.loot.LootParams.Builder builder) {
        // Drops exactly one brazier item whatever loot parameters arrive, so nothing in the
        // builder changes the result.
        return List.of(new ItemStack(this));
    }

    public BraizerBlock() {
        super(
                BlockBehaviour.Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56742_)
        );
        // Makes the unlit state the default, so any state built from m_49966_ starts with ACTIVE
        // false.
        this.m_49959_(this.m_49966_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Light is all or nothing, 15 when lit and 0 when unlit, with no level in between.
        return state.m_61143_(ACTIVE) ? 15 : 0;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(ACTIVE, false);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Both sides return SUCCESS below, but only the server-side call changes state, plays
        // sounds or uses durability.
        if(!level.f_46443_) {
            // The main hand is checked first, so with flint and steel in both hands the main-hand
            // one is the one that loses durability.
            if (!state.m_61143_(ACTIVE) && (player.m_21205_().m_41720_() instanceof FlintAndSteelItem || player.m_21206_().m_41720_() instanceof FlintAndSteelItem)) {
                setActive(level, pos, true);
                level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0f, 1.0f);
                // The durability cost of 1 is taken from the hand holding the flint and steel,
                // and that same hand is passed to the callback.
                if(player.m_21205_().m_41720_() instanceof FlintAndSteelItem) {
                    player.m_21205_().m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
                }
                else {
                    player.m_21206_().m_41622_(1, player, p -> p.m_21190_(InteractionHand.OFF_HAND));
                }
            } else if (player.m_21205_().m_41619_() && state.m_61143_(ACTIVE)) {
                setActive(level, pos, false);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // Inset one pixel on every side and 9 of 16 pixels tall.
        return Block.m_49796_(1, 0, 1, 15, 9, 15);
    }

    /**
     * Reads the current state from the level instead of taking one as an argument, so other
     * property values are kept; lighting schedules the first run 20 ticks later, which m_213897_
     * then keeps repeating.
     */
    public void setActive(Level level, BlockPos pos, boolean active) {
        BlockState state = level.m_8055_(pos);
        level.m_7731_(pos, state.m_61124_(ACTIVE, active), 3);
        if (active) level.m_186460_(pos, this, 20);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Only a player on a lit brazier is affected, and players for whom m_7500_ is true are
        // skipped; each call passes 2 to both the damage and the fire call.
        if(state.m_61143_(ACTIVE) && entity instanceof Player player) {
            if(!player.m_7500_()) {
                player.m_6469_(level.m_269111_().m_269549_(), 2f);
                player.m_20254_(2);
            }
        }
        // The parent call runs for every entity and state, lit or not.
        super.m_141947_(level, pos, state, entity);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.m_213897_(state, level, pos, random);
        if(!level.f_46443_) {
            // The search box spans from the block above the brazier to one unit further on each
            // axis, so only items in that single block space are caught; each one found gets
            // m_20254_(5) on every run.
            List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(pos.m_7494_(), pos.m_7494_().m_7918_(1, 1, 1)));
            for(ItemEntity item : items) {
                item.m_20254_(5);
            }
            // The cycle continues only if ACTIVE is still true when this run happens, so putting
            // the brazier out ends it after the run already pending.
            if (state.m_61143_(ACTIVE)) level.m_186460_(pos, this, 20);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if(state.m_61143_(ACTIVE)) {
            // Each call while lit adds three particles at a fixed 1.1 above the block base, with x
            // and z near the centre offset by a random term scaled by 0.1, and an upward speed of
            // 0.05.
            int particleCount = 3;
            for(int i = 0; i < particleCount; i++) {
                double x = pos.m_123341_() + 0.5 + random.m_188583_() * 0.1;
                double y = pos.m_123342_() + 1.1;
                double z = pos.m_123343_() + 0.5 + random.m_188583_() * 0.1;
                level.m_7106_(ParticleTypes.f_123777_, x, y, z, 0.0, 0.05, 0.0);
            }
        }
    }
}
