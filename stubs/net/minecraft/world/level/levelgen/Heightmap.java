// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.Heightmap (the heightmap kinds and which blocks count as the top).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private static boolean blocksMotionOrFluid(BlockState state) {
        return state.m_280555_() || !state.m_60819_().m_76178_();
    }

    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", state -> !state.m_60795_()),
        WORLD_SURFACE("WORLD_SURFACE", state -> !state.m_60795_()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::m_280555_),
        OCEAN_FLOOR("OCEAN_FLOOR", BlockState::m_280555_),
        MOTION_BLOCKING("MOTION_BLOCKING", Heightmap::blocksMotionOrFluid),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", state -> blocksMotionOrFluid(state) && !state.m_204336_(BlockTags.f_13035_));

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        /** True when the state counts as the top of a column for this heightmap. */
        public boolean matches(BlockState state) {
            return isOpaque.test(state);
        }
    }
}
