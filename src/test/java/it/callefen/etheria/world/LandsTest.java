package it.callefen.etheria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.world.lands.EtheraChunkGenerator;
import it.callefen.etheria.world.lands.EtheriaBiomeSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.LocalConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Ethera lands: made by the mod's generator from the dimension data, and kept by EtheraLandsEvents' rules. */
class LandsTest {
    private final WorldHost host = new WorldHost();

    @AfterEach
    void stop() {
        host.stop();
    }

    private Block block(int x, int y, int z) {
        return host.lands().m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    @Test
    void generatorFillsAndDecoratesTheLandsChunks() {
        ServerLevel lands = host.lands();
        ChunkGenerator generator = lands.m_7726_().m_8481_();
        assertInstanceOf(EtheraChunkGenerator.class, generator);
        assertInstanceOf(EtheriaBiomeSource.class, generator.m_62218_());

        // The air shaft at the centre: a grass floor at y 45 over rock, the flooded cavern, bedrock;
        // the hydro biome's ether source stands on the dry floor at the chunk's corner.
        assertSame(Blocks.f_50752_, block(0, -64, 0));
        assertSame(Blocks.f_49990_, block(0, 0, 0));
        assertSame(Blocks.f_50440_, block(0, 45, 0));
        assertSame(BlockRegistry.ETHER_SOURCE.get(), block(0, 46, 0));
        assertSame(Blocks.f_50016_, block(1, 46, 0));
        assertSame(Blocks.f_50016_, block(0, 120, 0));
        // The island around it rises higher, with a painted surface over stone.
        int top = 319;
        while (block(40, top, 0) == Blocks.f_50016_) top--;
        assertTrue(top > 50 && block(40, top, 0) != Blocks.f_50069_, "surface at " + top + ": " + block(40, top, 0));

        // Biomes: enigma below y 32, hydro above.
        assertEquals("etheria:enigma", generator.m_62218_().getBiomeAtBlock(0, 20, 0).m_203543_().get().m_135782_().toString());
        assertEquals("etheria:hydro", generator.m_62218_().getBiomeAtBlock(0, 40, 0).m_203543_().get().m_135782_().toString());

        // Decoration: the ocean floor far out gets kelp, seagrass and geysers, and no ether source.
        Set<Block> plants = Set.of(Blocks.f_50575_, Blocks.f_50576_, Blocks.f_50037_,
                BlockRegistry.ENIGMA_GEYSER.get());
        int decorations = 0;
        for (int x = 160; x < 176; x++)
            for (int z = 160; z < 176; z++)
                for (int y = -64; y < 80; y++) {
                    if (plants.contains(block(x, y, z))) decorations++;
                    assertFalse(block(x, y, z) == BlockRegistry.ETHER_SOURCE.get(), "open sea at " + x + ", " + z);
                }
        assertTrue(decorations > 0);
    }

    private List<Object> weatherSent() {
        List<Object> out = new ArrayList<>();
        for (LocalConnection.SentPacket p : LocalConnection.sent())
            if (p.channel().toString().equals("etheria:weather") && p.player() == host.player) out.add(p.message().toString());
        return out;
    }

    private List<Integer> gameEvents() {
        List<Integer> out = new ArrayList<>();
        host.player.f_8906_.sentPackets.forEach(p -> {
            if (p instanceof ClientboundGameEventPacket e) out.add(e.m_132178_().getId());
        });
        return out;
    }

    private void run(String command) {
        host.server.m_129892_().performPrefixedCommand(CommandSourceStack.forPlayer(host.player, 4), command);
    }

    @Test
    void weatherReachesPlayersInTheLands() {
        run("/etheria weather clear");
        LocalConnection.clearSent();
        host.player.f_8906_.sentPackets.clear();

        // Rain started from the overworld reaches nobody there ...
        run("/etheria weather rain golden");
        assertEquals(List.of(), weatherSent());
        // ... and is sent to the player on entering the lands: the golden flag, then start raining.
        host.player.m_8999_(host.lands(), 0.5, 47, 0.5, 0, 0);
        assertEquals(List.of("RainTypePacket[golden=true]"), weatherSent());
        assertEquals(List.of(1, 7), gameEvents());

        run("/etheria weather rain enigma");
        assertEquals("RainTypePacket[golden=false]", weatherSent().get(1));
        // The rain runs out after its 6000 ticks.
        host.player.f_8906_.sentPackets.clear();
        host.tick(5999);
        assertEquals(List.of(), gameEvents());
        host.tick(1);
        assertEquals(List.of(2, 7), gameEvents());
    }

    @Test
    void nothingIsBrokenOrPlacedNearABlightNode() {
        ServerLevel lands = host.lands();
        host.player.m_8999_(lands, 0.5, 47, 0.5, 0, 0);
        BlockPos nearNode = new BlockPos(3, 45, 0);
        BlockPos flower = new BlockPos(20, 47, 0);
        lands.m_46597_(flower, Blocks.f_50034_.m_49966_());
        lands.m_46597_(flower.m_7495_(), Blocks.f_50440_.m_49966_());
        host.spawn(EntityRegistry.BLIGHT_NODE.get(), lands, 0.5, 47, 0.5);

        // Within 8 blocks of the node nothing breaks; away from it plants do, rock below y 64 does not.
        assertFalse(host.player.f_8941_.m_9280_(nearNode));
        assertSame(Blocks.f_50440_, lands.m_8055_(nearNode).m_60734_());
        assertTrue(host.player.f_8941_.m_9280_(flower));
        assertFalse(host.player.f_8941_.m_9280_(flower.m_7495_()));
        assertSame(Blocks.f_50440_, lands.m_8055_(flower.m_7495_()).m_60734_());

        // Placing: refused next to the node and at or below y 63, allowed above.
        assertFalse(place(nearNode));
        assertFalse(place(flower.m_7495_()));
        lands.m_46597_(new BlockPos(20, 70, 0), Blocks.f_50069_.m_49966_());
        assertTrue(place(new BlockPos(20, 70, 0)));

        // A creative player may do both.
        host.player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        assertTrue(place(nearNode));
        assertTrue(host.player.f_8941_.m_9280_(nearNode));
    }

    /** The player puts an ether block on the top face of the block at pos; true when it is there. */
    private boolean place(BlockPos pos) {
        ItemStack stone = new ItemStack(BlockRegistry.ETHER_BLOCK.get().m_5456_());
        host.player.m_21008_(InteractionHand.MAIN_HAND, stone);
        host.player.f_8941_.m_7179_(host.player, host.player.m_9236_(), stone, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false));
        return host.player.m_9236_().m_8055_(pos.m_7494_()).m_60713_(BlockRegistry.ETHER_BLOCK.get());
    }

    @Test
    void theBorderKillsBeyondItsRadius() {
        ServerLevel lands = host.lands();
        // Near the edge above y 30 the screen shakes; deep down the border is wider.
        host.player.m_8999_(lands, 245, 70, 0, 0, 0);
        host.tick(20);
        assertTrue(host.player.m_6084_());
        assertTrue(lands.getEntityList().stream().anyMatch(e -> e instanceof ScreenShakeEntity));
        host.player.m_8999_(lands, 300, 20, 0, 0, 0);
        host.tick(2);
        assertTrue(host.player.m_6084_());
        host.player.m_8999_(lands, 0, 70, 260, 0, 0);
        host.tick(1);
        assertFalse(host.player.m_6084_());
    }
}
