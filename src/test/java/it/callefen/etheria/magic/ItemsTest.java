/*
 * Exercises item and event behaviour against a live server, each test building a fresh Host
 * beforehand and stopping it afterwards, so no world, player or capability state carries from one
 * test to the next. Tests act through the Host's use and useOn helpers or post events straight to
 * the Forge event bus, then check the player's capability, inventory, position and advancements.
 * Ether for the mirror comes from a crystal put in inventory slot 8, and the same stack is read
 * back to see what was spent. The book config is global, so tests that change it set it back to
 * true in a finally block.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.magemicon.data.StarData;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.EtherUtils;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ether mirror, seer's notes, tangled echoes, the emblem, the anvil seal, the solar lotus, the first-join book and old ids. */
class ItemsTest {
    private Host host;

    @BeforeEach
    void start() { host = new Host(); }

    @AfterEach
    void stop() { host.stop(); }

    private EtheriaCapability cap() {
        return CapabilityRegistry.getCap(host.player);
    }

    /**
     * Returns the very stack placed in slot 8, so reading its ether after a teleport shows exactly
     * what the mirror drew from the player's inventory.
     */
    private ItemStack etherCrystal(int ether) {
        ItemStack crystal = new ItemStack(ItemRegistry.ETHER_CRYSTAL.get());
        EtherUtils.setEther(crystal, ether);
        host.player.m_150109_().m_6836_(8, crystal);
        return crystal;
    }

    @Test
    void etherMirrorSavesAPointAndTeleportsBackForAHundredEther() {
        // With 180 ether, one teleport at 100 leaves the 80 asserted at the end, while a second
        // would not be affordable.
        ItemStack crystal = etherCrystal(180);
        ItemStack mirror = new ItemStack(ItemRegistry.ETHER_MIRROR.get());
        // The first use, made between the calls with true and false, is the one that records the
        // point, here the spawn spot at 0.5, 64, 0.5 that the final position asserts expect.
        host.player.m_20260_(true);
        host.use(mirror);
        host.player.m_20260_(false);
        // Moving the player away from the saved point makes the return trip measurable.
        host.player.m_6021_(6.5, 64, 6.5);

        // A use made after the false call starts a charge rather than saving a new point.
        host.use(mirror);
        assertTrue(host.player.m_6117_(), "the mirror charges");
        // Forty ticks are enough here for the charge to finish and the teleport to take place.
        host.tick(40);

        assertEquals(0.5, host.player.m_20185_(), 1e-6);
        assertEquals(64.0, host.player.m_20186_(), 1e-6);
        assertEquals(0.5, host.player.m_20189_(), 1e-6);
        // 180 minus the 100 paid for the trip leaves 80.
        assertEquals(80, EtherUtils.getEther(crystal));
        assertTrue(host.player.m_36335_().m_41519_(mirror.m_41720_()));
    }

    @Test
    void etherMirrorTakesThePlayerBackToTheOverworldOnlyWithTheEtherAtTheEnd() {
        ItemStack crystal = etherCrystal(180);
        ItemStack mirror = new ItemStack(ItemRegistry.ETHER_MIRROR.get());
        host.player.m_20260_(true);
        host.use(mirror);
        host.player.m_20260_(false);
        // The point is saved in the overworld before the move, so the later return must cross back
        // between levels.
        host.inEthera();

        host.use(mirror);
        // Draining the crystal to 60 after the charge has started shows the ether is checked when
        // the charge ends: 60 is under 100, so nothing is spent and the player stays at y 200 in
        // ethera.
        EtherUtils.setEther(crystal, 60);
        host.tick(40);
        assertSame(host.level, host.player.m_9236_(), "no teleport once the vessel is drained");
        assertEquals(200.0, host.y(), 1e-6);
        assertEquals(60, EtherUtils.getEther(crystal));

        // Refilled to 180, the next charge succeeds, returns the player to the overworld point and
        // again leaves 80.
        EtherUtils.setEther(crystal, 180);
        host.use(mirror);
        host.tick(40);
        assertEquals(Level.f_46428_, host.player.m_9236_().m_46472_());
        assertEquals(0.5, host.player.m_20185_(), 1e-6);
        assertEquals(64.0, host.player.m_20186_(), 1e-6);
        assertEquals(0.5, host.player.m_20189_(), 1e-6);
        assertEquals(80, EtherUtils.getEther(crystal));
    }

