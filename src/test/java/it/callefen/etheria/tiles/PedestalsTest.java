/*
 * Drives each holder block through the shared TileWorld server: the player places it, right-clicks
 * it with a stack, with an empty hand or while sneaking, then breaks it. Each test then checks
 * what the tile holds and which item entities appear nearby. All tests share one static level and
 * player, so each test lays its own floor at a different z (20, 30, 40, 50, 60) to keep blocks and
 * drops apart. Before every step whose drops are counted, clearItems removes earlier item
 * entities, since countNear sums every matching stack within 3 blocks.
 */
package it.callefen.etheria.tiles;

import static it.callefen.etheria.tiles.TileWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pedestals, prism and runic pedestal: put and take through the player's use, drops on removal. */
class PedestalsTest {
    /**
     * Boots the server only on the first call in the JVM; start returns early once a server
     * exists, so this class and TrialTest share one level and player.
     */
    @BeforeAll
    static void boot() {
        start();
    }

    @Test
    void etherPedestalPutsTakesAndDropsOnBreak() {
        // Stone floor at y 63 from x -1 to 4 and z 19 to 24.
        area(0, 64, 20, 4);
        BlockPos pos = new BlockPos(1, 64, 21);
        // place sneaks and uses the block item on the block below pos, so the floor block at y 63
        // is the one clicked.
        place(pos, BlockRegistry.ETHER_PEDESTAL.get());
        EtherPedestalTile tile = assertInstanceOf(EtherPedestalTile.class, level.m_7702_(pos));
        Item crystal = ItemRegistry.ETHER_CRYSTAL.get();

        // Offered a stack of 3 shards, the pedestal keeps 1 and the hand is left with 2, so one
        // use moves exactly one item.
        use(pos, stack(ItemRegistry.ETHER_SHARD.get(), 3));
        assertEquals(1, tile.getItemStack().m_41613_());
        assertEquals(2, player.m_21205_().m_41613_(), "one item leaves the hand");

        // With an empty hand the use takes the stored shard back: the tile empties and the hand
        // holds 1.
        use(pos, ItemStack.f_41583_);
        assertTrue(tile.getItemStack().m_41619_());
        assertEquals(1, player.m_21205_().m_41613_(), "taken into the empty hand");

        use(pos, new ItemStack(crystal));
        // Clears item entities from earlier steps so the counts after the break see only what the
        // break drops.
        clearItems(pos);
        assertTrue(breakBlock(pos));
        assertEquals(1, countNear(pos, crystal), "the stored item is dropped");
        // The stored crystal and the pedestal's own block item are counted separately.
        assertEquals(1, countNear(pos, BlockRegistry.ETHER_PEDESTAL.get().m_5456_()), "the pedestal drops itself");
    }

    @Test
    void elementPedestalsHoldUnderTheirOwnTileAndElement() {
        area(0, 64, 30, 6);
        // Each block maps to its expected tile type at index 0 and its element at index 1; Map.of
        // gives no fixed iteration order, so nothing below depends on which pedestal comes first.
        Map<Block, Object[]> pedestals = Map.of(
                BlockRegistry.CRYO_PEDESTAL.get(), new Object[]{TileRegistry.CRYO_PEDESTAL.get(), Element.CRYO},
                BlockRegistry.PYRO_PEDESTAL.get(), new Object[]{TileRegistry.PYRO_PEDESTAL.get(), Element.PYRO},
                BlockRegistry.AERO_PEDESTAL.get(), new Object[]{TileRegistry.AERO_PEDESTAL.get(), Element.AERO},
                BlockRegistry.HYDRO_PEDESTAL.get(), new Object[]{TileRegistry.HYDRO_PEDESTAL.get(), Element.HYDRO});
        int x = 0;
        for (Map.Entry<Block, Object[]> e : pedestals.entrySet()) {
            // Each pedestal gets its own column, x 0 to 3 on z 31, inside the floor laid from x -1
            // to 6.
            BlockPos pos = new BlockPos(x++, 64, 31);
            place(pos, e.getKey());
            EtherPedestalTile tile = assertInstanceOf(EtherPedestalTile.class, level.m_7702_(pos));
            // All four blocks use EtherPedestalTile, so the tile type is what tells them apart.
            assertSame((BlockEntityType<?>) e.getValue()[0], tile.m_58903_());
            // The block itself is cast to IElementItem, and the block's name serves as the failure
            // message.
            assertEquals(e.getValue()[1], ((IElementItem) level.m_8055_(pos).m_60734_()).getElement(), e.getKey().toString());
            use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
            assertEquals(1, tile.getItemStack().m_41613_());
            clearItems(pos);
            breakBlock(pos);
            // Only shards are counted; the pedestal's own block item dropped by the same break is
            // not checked here.
            assertEquals(1, countNear(pos, ItemRegistry.ETHER_SHARD.get()), e.getKey() + " drops its item");
            clearItems(pos);
        }
    }

