/*
 * Tests the Ether Loom as the server ticks it in TileWorld's shared world. Wishes used on a new
 * loom go into its tile, the tile's EtherLoomManager rolls one item per wish, and the items then
 * go into the player's inventory one at a time, or are dropped at the player when the inventory is
 * full. The tests sum stack sizes, so they check totals rather than which items were rolled. A
 * third test checks that loom particle packets reach only players near the loom.
 */
package it.callefen.etheria.tiles;

import static it.callefen.etheria.tiles.TileWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.magic.loom.EtherLoomManager;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.network.LocalConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ether Loom: a player's wishes are rolled by the tile's ticks and handed over one by one. */
class EtherLoomTest {
    @BeforeAll
    static void boot() {
        start();
    }

    /**
     * Sums the stack counts; for example, stacks of 2, 1 and 3 give 6.
     */
    private static int total(List<ItemStack> stacks) {
        return stacks.stream().mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Sums the counts over every inventory slot, so the total reflects the loom's items only after
     * the inventory has been emptied.
     */
    private static int inventoryTotal() {
        Inventory inv = player.m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    /** The player uses wishes on a new loom; returns the loom's manager. */
    private static EtherLoomManager startLoom(BlockPos pos, int wishes) {
        place(pos, BlockRegistry.ETHER_LOOM.get());
        EtherLoomTile tile = assertInstanceOf(EtherLoomTile.class, level.m_7702_(pos));
        use(pos, new ItemStack(ItemRegistry.FROSTBOUND_WISH.get(), wishes));
        return tile.getEtherLoomManager();
    }

    @Test
    void loomRollsAndHandsTheItemsToTheInventory() {
        area(0, 64, 200, 4);
        // The inventory is emptied so that inventoryTotal counts only what the loom hands over.
        player.m_150109_().m_6211_();
        BlockPos pos = new BlockPos(1, 64, 201);
        EtherLoomManager manager = startLoom(pos, 3);
        assertTrue(manager.isActive());
        assertEquals(3, ((EtherLoomTile) level.m_7702_(pos)).getStack().m_41613_(), "the loom takes the wishes");
        assertTrue(player.m_21205_().m_41619_());
        // breakBlock returns whether the block broke. While the loom is rolling, it must stay in
        // place.
        assertFalse(breakBlock(pos), "a busy loom cannot be broken");

        // 61 ticks are enough for the rolls to finish.
        tick(61);
        assertTrue(manager.isFinished());
        assertTrue(((EtherLoomTile) level.m_7702_(pos)).getStack().m_41619_(), "the wishes are used up");
        int rolled = total(manager.getRollItemCap());
        assertEquals(manager.getRollItemCap().size(), manager.getRolls().size());
        assertEquals(3, manager.getRollItemCap().size(), "one cryo item per wish");

        tick(10);
        // The first item arrives within 10 ticks of the rolls finishing.
        assertEquals(manager.getRollItemCap().get(0).m_41613_(), inventoryTotal(), "the first item comes at once");
        tick(100);
        assertFalse(manager.isFinished());
        // At one item every 30 ticks, the second and third items arrive 30 and 60 ticks after the
        // first, inside the 110 ticks waited.
        assertEquals(rolled, inventoryTotal(), "then one every 30 ticks");
        assertTrue(breakBlock(pos), "an idle loom can be broken");
    }

    @Test
    void loomDropsTheItemsAtAPlayerWithAFullInventory() {
        area(0, 64, 210, 4);
        BlockPos pos = new BlockPos(1, 64, 211);
        // Every main slot is filled with 64 items. The selected slot is emptied just long enough
        // to hold the wishes, then filled again once the loom has taken them.
        for (int i = 0; i < Inventory.f_150066_; i++) player.m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
        EtherLoomManager manager = startLoom(pos, 2);
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, new ItemStack(Items.f_41905_, 64));
        tick(200);
        int rolled = total(manager.getRollItemCap());
        // Drops are counted in the box around the player's block, grown by one block on each side.
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(player.m_20183_()).m_82400_(1));
        assertEquals(rolled, drops.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum(), "every item is dropped at the player");
        // The shared world keeps the player, so the inventory is emptied for later tests.
        player.m_150109_().m_6211_();
    }

    @Test
    void loomParticlesGoOnlyToThePlayersNearIt() {
        // far logs into the same server and is moved 5000 blocks away on both x and z.
        ServerPlayer far = GameHost.logIn(server, "Far", 0);
        far.m_6021_(5000, 64, 5000);
        area(0, 64, 220, 4);
        BlockPos pos = new BlockPos(1, 64, 221);
        place(pos, BlockRegistry.ETHER_LOOM.get());
        // Clearing the log before ticking limits receivers to packets sent during these 10 ticks.
        LocalConnection.clearSent();
        tick(10);
        List<ServerPlayer> receivers = LocalConnection.sent().stream().filter(p -> p.message() instanceof ParticleSpawnerPacket).map(LocalConnection.SentPacket::player).toList();
        server.m_6846_().m_11286_(far);
        assertTrue(receivers.contains(player), "the player beside the loom sees its particles");
        assertFalse(receivers.contains(far), "the player far away does not");
    }
}
