/*
 * Runs the ether machines through ticks of TileWorld's shared level, with each test in its own
 * area along x, from 200 to 800. Machines are placed and loaded with vessels through player use.
 * The test then sets the time of day where it matters, ticks, and checks the ether held by
 * vessels, tiles and chests. Several checks are sums across a machine and its vessels, which show
 * that ether moves between them rather than being created.
 */
package it.callefen.etheria.tiles;

import static it.callefen.etheria.tiles.TileWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.blocks.EtherTranslatorBlock;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Collector, distributor, source, control altar and translator, run by the level's ticks. */
class EtherMachinesTest {
    @BeforeAll
    static void boot() {
        start();
    }

    /**
     * A new ether crystal whose ether is never set here, used as the vessel in these tests.
     */
    private static ItemStack vessel() {
        return new ItemStack(ItemRegistry.ETHER_CRYSTAL.get());
    }

    /** Places a pedestal at pos and puts a fresh ether crystal on it; returns the stored stack. */
    private static ItemStack pedestalWithVessel(BlockPos pos) {
        // The crystal is used on the pedestal, and the returned stack is the one the tile holds,
        // so its ether changes as machines fill it.
        place(pos, BlockRegistry.ETHER_PEDESTAL.get());
        use(pos, vessel());
        return ((EtherPedestalTile) level.m_7702_(pos)).getItemStack();
    }

    @Test
    void collectorGathersAtNightAndFillsVessels() {
        area(200, 64, 0, 6);
        BlockPos pos = new BlockPos(201, 64, 1);
        place(pos, BlockRegistry.ETHER_COLLECTOR.get());
        EtherCollectorTile tile = assertInstanceOf(EtherCollectorTile.class, level.m_7702_(pos));
        ItemStack onPedestal = pedestalWithVessel(new BlockPos(203, 64, 1));
        // At 198, the vessel needs 2 more ether to reach the 200 that the night check expects.
        EtherUtils.setEther(onPedestal, 198);
        BlockPos distributorPos = new BlockPos(201, 64, 3);
        place(distributorPos, BlockRegistry.ETHER_DISTRIBUTOR.get());
        use(distributorPos, vessel());
        ItemStack onDistributor = ((EtherDistributorTile) level.m_7702_(distributorPos)).getItemStack();

        level.m_8615_(6000);
        tick(200);
        // Day ticks add nothing: the collector's ether plus the vessel's stays at the 198 put in.
        assertEquals(198, tile.getEther() + EtherUtils.getEther(onPedestal), "nothing by day");

        level.m_8615_(18000);
        tick(200);
        // 200 ticks of night bring the pedestal's vessel from 198 to 200 and give the
        // distributor's vessel some ether as well.
        assertEquals(200, EtherUtils.getEther(onPedestal), "the pedestal's vessel is filled");
        assertTrue(EtherUtils.getEther(onDistributor) > 0, "the distributor's vessel is filled");
    }

    @Test
    void collectorNextToAnotherGathersNothing() {
        area(300, 64, 0, 12);
        place(new BlockPos(301, 64, 1), BlockRegistry.ETHER_COLLECTOR.get());
        // These two collectors stand 10 blocks apart, and both gather nothing even at night.
        place(new BlockPos(311, 64, 1), BlockRegistry.ETHER_COLLECTOR.get());
        level.m_8615_(18000);
        tick(200);
        assertEquals(0, ((EtherCollectorTile) level.m_7702_(new BlockPos(301, 64, 1))).getEther());
        assertEquals(0, ((EtherCollectorTile) level.m_7702_(new BlockPos(311, 64, 1))).getEther());
    }