    @Test
    void etherMirrorWithTooLittleEtherDoesNotCharge() {
        // 60 is below the 100 a trip costs, so the use must not even start a charge.
        etherCrystal(60);
        host.use(new ItemStack(ItemRegistry.ETHER_MIRROR.get()));
        assertFalse(host.player.m_6117_());
    }

    @Test
    void etherMirrorSavesNoPointOutsideTheOverworld() {
        host.inEthera();
        ItemStack mirror = new ItemStack(ItemRegistry.ETHER_MIRROR.get());
        host.player.m_20260_(true);
        host.use(mirror);
        // The assertion fails only when the mirror holds an etheria$tp_x value, whether the stack
        // has no tag at all or a tag without that key.
        assertFalse(mirror.m_41782_() && mirror.m_41783_().m_128441_("etheria$tp_x"));
    }

    /** Stars whose unlock needs seer's notes, with the amount each needs. */
    private static List<StarInfo> seersStars() {
        // Keeps every star with at least one SEERS_NOTES condition, in the order getInfoStars
        // returns them; the seer's note tests depend on this list holding at least one star.
        return StarUtils.getInfoStars().stream().filter(s -> s.getConditions().stream().anyMatch(c -> c.getType() == ConditionType.SEERS_NOTES)).toList();
    }

    private static ConditionInfo notes(StarInfo star) {
        // Takes the first SEERS_NOTES condition; orElseThrow would fail the test for a star
        // without one, which seersStars never passes in.
        return star.getConditions().stream().filter(c -> c.getType() == ConditionType.SEERS_NOTES).findFirst().orElseThrow();
    }

    @Test
    void seersNoteAddsANoteAndTheLastNeededOneMeetsTheStarsCondition() {
        host.tick(1);
        List<StarInfo> stars = seersStars();
        assertFalse(stars.isEmpty());
        StarInfo open = stars.get(0);
        // Every seer's star but the first is set to its full amount, so the first is the only one
        // still short, by exactly one; with an amount of 3 it holds 2 and the single note brings
        // it to 3.
        for (StarInfo star : stars) cap().getSeersNote().put(star.getId(), star == open ? notes(star).getAmount() - 1 : notes(star).getAmount());
        ItemStack note = new ItemStack(ItemRegistry.SEERS_NOTE.get());

        host.use(note);

        // A note that found a star to advance is consumed, leaving the stack empty.
        assertTrue(note.m_41619_(), "the note is used up");
        assertEquals(notes(open).getAmount(), cap().getSeersNote().get(open.getId()));
        StarData data = cap().getStars().stream().filter(s -> open.getId().equals(s.getId())).findFirst().orElseThrow();
        // Reaching the amount must also record the condition's id in that star's data, not just
        // bump the counter.
        assertTrue(data.getConditions().contains(notes(open).getId()), "the star's condition is met");
    }

    @Test
    void seersNoteIsKeptWhenNoStarNeedsNotes() {
        host.tick(1);
        // With every seer's star already at its full amount, the note has nowhere to go.
        for (StarInfo star : seersStars()) cap().getSeersNote().put(star.getId(), notes(star).getAmount());
        ItemStack note = new ItemStack(ItemRegistry.SEERS_NOTE.get());
        host.use(note);
        // The count staying at 1 shows an unused note is handed back unconsumed.
        assertEquals(1, note.m_41613_());
    }

    @Test
    void tangledEchoesGoIntoTheCapabilityAndLeaveTheInventory() {
        // Clearing the connection's log first means the packet check sees only what this tick
        // sent.
        LocalConnection.clearSent();
        ItemStack echoes = new ItemStack(ItemRegistry.TANGLED_ECHO.get(), 5);
        host.player.m_150109_().m_6836_(3, echoes);
        // One server tick is enough for the five echoes in slot 3 to be absorbed.
        host.tick(1);
        assertEquals(5, cap().getTangledEcho());
        assertTrue(host.player.m_150109_().m_8020_(3).m_41619_());
        // Besides moving the count, the absorb must send this player at least one S2CPacket.
        assertTrue(LocalConnection.sent().stream().anyMatch(p -> p.message() instanceof S2CPacket && p.player() == host.player));
    }

