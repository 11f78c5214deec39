/*
 * Tests enigma exposure, its damage boost, locked loot containers and the Source items that undo
 * enigma, using a fresh Host per test. Locked chests come from a chunk populator that places a
 * chest with a given loot table and optional mark in one chunk. EnigmaBlocksData then reports the
 * chest's lock stage, with 0 read as unlocked. The player is then stood beside the chest and uses
 * items on it, and stages, use state and cooldowns are checked over fixed tick spans.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.entities.EnigmaRift;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EffectRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Enigma exposure, its damage boost, locked loot containers and the Source items that undo enigma. */
class EnigmaTest {
    /** A chest that world generation places in chunk (4, 0) of the overworld, above the floor's height. */
    private static final BlockPos CHEST = new BlockPos(66, 64, 2);

    private Host host;

    @BeforeEach
    void start() { host = new Host(); }

    @AfterEach
    void stop() { host.stop(); }

    private EntityCapability cap() {
        return CapabilityRegistry.getEntityCap(host.player);
    }

    /** Generates the chunk holding CHEST, whose chest carries the loot table and (when flagged) the "enigma" mark of its structure. */
    private int generateChest(String lootTable, boolean enigmaMark) {
        host.level.setChunkPopulator((level, chunk) -> {
            // Only chunk (4, 0) is touched: 66 >> 4 = 4 and 2 >> 4 = 0, so it holds CHEST at x 66,
            // z 2.
            if (chunk.m_7697_().f_45578_ != 4 || chunk.m_7697_().f_45579_ != 0) return;
            // The block under the chest is set first, then the chest, both with flag 3.
            level.m_7731_(CHEST.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(CHEST, Blocks.f_50087_.m_49966_(), 3);
            RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.m_7702_(CHEST);
            // A fixed seed of 1 ties the loot roll to the table alone.
            chest.m_59626_(new ResourceLocation(lootTable), 1L);
            if (enigmaMark) chest.getPersistentData().m_128379_("enigma", true);
        });
        // This read at CHEST comes before getStage, so the chunk and its chest exist when the
        // stage is looked up.
        host.level.m_8055_(CHEST);
        return EnigmaBlocksData.get(host.level).getStage(CHEST);
    }

    /** The player stands on stone next to the chest. */
    private void nextToChest() {
        host.level.m_46597_(CHEST.m_7495_().m_122029_(), Blocks.f_50069_.m_49966_());
        // The player stands at x 67.5, on the stone placed one block east of the chest's base.
        host.player.m_6021_(CHEST.m_123341_() + 1.5, CHEST.m_123342_(), CHEST.m_123343_() + 0.5);
    }

    @Test
    void crystalNearbyRaisesEnigmaAndGivesTheEffect() {
        host.inEthera();
        host.spawn(EntityRegistry.ENIGMA_CRYSTAL.get(), 3.5, host.y(), 0.5);
        host.tick(81);
        // 81 ticks cover four 20-tick steps, at 20, 40, 60 and 80, so enigma is 4.
        assertEquals(4, cap().getEnigma(), "one point per 20 ticks near the crystal");
        assertNotNull(host.player.m_21124_(EffectRegistry.ENIGMA.get()));
    }

    @Test
    void damageIsRaisedFromFiftyEnigma() {
        float before = host.player.m_21223_();
        cap().setEnigma(49);
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 5.0F);
        // At 49 enigma, a 5-point hit costs exactly 5.
        assertEquals(5.0F, before - host.player.m_21223_(), 1e-4);

        host.player.m_21153_(before);
        // Health and this field are reset so the second hit is measured from the same start as the
        // first.
        host.player.f_19802_ = 0;
        cap().setEnigma(50);
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 5.0F);
        // At 50 enigma, the same 5-point hit costs 6, a 20% increase.
        assertEquals(6.0F, before - host.player.m_21223_(), 1e-4);
    }

    @Test
    void superEnigmaLootIsLockedAndOnlySourceItemsMayUseIt() {
        int stage = generateChest("etheria:chests/super_enigma", false);
        assertTrue(stage == 2 || stage == 3, "super enigma chest locked at stage 2 or 3, was " + stage);
        nextToChest();

        assertEquals(InteractionResult.FAIL, host.useOn(CHEST, ItemStack.f_41583_));
        assertEquals(InteractionResult.FAIL, host.useOn(CHEST, new ItemStack(ItemRegistry.ETHER_SHARD.get())));
        assertFalse(host.player.f_8941_.m_9280_(CHEST), "a locked chest cannot be broken");
        // Only the Source resonator succeeds where the empty hand and the ether shard fail.
        assertEquals(InteractionResult.SUCCESS, host.useOn(CHEST, new ItemStack(ItemRegistry.RESONATOR_OF_SOURCE.get())));
        assertTrue(host.player.m_6117_(), "the resonator starts channelling on the chest");
    }

    @Test
    void otherLootOfOtherModsIsNotLocked() {
        assertEquals(0, generateChest("minecraft:chests/simple_dungeon", false));
    }

    @Test
    void resonatorChannelledOnALockedChestUnlocksIt() {
        int stage = generateChest("minecraft:chests/simple_dungeon", true);
        assertTrue(stage == 1 || stage == 2, "marked chest locked at stage 1 or 2, was " + stage);
        nextToChest();

        ItemStack resonator = new ItemStack(ItemRegistry.RESONATOR_OF_SOURCE.get());
        host.useOn(CHEST, resonator);
        host.tick(150);
        // After 150 ticks the stage is unchanged. After 165 it is 0, so the channel completes
        // between the two.
        assertEquals(stage, EnigmaBlocksData.get(host.level).getStage(CHEST), "still locked mid-channel");
        host.tick(15);
        assertEquals(0, EnigmaBlocksData.get(host.level).getStage(CHEST));
        assertFalse(host.player.m_6117_());
        assertTrue(host.player.m_36335_().m_41519_(resonator.m_41720_()), "cooldown after the channel");
    }

    @Test
    void resonatorChannelBreaksWhenThePlayerIsHurt() {
        int stage = generateChest("minecraft:chests/simple_dungeon", true);
        nextToChest();

        host.useOn(CHEST, new ItemStack(ItemRegistry.RESONATOR_OF_SOURCE.get()));
        // The hit comes at tick 40. Another 200 ticks runs well past the 165 a full channel takes,
        // and the stage must still be unchanged.
        host.tick(40);
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 2.0F);
        host.tick(200);
        assertEquals(stage, EnigmaBlocksData.get(host.level).getStage(CHEST));
        assertFalse(host.player.m_6117_());
    }

    @Test
    void anchorOfSourceCleansesLockedBlocksAroundIt() {
        int stage = generateChest("minecraft:chests/simple_dungeon", true);
        assertTrue(stage > 0);
        nextToChest();

        ItemStack anchor = new ItemStack(ItemRegistry.ANCHOR_OF_SOURCE.get());
        host.useOn(CHEST, anchor);
        assertTrue(anchor.m_41619_(), "the anchor item is used up");
        assertEquals(1, host.level.m_142425_(EntityRegistry.ANCHOR_OF_SOURCE.get(), host.player.m_20191_().m_82400_(4), e -> true).size());
        host.tick(400);
        // After 400 ticks the chest is still locked, and by 430 it is open.
        assertEquals(stage, EnigmaBlocksData.get(host.level).getStage(CHEST));
        host.tick(30);
        assertEquals(0, EnigmaBlocksData.get(host.level).getStage(CHEST));
    }

    @Test
    void sourceScrollHeldInUseLowersEnigma() {
        cap().setEnigma(50);
        cap().setLastEnigmaTick(host.level.m_46467_());
        host.use(new ItemStack(ItemRegistry.SCROLL_OF_SOURCE.get()));
        host.tick(91);
        // 91 ticks of use cover three 30-tick steps, so 50 falls to 47.
        assertEquals(47, cap().getEnigma(), "one point per 30 ticks of use");
    }

    @Test
    void enigmaAnchorCarriesARiftAndReleasesIt() {
        // A rift with ether 120, maximum 300 and size 2, the three values checked after release.
        EnigmaRift rift = new EnigmaRift(host.level, 120, 300, 2);
        rift.m_6034_(2.5, 64, 2.5);
        host.level.m_7967_(rift);
        ItemStack anchor = new ItemStack(ItemRegistry.ENIGMA_ANCHOR.get());
        host.player.m_21008_(InteractionHand.MAIN_HAND, anchor);

        // Interacting with the anchor in the main hand captures the rift into it.
        rift.m_6096_(host.player, InteractionHand.MAIN_HAND);
        assertTrue(rift.m_213877_(), "the captured rift leaves the world");

        BlockPos floor = new BlockPos(-3, 63, -3);
        host.useOn(floor, anchor);
        List<EnigmaRift> rifts = host.level.m_142425_(EntityRegistry.ENIGMA_RIFT.get(), host.player.m_20191_().m_82400_(10), e -> !e.m_213877_());
        assertEquals(1, rifts.size());
        EnigmaRift placed = rifts.get(0);
        assertEquals(List.of(120, 300, 2), List.of(placed.getEther(), placed.getMaxEther(), placed.getSize()));
        // The clicked block is at y 63, the block beside its face is at y 64, and three above that
        // gives 67.
        assertEquals(67.0, placed.m_20186_(), 1e-6, "three above the block beside the clicked face");
        assertFalse(anchor.m_41783_().m_128441_("RiftData"), "the anchor is emptied");
    }
}