    @Test
    void distributorTakesVesselsAndStreamsLensEther() {
        area(400, 64, 0, 6);
        BlockPos pos = new BlockPos(401, 64, 1);
        place(pos, BlockRegistry.ETHER_DISTRIBUTOR.get());
        EtherDistributorTile tile = assertInstanceOf(EtherDistributorTile.class, level.m_7702_(pos));

        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        // A shard is refused; only vessels are stored.
        assertTrue(tile.getItemStack().m_41619_(), "only vessels go in");
        ItemStack lens = new ItemStack(ItemRegistry.ENIGMA_LENS.get());
        EtherUtils.setEther(lens, 40);
        use(pos, lens);
        assertEquals(ItemRegistry.ENIGMA_LENS.get(), tile.getItemStack().m_41720_());

        ItemStack onPedestal = pedestalWithVessel(new BlockPos(403, 64, 1));
        tick(300);
        int streamed = EtherUtils.getEther(onPedestal);
        assertTrue(streamed > 0, "the lens streams ether to the pedestal");
        // Ether only moves from the lens to the pedestal's vessel. For example, 15 streamed leaves
        // 25 in the lens, out of 40.
        assertEquals(40, streamed + EtherUtils.getEther(tile.getItemStack()), "ether moves, none is made");

        // Using the block with an empty hand while sneaking ejects the vessel as an item near the
        // block. It is counted after clearItems.
        player.m_20260_(true);
        clearItems(pos);
        use(pos, ItemStack.f_41583_);
        player.m_20260_(false);
        assertTrue(tile.getItemStack().m_41619_(), "sneaking ejects the vessel");
        assertEquals(1, countNear(pos, ItemRegistry.ENIGMA_LENS.get()));
    }

    @Test
    void sourceChargesItsVesselAndPedestalsAndRegenerates() {
        area(500, 64, 0, 6);
        BlockPos pos = new BlockPos(501, 64, 1);
        place(pos, BlockRegistry.ETHER_SOURCE.get());
        EtherSourceTile tile = assertInstanceOf(EtherSourceTile.class, level.m_7702_(pos));
        // full is the ether a new source starts with; the total is compared against it later.
        int full = tile.getEther();

        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        // The shard is still in hand, because a source at full ether does not take it.
        assertEquals(1, player.m_21205_().m_41613_(), "a full source takes no shard");
        use(pos, vessel());
        ItemStack stored = tile.getStoredItem();
        assertEquals(ItemRegistry.ETHER_CRYSTAL.get(), stored.m_41720_());
        ItemStack onPedestal = pedestalWithVessel(new BlockPos(503, 64, 1));

        tick(40);
        assertTrue(EtherUtils.getEther(stored) > 0, "the stored vessel is charged");
        assertTrue(EtherUtils.getEther(onPedestal) > 0, "the pedestal's vessel is charged");
        // The stored vessel and the pedestal's vessel hold what the source lost, so all three
        // amounts sum to full.
        assertEquals(full, tile.getEther() + EtherUtils.getEther(stored) + EtherUtils.getEther(onPedestal));
        assertTrue(player.m_8960_().m_135996_(server.m_129889_().m_136041_(new ResourceLocation("etheria", "ether_source"))).m_8193_(),
                "charging a pedestal's vessel grants the advancement to the player 3 blocks away");

        use(pos, ItemStack.f_41583_);
        assertTrue(tile.getStoredItem().m_41619_(), "an empty hand takes the vessel back");
        assertEquals(ItemRegistry.ETHER_CRYSTAL.get(), player.m_21205_().m_41720_());
        use(new BlockPos(503, 64, 1), ItemStack.f_41583_);
        // Once the vessel has been taken back, the shard is accepted and used up.
        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        int afterShard = tile.getEther();
        assertTrue(player.m_21205_().m_41619_(), "the shard is used");
        tick(300);
        // 300 ticks contain one 240-tick period but not two (480), so exactly one ether is gained.
        assertEquals(afterShard + 1, tile.getEther(), "one ether per 240 ticks");
    }

