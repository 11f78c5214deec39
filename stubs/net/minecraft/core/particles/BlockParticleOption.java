// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.BlockParticleOption (block particle data: the block state; the buffer carries the block id, read back as its default state).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockParticleOption implements ParticleOptions {
    public static final ParticleOptions.Deserializer<BlockParticleOption> f_123624_ = new ParticleOptions.Deserializer<>() {
        @Override
        public BlockParticleOption m_5739_(ParticleType<BlockParticleOption> type, StringReader reader) {
            // Ignores the reader and always gives air's default state, unlike Minecraft, which
            // parses a block state from the command text.
            return new BlockParticleOption(type, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        }

        @Override
        public BlockParticleOption m_6507_(ParticleType<BlockParticleOption> type, FriendlyByteBuf buffer) {
            Block block = ForgeRegistries.BLOCKS.getValue(buffer.m_130281_());
            if (block == null) block = net.minecraft.world.level.block.Blocks.f_50016_;
            return new BlockParticleOption(type, block.m_49966_());
        }
    };

    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        buffer.m_130085_(key == null ? new ResourceLocation("minecraft", "air") : key);
    }

    @Override
    public String m_5942_() { return ForgeRegistries.PARTICLE_TYPES.getKey(type) + " " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()); }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() { return type; }
}