    @Test
    void emblemCyclesItsUnlockedElements() {
        ElementEmblem item = (ElementEmblem) ItemRegistry.ELEMENTAL_EMBLEM.get();
        ItemStack emblem = new ItemStack(item);
        // A fresh emblem already reads ETHER, as the next test shows, so adding two more elements
        // gives the three unlocked ones asserted below.
        ElementEmblem.addElement(emblem, Element.PYRO);
        ElementEmblem.addElement(emblem, Element.CRYO);
        host.player.m_20260_(true);
        List<Element> unlocked = item.getUnlockedElements(emblem);
        assertEquals(3, unlocked.size());

        Element first = item.getElement(emblem);
        for (int i = 1; i <= 3; i++) {
            host.use(emblem);
            // Each use steps one place along the unlocked list and wraps: if first sits at index
            // 0, the three uses give indexes 1, 2 and then 0.
            assertEquals(unlocked.get((unlocked.indexOf(first) + i) % 3), item.getElement(emblem));
        }
        assertEquals(first, item.getElement(emblem), "back to the first after a full cycle");
    }

    @Test
    void emblemWithOneElementDoesNotSwitch() {
        ElementEmblem item = (ElementEmblem) ItemRegistry.ELEMENTAL_EMBLEM.get();
        ItemStack emblem = new ItemStack(item);
        host.player.m_20260_(true);
        host.use(emblem);
        // With only the starting element unlocked, a use leaves ETHER in place.
        assertEquals(Element.ETHER, item.getElement(emblem));
    }

    private AnvilUpdateEvent anvil(ItemStack left) {
        // Builds an anvil update with the given stack on the left, the seal on the right, an empty
        // name and zero cost; posting runs the listeners at once, so the output can be read
        // straight after.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, new ItemStack(ItemRegistry.SEAL_OF_CREATION.get()), "", 0, host.player);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void anvilSealMakesAToolUnbreakableAndParadoxical() {
        AnvilUpdateEvent event = anvil(new ItemStack(Items.f_42385_));
        ItemStack out = event.getOutput();
        // The sealed output carries both an Unbreakable flag and a PARADOXICAL element tag.
        assertTrue(out.m_41783_().m_128471_("Unbreakable"));
        assertEquals("PARADOXICAL", out.m_41783_().m_128461_("etheria$element"));
        assertFalse(out.m_41763_(), "no longer damageable");
        // Sealing costs 30 levels and consumes exactly one seal.
        assertEquals(30, event.getCost());
        assertEquals(1, event.getMaterialCost());

        // Feeding the sealed output back in yields no output, so a tool cannot be sealed twice.
        assertTrue(anvil(out).getOutput().m_41619_(), "a sealed tool is not sealed again");
        assertTrue(anvil(new ItemStack(Items.f_42383_)).getOutput().m_41619_(), "weapons are not sealed");
    }

    @Test
    void solarLotusIsPlacedOnTheWaterLookedAtAndGrowsWithBoneMeal() {
        // The water replaces one block of the stone floor at y 63, two blocks ahead of the spawn
        // spot.
        BlockPos water = new BlockPos(0, 63, 2);
        host.level.m_46597_(water, Blocks.f_49990_.m_49966_());
        host.player.m_146926_(39F);
        host.use(new ItemStack(ItemRegistry.SOLAR_LOTUS.get()));
        BlockPos lotus = water.m_7494_();
        assertSame(BlockRegistry.SOLAR_LOTUS.get(), host.level.m_8055_(lotus).m_60734_(), "placed on the water two blocks ahead");

        host.level.f_46441_.m_188584_(3L);
        ItemStack boneMeal = new ItemStack(Items.f_42499_, 10);
        // All ten uses share one stack of ten bone meal aimed at the lotus's top face.
        for (int i = 0; i < 10; i++) host.useOn(lotus, boneMeal);
        // Adds up the stack sizes of lotus item entities within one block around the lotus,
        // counting what the bone meal grew.
        int grown = host.level.m_45976_(ItemEntity.class, new AABB(lotus).m_82400_(1)).stream()
                .filter(e -> e.m_32055_().m_150930_(ItemRegistry.SOLAR_LOTUS.get())).mapToInt(e -> e.m_32055_().m_41613_()).sum();
        // Strictly between 0 and 10 means some of the ten uses produced a lotus and some did not.
        assertTrue(grown > 0 && grown < 10, "some of the ten bone meals grow a lotus: " + grown);
        assertSame(BlockRegistry.SOLAR_LOTUS.get(), host.level.m_8055_(lotus).m_60734_(), "the lotus itself stays");
    }