    @Test
    void controlAltarWithCollectorFillsPlayersVessels() {
        area(600, 64, 0, 4);
        BlockPos pos = new BlockPos(601, 64, 1);
        place(pos, BlockRegistry.CONTROL_ALTAR.get());
        ControlAltarTile tile = assertInstanceOf(ControlAltarTile.class, level.m_7702_(pos));
        Item collector = BlockRegistry.ETHER_COLLECTOR.get().m_5456_();

        use(pos, new ItemStack(collector, 2));
        // A second use with the same item adds nothing, because the altar keeps one of each item.
        use(pos, new ItemStack(collector));
        assertEquals(1, tile.getItems().size(), "each item once");
        // The hand is emptied and a crystal is put in slot 5, so the altar must find the vessel in
        // the inventory rather than in the hand.
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_150109_().m_6836_(5, vessel());
        ItemStack held = player.m_150109_().m_8020_(5);

        level.m_8615_(18000);
        tick(160);
        // 160 night ticks contain one 134-tick period but not two (268). So one ether exists,
        // either in the tile or already in the player's vessel.
        assertEquals(1, tile.getEther() + EtherUtils.getEther(held), "one ether per 134 night ticks");
        tick(20);
        // 20 more ticks are enough to move it into the player's vessel.
        assertEquals(1, EtherUtils.getEther(held), "the player's vessel is filled");

        clearItems(pos);
        breakBlock(pos);
        assertEquals(1, countNear(pos, collector), "the altar's items drop");
    }

    @Test
    void translatorSendsToReceiverBoundToTheSameItem() {
        // The chests sit at y 64, with the translators above them at y 65.
        area(700, 65, 0, 12);
        BlockPos sendChest = new BlockPos(701, 64, 1);
        BlockPos receiveChest = new BlockPos(711, 64, 1);
        level.m_46597_(sendChest, Blocks.f_50087_.m_49966_());
        level.m_46597_(receiveChest, Blocks.f_50087_.m_49966_());
        Item shard = ItemRegistry.ETHER_SHARD.get();
        ((Container) level.m_7702_(sendChest)).m_6836_(0, new ItemStack(shard, 20));

        BlockPos sender = sendChest.m_7494_();
        BlockPos receiver = receiveChest.m_7494_();
        place(sender, BlockRegistry.TRANSLATOR.get());
        place(receiver, BlockRegistry.TRANSLATOR.get());
        // Both translators are bound with a shard, so they share the same item.
        use(sender, new ItemStack(shard));
        use(receiver, new ItemStack(shard));
        player.m_20260_(true);
        // Using the receiver with an empty hand while sneaking switches it to RECEIVE mode.
        use(receiver, ItemStack.f_41583_);
        player.m_20260_(false);
        assertEquals(EtherTranslatorBlock.TranslatorMode.RECEIVE, level.m_8055_(receiver).m_61143_(EtherTranslatorBlock.MODE));

        tick(20);
        Container in = (Container) level.m_7702_(receiveChest);
        // 8 items per 20 ticks would make 24 after 60 ticks, but the sending chest held only 20.
        // So all 20 arrive and the sending chest ends empty.
        assertEquals(8, in.m_8020_(0).m_41613_(), "8 items per 20 ticks");
        tick(40);
        assertEquals(20, in.m_8020_(0).m_41613_());
        assertTrue(((Container) level.m_7702_(sendChest)).m_8020_(0).m_41619_());
    }

    @Test
    void translatorWithoutContainerBreaks() {
        area(800, 64, 0, 4);
        BlockPos pos = new BlockPos(801, 64, 1);
        place(pos, BlockRegistry.TRANSLATOR.get());
        clearItems(pos);
        tick(1);
        // With no chest under it, the translator is gone after one tick and drops itself as an
        // item.
        assertTrue(level.m_8055_(pos).m_60795_());
        assertEquals(1, countNear(pos, BlockRegistry.TRANSLATOR.get().m_5456_()));
    }
}
