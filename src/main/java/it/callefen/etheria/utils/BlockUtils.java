package it.callefen.etheria.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block searches around a centre. Every search covers the cube of side 2 × radius + 1 centred on
 * the position (each axis may differ by at most radius) and visits it x by x, then y, then z. The
 * returned lists are new, mutable and hold immutable positions.
 */
public class BlockUtils {

    /** Positions whose block is an instance of {@code type} (a block class or an interface such as IEtherPedestal). */
    public static List<BlockPos> findBlocks(Level level, BlockPos center, int radius, Class<?> type) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : cube(center, radius)) {
            if (type.isInstance(level.m_8055_(pos).m_60734_())) found.add(pos);
        }
        return found;
    }

    /** Positions holding exactly the registered block. */
    public static List<BlockPos> findBlocks(Level level, BlockPos center, int radius, RegistryObject<? extends Block> block) {
        List<BlockPos> found = new ArrayList<>();
        Block target = block.get();
        for (BlockPos pos : cube(center, radius)) {
            if (level.m_8055_(pos).m_60734_() == target) found.add(pos);
        }
        return found;
    }

    /** Like findBlocks, but only positions that also hold a block entity. */
    public static List<BlockPos> findBlocksWithTile(Level level, BlockPos center, int radius, Class<?> type) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : cube(center, radius)) {
            if (type.isInstance(level.m_8055_(pos).m_60734_()) && level.m_7702_(pos) != null) found.add(pos);
        }
        return found;
    }

    /** Hands every block entity in the cube to {@code action}. */
    public static void forEachBlockEntityInRadius(Level level, BlockPos center, int radius, Consumer<BlockEntity> action) {
        for (BlockPos pos : cube(center, radius)) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) action.accept(blockEntity);
        }
    }

    private static List<BlockPos> cube(BlockPos center, int radius) {
        List<BlockPos> positions = new ArrayList<>();
        int cx = center.m_123341_(), cy = center.m_123342_(), cz = center.m_123343_();
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - radius; y <= cy + radius; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }
}
