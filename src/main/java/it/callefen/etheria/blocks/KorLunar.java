/*
 * Runs a block that keeps a KorLunarTile at its position, ticking it through KorLunarTile::tick
 * only for the KOR_LUNAR type. A periodic callback recreates the tile if it has gone, and another
 * spreads Ether-coloured particles over a wide box around the block. Breaking it drops a
 * KOR_LUNAR_TREE block instead of itself. When it is removed, it starts three IceFreezeHandler
 * runs centred below, at and ten blocks above its position before the default removal runs.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.handlers.IceFreezeHandler;
import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.KorLunarTile;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KorLunar extends Block implements EntityBlock {

    public KorLunar() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> 0)
                .m_60978_(1f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
                .m_60977_()
        );
    }

    // Restores the block entity if it has gone missing
    @SuppressWarnings({"deprecation"})
    @Override
    public void m_213898_(BlockState state, ServerLevel pLevel, BlockPos pPos, RandomSource pRandom) {
        // Only acts when no block entity is present; an existing tile of any kind is left alone.
        if(pLevel.m_7702_(pPos) == null){
            KorLunarTile tile = new KorLunarTile(pPos, state);
            pLevel.m_151523_(tile);
            // Old and new state are the same here; the call is there to send a block update after
            // the tile is added.
            pLevel.m_7260_(pPos, state, state, 3);
        }
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder){
        // The drop is one KOR_LUNAR_TREE block, so mining this block hands back the tree block
        // rather than this one.
        return List.of(new ItemStack(BlockRegistry.KOR_LUNAR_TREE.get()));
    }

    @Override
    public void m_214162_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, RandomSource random) {
       // The box spans 16 blocks in x and z and 10 in y around pos; for pos at y 64 it covers y 62
       // to 72.
       AABB area = new AABB(pos.m_7918_(-8, -2, -8), pos.m_7918_(8, 8, 8));

       int count = 60;

       // One random Ether colour is picked per call and shared by all 60 particles of that call.
       ParticleUtils.createAABB(level, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.4f, 60, 0.025f), area, count, 0.05F);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState fromState, boolean bool) {
        // Each run gets its own centre, block predicate, number argument (13, 26, 16) and block
        // state; all three predicates accept altars, pedestals, runic pedestals, distributors and
        // stairs, and each adds its own list of vanilla blocks.
        IceFreezeHandler.start(level, pos.m_7495_(), blockState -> (blockState.m_60734_() instanceof EtherAltar || blockState.m_60734_() instanceof IEtherPedestal || blockState.m_60734_() instanceof RunicPedestal || blockState.m_60734_() instanceof EtherDistributor || blockState.m_60734_() == Blocks.f_50222_ || blockState.m_60734_() == Blocks.f_50223_ || blockState.m_60734_() == Blocks.f_152544_ || blockState.m_60734_() == Blocks.f_50210_ || blockState.m_60734_() instanceof StairBlock), 13, Blocks.f_50069_.m_49966_(), Color.GRAY);

        IceFreezeHandler.start(level, pos.m_6630_(10), blockState -> (blockState.m_60734_() instanceof EtherAltar || blockState.m_60734_() instanceof IEtherPedestal || blockState.m_60734_() instanceof RunicPedestal || blockState.m_60734_() instanceof EtherDistributor || blockState.m_60734_() == Blocks.f_50215_ || blockState.m_60734_() == Blocks.f_50222_ || blockState.m_60734_() == Blocks.f_50223_ || blockState.m_60734_() == Blocks.f_152544_ || blockState.m_60734_() instanceof StairBlock), 26, Blocks.f_50069_.m_49966_(), Color.GRAY);

        // This run's predicate includes Blocks.f_50069_, the state given to the first two runs,
        // and its own state, Blocks.f_50215_, appears in the second run's predicate.
        IceFreezeHandler.start(level, pos, blockState -> (blockState.m_60734_() instanceof EtherAltar || blockState.m_60734_() instanceof IEtherPedestal || blockState.m_60734_() instanceof RunicPedestal || blockState.m_60734_() instanceof EtherDistributor || blockState.m_60734_() == Blocks.f_50069_ || blockState.m_60734_() == Blocks.f_50222_ || blockState.m_60734_() == Blocks.f_50334_ || blockState.m_60734_() == Blocks.f_152544_ || blockState.m_60734_() instanceof StairBlock || blockState.m_60734_() == Blocks.f_271348_ || blockState.m_60734_() == Blocks.f_271115_ || blockState.m_60734_() == Blocks.f_50730_), 16, Blocks.f_50215_.m_49966_(), Color.GRAY);

        // The super call comes last, so the three runs start before the default removal logic.
        super.m_6810_(state, level, pos, fromState, bool);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos p_153215_, BlockState p_153216_) {
        return new KorLunarTile(p_153215_, p_153216_);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A tile of any other type gets no ticker.
        return type == TileRegistry.KOR_LUNAR.get() ? KorLunarTile::tick : null;
    }
}