    @Test
    void sealPedestalsPutEjectAndDropOnBreak() {
        area(0, 64, 40, 4);
        // Both seal pedestals reuse the same position; the break at the end of each pass frees it
        // for the next block.
        for (Block block : List.<Block>of(BlockRegistry.CRYO_SEAL_PEDESTAL.get(), BlockRegistry.PYRO_SEAL_PEDESTAL.get())) {
            BlockPos pos = new BlockPos(1, 64, 41);
            place(pos, block);
            SealPedestalTile tile = assertInstanceOf(SealPedestalTile.class, level.m_7702_(pos));
            Item shard = ItemRegistry.ETHER_SHARD.get();

            // Two shards offered, one stored.
            use(pos, new ItemStack(shard, 2));
            assertEquals(1, tile.getItemStack().m_41613_());
            // Sneaking is on only around the empty-hand use, because the later put at the same pos
            // must be a plain use; area is not called again between passes to reset it.
            player.m_20260_(true);
            // Clears before the eject so the count of 1 is the ejected shard alone.
            clearItems(pos);
            use(pos, ItemStack.f_41583_);
            player.m_20260_(false);
            assertTrue(tile.getItemStack().m_41619_(), "sneaking ejects the item");
            assertEquals(1, countNear(pos, shard));

            use(pos, new ItemStack(shard, 1));
            // Removes the shard ejected earlier; otherwise the count after the break would be 2.
            clearItems(pos);
            breakBlock(pos);
            assertEquals(1, countNear(pos, shard), block + " drops its stored item when removed");
            clearItems(pos);
        }
    }

    @Test
    void etherPrismHoldsArtifactsOnly() {
        area(0, 64, 50, 4);
        BlockPos pos = new BlockPos(1, 64, 51);
        place(pos, BlockRegistry.ETHER_PRISM.get());
        EtherPrismTile tile = assertInstanceOf(EtherPrismTile.class, level.m_7702_(pos));
        Item heart = ItemRegistry.BURNING_HEART.get();

        // A shard is refused, so the tile's list stays empty.
        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        assertTrue(tile.getItemStacks().isEmpty(), "not an artifact");
        // Five hearts are offered; the fifth use leaves the list at 4.
        for (int i = 0; i < 5; i++) use(pos, new ItemStack(heart));
        assertEquals(4, tile.getItemStacks().size(), "at most 4 without enigma");

        player.m_20260_(true);
        clearItems(pos);
        use(pos, ItemStack.f_41583_);
        player.m_20260_(false);
        // The sneaking empty-hand use takes one of the four out, leaving 3, and drops it as one
        // heart.
        assertEquals(3, tile.getItemStacks().size(), "sneaking pops the last one");
        assertEquals(1, countNear(pos, heart));

        // Clears the popped heart so that after the break the count is the 3 still stored, not 4.
        clearItems(pos);
        breakBlock(pos);
        assertEquals(3, countNear(pos, heart), "the artifacts are spilled");
        // The prism's own block item drops as well.
        assertEquals(1, countNear(pos, BlockRegistry.ETHER_PRISM.get().m_5456_()));
    }

    @Test
    void runicPedestalHoldsRunesOnly() {
        area(0, 64, 60, 4);
        BlockPos pos = new BlockPos(1, 64, 61);
        place(pos, BlockRegistry.RUNIC_PEDESTAL.get());
        RunicPedestalTile tile = assertInstanceOf(RunicPedestalTile.class, level.m_7702_(pos));
        Item rune = ItemRegistry.RUNE_BLAZE.get();

        // A shard is not accepted; only the rune below is.
        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        assertTrue(tile.getStack().m_41619_(), "not a rune");
        // Of a stack of 2 runes, 1 is stored.
        use(pos, new ItemStack(rune, 2));
        assertEquals(1, tile.getStack().m_41613_());

        player.m_20260_(true);
        clearItems(pos);
        use(pos, ItemStack.f_41583_);
        player.m_20260_(false);
        assertTrue(tile.getStack().m_41619_());
        assertEquals(1, countNear(pos, rune));

        use(pos, new ItemStack(rune));
        // Removes the rune ejected earlier, so the count after the break is only the one just
        // stored.
        clearItems(pos);
        breakBlock(pos);
        assertEquals(1, countNear(pos, rune), "the rune drops on removal");
    }
}
