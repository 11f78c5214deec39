// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.LevelAccessor (what world code may read and change; plain defaults, Level overrides them).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;

public interface LevelAccessor extends LevelReader, EntityGetter, LevelWriter {
    /** getBlockTicks */
    default LevelTickAccess<Block> m_183326_() {
        return LevelTickAccess.empty();
    }

    /** getFluidTicks */
    default LevelTickAccess<Fluid> m_183324_() {
        return LevelTickAccess.empty();
    }

    /** getGameTime */
    default long m_46467_() {
        return 0L;
    }

    /** getDayTime */
    default long m_46468_() {
        return 0L;
    }

    /** scheduleTick(pos, block, delay) */
    default void m_186460_(BlockPos pos, Block block, int delay) {
        m_183326_().m_183393_(new ScheduledTick<>(block, pos.m_7949_(), m_46467_() + delay, 0L));
    }

    /** scheduleTick(pos, fluid, delay) */
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        m_183324_().m_183393_(new ScheduledTick<>(fluid, pos.m_7949_(), m_46467_() + delay, 0L));
    }

    /** getRandom */
    default RandomSource m_213780_() {
        return RandomSource.m_216327_();
    }

    /** getServer */
    default MinecraftServer m_7654_() {
        return null;
    }

    /** getDifficulty */
    default Difficulty m_46791_() {
        return Difficulty.NORMAL;
    }

    /** dimensionType */
    default DimensionType m_6042_() {
        return DimensionType.OVERWORLD_DEFAULT;
    }

    /** playSound (heard by nobody in the stand-in) */
    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** addParticle (nothing is shown) */
    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** blockUpdated: tells the neighbours a block changed */
    default void m_6289_(BlockPos pos, Block block) {
    }
}
