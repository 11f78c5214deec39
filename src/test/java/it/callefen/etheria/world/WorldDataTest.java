/*
 * Tests two kinds of level work, each on a fresh server. The first test adds enigma entries
 * through commands and saves the level's data storage. It sends every file through NBT bytes,
 * loads a new storage from the result and checks that the reloaded data has the same entries and
 * is grouped by chunk. The second test registers a made-up template and schedules its placement
 * around an anchor block, then counts how much of it stands after one tick and after two.
 */
package it.callefen.etheria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import it.callefen.etheria.handlers.StructureHandler;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Level data that outlives a save (EnigmaBlocksData) and structures placed over several ticks (StructureHandler). */
class WorldDataTest {
    /**
     * The host is a field, so JUnit's default instance-per-method gives each test its own server,
     * and it is stopped after each test.
     */
    private final WorldHost host = new WorldHost();

    @AfterEach
    void stop() {
        host.stop();
    }

    private void run(String command) {
        // Commands run as the player with 4 as the second argument to forPlayer, and
        // performPrefixedCommand takes the text with its leading slash.
        host.server.m_129892_().performPrefixedCommand(CommandSourceStack.forPlayer(host.player, 4), command);
    }

    @Test
    void enigmaBlocksSurviveSavingAndLoadingTheLevel() throws IOException {
        // Three positions are added and the third is removed again, so two remain; the last number
        // is the stage, as shown by getStage returning 2 for (3, 64, -20).
        run("/etheria enigma add 3 64 -20 2");
        run("/etheria enigma add -1 70 5 3");
        run("/etheria enigma add 40 64 40 1");
        run("/etheria enigma remove 40 64 40");
        EnigmaBlocksData before = EnigmaBlocksData.get(host.level);
        assertEquals(2, before.getStage(new BlockPos(3, 64, -20)));

        // Save: the dirty data is written out as its file, which goes through NBT bytes.
        host.level.m_8895_().m_78151_();
        Map<String, CompoundTag> files = new LinkedHashMap<>();
        // Each file is written to bytes and read back, so anything the data cannot express as NBT
        // would be lost before loading; the LinkedHashMap keeps the file order.
        for (Map.Entry<String, CompoundTag> file : host.level.m_8895_().getFiles().entrySet()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(file.getValue(), new DataOutputStream(bytes));
            files.put(file.getKey(), NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        }
        // Load: the level comes back with storage built on those files.
        host.level.setDataStorage(new DimensionDataStorage(files));

        EnigmaBlocksData after = EnigmaBlocksData.get(host.level);
        // A different object proves that get built the data again from the new storage and did not
        // return a cached one.
        assertNotSame(before, after);
        assertEquals(Map.of(new BlockPos(3, 64, -20), 2, new BlockPos(-1, 70, 5), 3), after.getAll());
        // Worked example: (-1, 70, 5) lies in chunk (-1 >> 4, 5 >> 4) = (-1, 0), while (3, 64,
        // -20) lies in chunk (0, -2), so only the first entry is returned.
        assertEquals(Map.of(new BlockPos(-1, 70, 5), 3), after.getBlocksInChunk(new net.minecraft.world.level.ChunkPos(-1, 0)));
    }

    @Test
    void structureIsPlacedAroundItsAnchorOverSeveralTicks() {
        // A 20x12x20 template (4800 blocks): stone with the boss block as anchor at (10, 0, 10).
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 12; y++)
                for (int z = 0; z < 20; z++)
                    blocks.add(new StructureTemplate.StructureBlockInfo(new BlockPos(x, y, z),
                            x == 10 && y == 0 && z == 10 ? BlockRegistry.BOSS_BLOCK.get().m_49966_() : Blocks.f_50069_.m_49966_(), null));
        StructureTemplate template = new StructureTemplate();
        template.setBlocks(new Vec3i(20, 12, 20), blocks);
        ResourceLocation id = new ResourceLocation("etheria", "test/arena");
        host.server.m_236738_().register(id, template);

        BlockPos at = new BlockPos(100, 80, 100);
        // The boss block is passed as the anchor, so the template is shifted until its boss block
        // at (10, 0, 10) lands on at.
        StructureHandler.schedulePlacement(host.level, at, id, Rotation.NONE, BlockRegistry.BOSS_BLOCK.get());
        // Before any tick nothing has been set at the anchor spot yet.
        assertSame(Blocks.f_50016_, host.level.m_8055_(at).m_60734_());
        host.tick(1);
        int placed = 0;
        for (StructureTemplate.StructureBlockInfo info : blocks)
            if (!host.level.m_8055_(at.m_121996_(new BlockPos(10, 0, 10)).m_121955_(info.f_74675_())).m_60795_()) placed++;
        assertEquals(4000, placed);
        host.tick(1);
        assertSame(BlockRegistry.BOSS_BLOCK.get(), host.level.m_8055_(at).m_60734_());
        // (-10, 11, -10) from at is template corner (0, 11, 0), and (9, 0, 9) is corner (19, 0,
        // 19).
        assertSame(Blocks.f_50069_, host.level.m_8055_(at.m_7918_(-10, 11, -10)).m_60734_());
        assertSame(Blocks.f_50069_, host.level.m_8055_(at.m_7918_(9, 0, 9)).m_60734_());
        // (10, 0, 10) from at would be template (20, 0, 20), just outside the 20-wide template, so
        // that spot stays as it was.
        assertSame(Blocks.f_50016_, host.level.m_8055_(at.m_7918_(10, 0, 10)).m_60734_());
    }
}