    private static long books(ServerPlayer player) {
        // Counts the magemicon block's item in the player's inventory.
        return player.m_150109_().m_18947_(BlockRegistry.MAGEMICON.get());
    }

    @Test
    void aNewPlayerGetsTheBookOnce() {
        // The newcomer logs in at permission level 0, unlike the Host's own player.
        ServerPlayer newcomer = GameHost.logIn(host.server, "Newcomer", 0);
        assertEquals(1, books(newcomer));
        Advancement magemicon = host.server.m_129889_().m_136041_(new ResourceLocation("etheria", "magemicon"));
        assertTrue(newcomer.m_8960_().m_135996_(magemicon).m_8193_());

        // Removing the player and placing it again acts as a rejoin; a count still at 1 shows the
        // one-time gift is remembered.
        host.server.m_6846_().m_11286_(newcomer);
        host.server.m_6846_().placeNewPlayer(newcomer);
        assertEquals(1, books(newcomer), "a returning player gets no second book");
    }

    @Test
    void noBookWhenTheConfigSaysNo() {
        // The config value is shared by every test and server, so it is restored in finally even
        // if the assertion fails.
        EtheriaConfig.COMMON.giveBookOnStart.set(false);
        try {
            assertEquals(0, books(GameHost.logIn(host.server, "Newcomer", 0)));
        } finally {
            EtheriaConfig.COMMON.giveBookOnStart.set(true);
        }
    }

    @Test
    void oldIdsAreRemapped() {
        ResourceLocation essence = new ResourceLocation("etheria", "essence_fire");
        ResourceLocation sender = new ResourceLocation("etheria", "sender");
        ResourceLocation receiver = new ResourceLocation("etheria", "ether_receiver");
        // Covers two item ids, one block id and one block-entity id, then a second item entry; the
        // item mappings read back below are expected in the order they were added: essence_fire,
        // sender, essence_ether.
        MissingMappingsEvent event = new MissingMappingsEvent()
                .addMissing(Registries.f_256913_, List.of(essence, sender))
                .addMissing(Registries.f_256747_, List.of(receiver))
                .addMissing(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, List.of(sender))
                .addMissing(Registries.f_256913_, List.of(new ResourceLocation("etheria", "essence_ether")));
        MinecraftForge.EVENT_BUS.post(event);

        // Only mappings in the etheria namespace are returned.
        List<MissingMappingsEvent.Mapping<Item>> items = event.getMappings(Registries.f_256913_, "etheria");
        assertEquals(ItemRegistry.ESSENCE_ETHER.get(), items.get(0).getTarget());
        assertEquals(BlockRegistry.TRANSLATOR.get().m_5456_(), items.get(1).getTarget());
        // essence_ether gets no target, so only the old ids are redirected.
        assertNull(items.get(2).getTarget(), "essence_ether itself is not remapped");
        List<MissingMappingsEvent.Mapping<Block>> blocks = event.getMappings(Registries.f_256747_, "etheria");
        assertEquals(BlockRegistry.TRANSLATOR.get(), blocks.get(0).getTarget());
        List<MissingMappingsEvent.Mapping<BlockEntityType<?>>> tiles = event.getMappings(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, "etheria");
        assertEquals(TileRegistry.TRANSLATOR.get(), tiles.get(0).getTarget());
    }
}
