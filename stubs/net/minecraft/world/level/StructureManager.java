// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.StructureManager (the structure starts of one level).
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Keeps the StructureStarts placed in a level (added with addStart), per structure, and answers
 * which start covers a position.
 */
public class StructureManager {
    @Nullable
    private final LevelAccessor level;
    private final Map<Structure, List<StructureStart>> starts = new ConcurrentHashMap<>();

    public StructureManager(@Nullable LevelAccessor level) {
        this.level = level;
    }

    public void addStart(StructureStart start) {
        if (start.isValid()) {
            starts.computeIfAbsent(start.getStructure(), s -> new CopyOnWriteArrayList<>()).add(start);
        }
    }

    /** The starts of the structure, in the order they were added. */
    public List<StructureStart> startsForStructure(Structure structure) {
        return new ArrayList<>(starts.getOrDefault(structure, List.of()));
    }

    /** getStructureWithPieceAt: the start of that structure whose box holds the position, else StructureStart.INVALID_START. */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts.getOrDefault(structure, List.of())) {
            if (start.m_73601_().m_71051_(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    /** getAllStructuresAt: every structure with a start whose box holds the position, with those starts' chunk positions (ChunkPos longs). */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        Map<Structure, LongSet> result = new LinkedHashMap<>();
        starts.forEach((structure, list) -> {
            for (StructureStart start : list) {
                if (start.m_73601_().m_71051_(pos)) {
                    result.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(start.getChunkPos().m_45588_());
                }
            }
        });
        return result;
    }
}
