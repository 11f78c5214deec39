/*
 * Checks Kor Lunar progress against a fresh Host per test: one test sends the level-up packet and
 * reads the capability and inventory right after, so the packet's handling must finish inside
 * sendToServer; the other places a kor_lunar block beside the player and runs the server long
 * enough for tears to land in the inventory.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.KorLunarUpPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Raising Kor Lunar from the book's packet, and the kor_lunar block handing out tears. */
class KorLunarTest {
    private Host host;

    @BeforeEach
    void start() { host = new Host(); }

    @AfterEach
    void stop() { host.stop(); }

    private int count(Item item) {
        return host.player.m_150109_().m_18947_(item);
    }

    @Test
    void upPacketRaisesTheLevelAndTakesTheIngredients() {
        // Sent before any ingredients are held, the packet must leave the level at 0.
        Networking.sendToServer(new KorLunarUpPacket(1));
        assertEquals(0, CapabilityRegistry.getCap(host.player).getKorLunar(), "not raised without the ingredients");

        // Three shards and one fragment are given; going from level 0 to 1 leaves 2 shards and no
        // fragment.
        host.player.m_150109_().m_36054_(new ItemStack(ItemRegistry.ETHER_SHARD.get(), 3));
        host.player.m_150109_().m_36054_(new ItemStack(ItemRegistry.ETHER_FRAGMENT.get(), 1));

        Networking.sendToServer(new KorLunarUpPacket(1));

        assertEquals(1, CapabilityRegistry.getCap(host.player).getKorLunar());
        assertEquals(2, count(ItemRegistry.ETHER_SHARD.get()), "level 0 takes one shard");
        assertEquals(0, count(ItemRegistry.ETHER_FRAGMENT.get()), "and one fragment");
    }

    @Test
    void korLunarBlockGivesATearToAPlayerNearIt() {
        host.level.m_46597_(new BlockPos(3, 64, 0), BlockRegistry.KOR_LUNAR.get().m_49966_());
        // With a 40% chance over about 20 triggers, getting no tear at all has a probability of
        // about 0.6^20, near 0.00004.
        host.tick(4000);
        assertTrue(count(ItemRegistry.TEAR_OF_SOURCE.get()) > 0, "40% per trigger, about 20 triggers");
    }
}
