/*
 * Tests blocks through the steps a player takes, in TileWorld's shared world, which is started
 * once before all tests. Each test builds in its own area along z, from 100 to 140. It calls use
 * or breakBlock on its blocks, then reads block states, tile fields or dropped items. Item counts
 * are taken after clearItems, so they include only what that break dropped.
 */
package it.callefen.etheria.tiles;

import static it.callefen.etheria.tiles.TileWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.blocks.BraizerBlock;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Beam emitter, ice source, brazier, the ores and the Kor Lunar tree, through the player's use and break. */
class BlocksTest {
    @BeforeAll
    static void boot() {
        start();
    }

    @Test
    void beamEmitterUseRotatesIt() {
        area(0, 64, 100, 4);
        BlockPos pos = new BlockPos(1, 64, 101);
        place(pos, BlockRegistry.BEAM_EMITTER.get());
        BeamEmitterTile tile = assertInstanceOf(BeamEmitterTile.class, level.m_7702_(pos));
        assertEquals(Direction.NORTH, tile.getDirection());
        // An empty-hand use turns the emitter one step, from NORTH to EAST. Three more uses
        // complete the cycle of four.
        use(pos, ItemStack.f_41583_);
        assertEquals(Direction.EAST, tile.getDirection());
        for (int i = 0; i < 3; i++) use(pos, ItemStack.f_41583_);
        assertEquals(Direction.NORTH, tile.getDirection(), "four turns come back");
    }

    @Test
    void iceSourceThawsWithAThawingItem() {
        area(0, 64, 110, 4);
        BlockPos pos = new BlockPos(1, 64, 111);
        place(pos, BlockRegistry.ICE_SOURCE.get());
        IceSourceTile tile = assertInstanceOf(IceSourceTile.class, level.m_7702_(pos));
        // An ether shard is not a thawing item, so thawing stays at 0.
        use(pos, new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        assertEquals(0, tile.getThawing());
        use(pos, new ItemStack(ItemRegistry.THAWING_CRYSTAL.get(), 2));
        // One crystal sets thawing to 700, and only one of the two held crystals is used.
        assertEquals(700, tile.getThawing());
        assertEquals(1, player.m_21205_().m_41613_(), "one crystal is used");
        tick(100);
        // 700 minus one per tick over 100 ticks gives 600.
        assertEquals(600, tile.getThawing(), "thawing counts down each tick");
    }

    @Test
    void brazierIsLitBurnsPlayersAndIgnitesItems() {
        area(0, 64, 120, 4);
        BlockPos pos = new BlockPos(1, 64, 121);
        place(pos, BlockRegistry.BRAZIER.get());
        // An empty hand does not light an unlit brazier.
        use(pos, ItemStack.f_41583_);
        assertFalse(level.m_8055_(pos).m_61143_(BraizerBlock.ACTIVE));
        use(pos, new ItemStack(Items.f_42409_));
        assertTrue(level.m_8055_(pos).m_61143_(BraizerBlock.ACTIVE), "flint and steel lights it");
        assertEquals(1, player.m_21205_().m_41773_(), "the flint and steel wears");

        ItemEntity dropped = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                new ItemStack(ItemRegistry.ETHER_SHARD.get()));
        dropped.m_20334_(0, 0, 0);
        level.m_7967_(dropped);
        // The player is moved off the brazier, so only the dropped item is on it while the ticks
        // run.
        player.m_6034_(3.5, 64, 123.5);
        tick(25);
        assertTrue(dropped.m_20094_() > 0, "an item lying on the lit brazier catches fire");

        float health = player.m_21223_();
        // Standing centred on top of the block puts the player on the lit brazier.
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        tick(2);
        assertTrue(player.m_21223_() < health, "a player on it is hurt");
        assertTrue(player.m_20094_() > 0, "and set on fire");
        // The player is moved away again before the brazier is put out.
        player.m_6034_(3.5, 64, 123.5);
        player.m_7311_(0);
        player.m_21153_(player.m_21233_());

        use(pos, ItemStack.f_41583_);
        assertFalse(level.m_8055_(pos).m_61143_(BraizerBlock.ACTIVE), "an empty hand puts it out");
        // The first 25 ticks pass with the brazier unlit. The item's burning is then reset to
        // zero, so the next 25 ticks show whether anything sets it alight again.
        tick(25);
        dropped.m_7311_(0);
        tick(25);
        assertEquals(0, dropped.m_20094_(), "an unlit brazier ignites nothing");
    }

    @Test
    void oresDropTheirShardsToAPlayer() {
        area(0, 64, 130, 4);
        BlockPos ether = new BlockPos(1, 64, 131);
        BlockPos source = new BlockPos(3, 64, 131);
        level.m_46597_(ether, BlockRegistry.ETHER_ORE.get().m_49966_());
        level.m_46597_(source, BlockRegistry.SOURCE_ORE.get().m_49966_());
        clearItems(ether);
        breakBlock(ether);
        int shards = countNear(ether, ItemRegistry.ETHER_SHARD.get());
        // A range is asserted because the ore's drop count varies between one and two shards.
        assertTrue(shards >= 1 && shards <= 2, "ether ore drops one or two ether shards, once: " + shards);
        clearItems(source);
        breakBlock(source);
        assertEquals(1, countNear(source, ItemRegistry.GRAIN_OF_SOURCE.get()), "source ore drops one grain of source without fortune");
    }

    @Test
    void korLunarGivesItsTreeAndThePlacedTreeDropsItself() {
        area(0, 64, 140, 4);
        BlockPos korLunar = new BlockPos(1, 64, 141);
        level.m_46597_(korLunar, BlockRegistry.KOR_LUNAR.get().m_49966_());
        clearItems(korLunar);
        breakBlock(korLunar);
        // Breaking kor lunar drops the tree's block item, not kor lunar itself.
        assertEquals(1, countNear(korLunar, BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()));

        // The block below is set first to give the tree ground to stand on. place must then return
        // the tree block's state.
        level.m_46597_(korLunar.m_7495_(), Blocks.f_50440_.m_49966_());
        assertTrue(place(korLunar, BlockRegistry.KOR_LUNAR_TREE.get()).m_60713_(BlockRegistry.KOR_LUNAR_TREE.get()));
        clearItems(korLunar);
        breakBlock(korLunar);
        assertEquals(1, countNear(korLunar, BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()), "its loot table drops it");
    }
}
