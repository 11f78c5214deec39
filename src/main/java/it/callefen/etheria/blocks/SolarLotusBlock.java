/*
 * A lily-pad style block with a light level of 7 that drops itself and occasionally emits glowing
 * particles coloured from Element.SOURCE. Bonemeal is always accepted but succeeds on a random
 * roll of at most 0.55. On success it spawns one new item of this block at the block's centre,
 * leaving the block itself in place.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

public class SolarLotusBlock extends WaterlilyBlock implements BonemealableBlock {
    public SolarLotusBlock() {
        super(Properties.m_284310_()
                .m_60966_()
                .m_60910_()
                .m_60955_()
                .m_60918_(SoundType.f_56740_)
                .m_222979_(OffsetType.XZ)
                .m_60953_(state -> 7));
    }

    @NotNull
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        return List.of(new ItemStack(this));
    }

    public void m_214162_(BlockState pState, Level pLevel, BlockPos pPos, RandomSource pRandom) {
        // The particle step runs only when the draw of 5 values returns 0, i.e. on one call in
        // five.
        if (pRandom.m_188503_(5) == 0) {
            // The offsets keep particles inside the block: if the random draw is 0.5, x lands at
            // block x + 0.5 and y at block y + 0.45.
            double x = pPos.m_123341_() + 0.2 + pRandom.m_188500_() * 0.6;
            double y = pPos.m_123342_() + 0.2 + pRandom.m_188500_() * 0.5;
            double z = pPos.m_123343_() + 0.2 + pRandom.m_188500_() * 0.6;
            // The particle is given a velocity of 0.02 along y only.
            pLevel.m_7106_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.SOURCE), 0.2f, 15, 0.02F), x, y, z, 0.0, 0.02, 0.0);
        }
    }

    @Override
    protected boolean m_6266_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        // Placement support is left exactly as the parent lily-pad rule defines it.
        return super.m_6266_(pState, pLevel, pPos);
    }

    @Override
    public boolean m_7370_(LevelReader pLevel, BlockPos pPos, BlockState pState, boolean isClient) {
        // Reports bonemeal as applicable in every case, on client and server alike.
        return true;
    }

    @Override
    public boolean m_214167_(Level pLevel, RandomSource pRandom, BlockPos pPos, BlockState pState) {
        // Success depends only on the random draw; for example, 0.4 succeeds and 0.6 fails.
        return pRandom.m_188501_() <= 0.55F;
    }

    @Override
    public void m_214148_(ServerLevel pLevel, RandomSource pRandom, BlockPos pPos, BlockState pState) {

        // Bonemealing yields a fresh single item of this block rather than growing the plant;
        // m_32060_ is applied before the entity is added to the level.
        ItemStack itemStack = new ItemStack(this);
        ItemEntity itemEntity = new ItemEntity(pLevel, pPos.m_123341_() + 0.5, pPos.m_123342_() + 0.5, pPos.m_123343_() + 0.5, itemStack);
        itemEntity.m_32060_();
        pLevel.m_7967_(itemEntity);
    }
}
