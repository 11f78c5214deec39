/*
 * Integration tests for the Ether Altar that start one game server, log one player in, and build
 * altar arrangements at their own coordinates so that no two tests share blocks. They act only as
 * the player would: `use` clicks, `command` runs chat commands, the game mode breaks blocks, and
 * `tick` advances the whole server. `build` assembles an arrangement and `start` triggers the
 * ritual and returns the altar's RitualManager. Each test then ticks past the ritual's length and
 * checks the outcome. Outcomes are read from the altar and pedestal stacks, thrown item entities,
 * magic XP, ether left in the distributor, advancements and the newest chat message.
 */
package it.callefen.etheria.rituals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.entities.EnigmaCrystal;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.items.base.IArtefactItem;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.tiles.SealPedestalTile;
import it.callefen.etheria.utils.EtherUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rituals at the Ether Altar, driven as the host drives them: the player's clicks, commands and the server's ticks. */
class RitualTest {
    /**
     * Static and assigned once in start, so every test works in the same world, and altars built
     * by earlier tests keep existing and ticking.
     */
    static MinecraftServer server;
    static ServerPlayer player;
    static ServerLevel level;

    /**
     * Runs once for the whole class, before any test, so the server, player and spawn floor
     * persist across all tests whatever their order.
     */
    @BeforeAll
    static void start() {
        server = GameHost.startServer(0L);
        // The name given here is the one the kor-lunar command addresses later, so the two must
        // stay equal.
        player = GameHost.logIn(server, "Ritualist", 4);
        level = server.m_129783_();
        // The player stands on a floor at spawn, away from the altars (splashes hurt within 6 blocks).
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) place(new BlockPos(x, 63, z), Blocks.f_50069_);
    }

    // ------------------------------------------------------------------ the player's actions

    /** The player's right click on a block, holding the stack in the main hand. */
    static void use(BlockPos pos, ItemStack stack) {
        // The stack goes into the main hand before the use call, so any code that reads the
        // player's hand sees the same stack that is passed in. The hit is aimed at pos on its UP
        // face.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_7179_(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    static void command(String line) {
        // The line is passed with its leading slash to performPrefixedCommand, with the player as
        // the command's source.
        server.m_129892_().performPrefixedCommand(CommandSourceStack.forPlayer(player, 4), line);
    }

    static void place(BlockPos pos, Block block) {
        // Places the block's default state directly, with no item or player involved; every block
        // the tests build goes through here.
        level.m_7731_(pos, block.m_49966_(), 3);
    }

    static void tick(int n) {
        // Each iteration is one full server tick, so every altar in the world advances, not only
        // the one under test.
        for (int i = 0; i < n; i++) server.tickServer();
    }

    static String lastMessage() {
        // Only the newest message is returned; tests pass it as the assertion's failure text, so a
        // refused start shows the altar's warning.
        List<Component> messages = player.receivedMessages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    // ------------------------------------------------------------------ inputs

    static ItemStack charged(Item item, int ether) {
        // Used for the orb or crystal given to the distributor, and for the enigma test's altar
        // item.
        ItemStack stack = new ItemStack(item);
        EtherUtils.setEther(stack, ether);
        return stack;
    }

    /** An artifact carrying ritual stats, in the layout ArtifactStatsManager reads. */
    static ItemStack artifact(float luck, float crash) {
        // Takes the first registered item that implements IArtefactItem, so the item used follows
        // registration order; only the stats tag written below matters to the tests.
        Item item = ItemRegistry.ITEMS.getEntries().stream().map(e -> e.get())
                .filter(i -> i instanceof IArtefactItem).findFirst().orElseThrow();
        ItemStack stack = new ItemStack(item);
        // Both RITUAL_LUCK and RITUAL_CRASH entries are written on every call, even when a value
        // is 0; the speed test later appends a third entry to this same list.
        ListTag stats = new ListTag();
        stats.add(stat("RITUAL_LUCK", luck));
        stats.add(stat("RITUAL_CRASH", crash));
        stack.m_41784_().m_128365_("etheria$stats", stats);
        return stack;
    }

    /**
     * Value and Base are both set to the given number, so a reader of either key gets the same
     * stat.
     */
    static CompoundTag stat(String type, float value) {
        CompoundTag stat = new CompoundTag();
        stat.m_128359_("StatType", type);
        stat.m_128350_("Value", value);
        stat.m_128350_("Base", value);
        return stat;
    }

    /**
     * An altar with a distributor holding the orb, one pedestal per ingredient (each given its item by
     * the player) and a prism holding the artifacts; the altar item is inserted last.
     */
    static EtherAltarTile build(BlockPos altar, ItemStack orb, List<ItemStack> artifacts, ItemStack altarItem, ItemStack... ingredients) {
        place(altar, BlockRegistry.ETHER_ALTAR.get());
        // The distributor sits 2 blocks along z from the altar, and the player's click puts the
        // orb into it.
        place(altar.m_7918_(0, 0, 2), BlockRegistry.ETHER_DISTRIBUTOR.get());
        use(altar.m_7918_(0, 0, 2), orb);
        if (!artifacts.isEmpty()) {
            // The prism is placed only when there are artifacts, 2 blocks along negative x; each
            // artifact goes in by its own click.
            place(altar.m_7918_(-2, 0, 0), BlockRegistry.ETHER_PRISM.get());
            for (ItemStack a : artifacts) use(altar.m_7918_(-2, 0, 0), a);
        }
        for (int i = 0; i < ingredients.length; i++) {
            // Pedestals stand 3 blocks along x, with z offsets starting at -1. For example, three
            // ingredients give z offsets -1, 0 and 1, which is why tests look up the first
            // ingredient at (3, 0, -1).
            BlockPos pedestal = altar.m_7918_(3, 0, i - 1);
            place(pedestal, BlockRegistry.ETHER_PEDESTAL.get());
            use(pedestal, ingredients[i]);
        }
        // The altar item is clicked in only after the distributor, prism and pedestals are filled.
        use(altar, altarItem);
        // The tile is read back after the last click, so the returned EtherAltarTile is the one
        // now holding the altar item.
        return (EtherAltarTile) level.m_7702_(altar);
    }

    /** The click that starts the ritual, after the altar has seen its arrangement for a tick. */
    static RitualManager start(BlockPos altar) {
        tick(1);
        use(altar, ItemStack.f_41583_);
        // The manager is fetched from the tile after the click instead of being cached, so callers
        // get whatever state the click left.
        return ((EtherAltarTile) level.m_7702_(altar)).getRitualManager();
    }

    // ------------------------------------------------------------------ rituals

    @Test
    void ritualRunsFromTheAltarClickToItsResult() {
        BlockPos altar = new BlockPos(40, 64, 40);
        // XP is read before the ritual, so the final check can expect exactly 2 more for one
        // success.
        int xp = SkillsUtils.getXp(player, Branches.MAGIC);
        // One artifact gives luck 3 and crash 0. The single feather ingredient lands on the
        // pedestal at (3, 0, -1), which is checked empty afterwards.
        EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(Items.f_151049_), new ItemStack(ItemRegistry.DRIFT_FEATHER.get()));
        RitualManager manager = start(altar);
        // lastMessage is the failure text, so a refusal prints the altar's warning.
        assertTrue(manager.isActive(), lastMessage());
        assertEquals("etheria:aero_lens", manager.getRitualId());
        // The player watches from 6 blocks away, outside the splashes, within the advancement's 7.
        place(altar.m_7918_(6, -1, 0), Blocks.f_50069_);
        player.m_6021_(46.5, 64, 40.5);

        // 510 ticks covers the ritual's 500 with 10 to spare.
        tick(510);
        // The player goes back to the spawn floor before the assertions, so later tests start with
        // the player away from the altars.
        player.m_6021_(0.5, 64, 0.5);
        assertFalse(manager.isActive());
        // The player must have completed the etheria:rituals advancement.
        assertTrue(player.m_8960_().m_135996_(server.m_129889_().m_136041_(new ResourceLocation("etheria", "rituals"))).m_8193_());
        assertSame(ItemRegistry.AERO_LENS.get(), tile.getStack().m_41720_());
        // The ingredient is used up: the pedestal holding the feather is now empty.
        assertTrue(((EtherPedestalTile) level.m_7702_(altar.m_7918_(3, 0, -1))).getItemStack().m_41619_());
        assertEquals(xp + 2, SkillsUtils.getXp(player, Branches.MAGIC));
        // The ether the ritual needed came out of the distributor's crystal.
        assertEquals(80, EtherUtils.getEther(((it.callefen.etheria.tiles.EtherDistributorTile) level.m_7702_(altar.m_7918_(0, 0, 2))).getItemStack()));
    }

    /**
     * Both refusals leave the manager inactive, but they send different warnings. One arrangement
     * matches no ritual; the other matches one but lacks the ether for it.
     */
    @Test
    void unknownArrangementOrTooLittleEtherIsRefused() {
        BlockPos unknown = new BlockPos(80, 64, 40);
        // A different altar item with the same feather and no artifacts matches no ritual.
        build(unknown, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(), new ItemStack(Items.f_41905_),
                new ItemStack(ItemRegistry.DRIFT_FEATHER.get()));
        RitualManager manager = start(unknown);
        assertFalse(manager.isActive());
        // The expected text is the translated string for the warn.recognized key, compared with
        // the newest message.
        assertEquals(Component.m_237115_("etheria.rituals.warn.recognized").getString(), lastMessage());

        BlockPos poor = new BlockPos(80, 64, 80);
        // 19 ether is one short of the 20 the first test saw drawn (100 in, 80 left).
        build(poor, charged(ItemRegistry.ETHER_CRYSTAL.get(), 19), List.of(), new ItemStack(Items.f_151049_),
                new ItemStack(ItemRegistry.DRIFT_FEATHER.get()));
        manager = start(poor);
        // The ritual is identified even though it is refused, so the id is set before the ether
        // check turns it down.
        assertEquals("etheria:aero_lens", manager.getRitualId());
        assertFalse(manager.isActive());
        assertEquals(Component.m_237115_("etheria.rituals.warn.ether").getString(), lastMessage());
        // Twenty more ticks show that a refused ritual does not start later on its own.
        tick(20);
        assertFalse(manager.isActive());
    }

    /** Luck below the ritual's chance makes the code's own success roll fail every time. */
    @Test
    void failedRollCrashesAndThrowsTheItemsOut() {
        BlockPos altar = new BlockPos(120, 64, 40);
        int xp = SkillsUtils.getXp(player, Branches.MAGIC);
        // Luck -1 from the only artifact; crash stays 0.
        EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(-1f, 0f)),
                new ItemStack(Items.f_151049_), new ItemStack(ItemRegistry.DRIFT_FEATHER.get()));
        RitualManager manager = start(altar);
        assertTrue(manager.isActive(), lastMessage());

        tick(510);
        assertFalse(manager.isActive());
        // The altar keeps the item it was given instead of changing it into the result.
        assertSame(Items.f_151049_, tile.getStack().m_41720_());
        BlockPos pedestal = altar.m_7918_(3, 0, -1);
        assertTrue(((EtherPedestalTile) level.m_7702_(pedestal)).getItemStack().m_41619_());
        // Thrown items are searched for in a box grown by 3 around the emptied pedestal.
        List<ItemEntity> thrown = level.m_45976_(ItemEntity.class, new AABB(pedestal).m_82400_(3));
        assertTrue(thrown.stream().anyMatch(e -> e.m_32055_().m_41720_() == ItemRegistry.DRIFT_FEATHER.get()), "thrown: " + thrown);
        // A failed ritual gives no magic XP.
        assertEquals(xp, SkillsUtils.getXp(player, Branches.MAGIC));
    }

    /** Breaking the prism mid-ritual takes its artifacts' bonuses away: the ritual no longer runs at their speed. */
    @Test
    void aBrokenPrismTakesItsArtifactBonusesAway() {
        BlockPos altar = new BlockPos(120, 64, 80);
        ItemStack fast = artifact(3f, 0f);
        // Appends RITUAL_SPEED 100 to the stats list that artifact() already wrote, next to the
        // luck and crash entries.
        fast.m_41783_().m_128437_("etheria$stats", 10).add(stat("RITUAL_SPEED", 100f));
        build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(fast),
                new ItemStack(Items.f_151049_), new ItemStack(ItemRegistry.DRIFT_FEATHER.get()));
        RitualManager manager = start(altar);
        assertTrue(manager.isActive(), lastMessage());
        // The ritual runs 20 ticks with the prism in place before the prism is broken.
        tick(20);

        // The player's game mode breaks the prism at (-2, 0, 0), the same break call the other
        // tests use.
        player.f_8941_.m_9280_(altar.m_7918_(-2, 0, 0));
        // Twice as fast, the ritual would end at tick 250; without the prism it runs its 500.
        tick(300);
        assertTrue(manager.isActive(), "still running at its own speed");
    }

    /** Each altar keeps its own state: one broken mid-ritual, or one still running, locks no other. */
    @Test
    void aNewAltarRunsTheRitualAfterABrokenOne() {
        BlockPos broken = new BlockPos(360, 64, 40);
        // No artifacts here, because only the start and the break matter for this altar.
        build(broken, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(), new ItemStack(Items.f_151049_), new ItemStack(Items.f_42534_));
        assertTrue(start(broken).isActive(), lastMessage());
        // The altar block is broken while its ritual is active.
        player.f_8941_.m_9280_(broken);

        BlockPos fresh = new BlockPos(360, 64, 80);
        // This altar gets the luck artifact so that its result can be checked; the third altar's
        // outcome is not checked.
        EtherAltarTile tile = build(fresh, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(Items.f_151049_), new ItemStack(Items.f_42534_));
        RitualManager manager = start(fresh);
        assertTrue(manager.isActive(), lastMessage());
        assertEquals("etheria:tide_crystal", manager.getRitualId());
        BlockPos second = new BlockPos(360, 64, 120);
        build(second, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(), new ItemStack(Items.f_151049_), new ItemStack(Items.f_42534_));
        // A third altar starts the same ritual while the second is still running.
        assertTrue(start(second).isActive(), "while another altar runs it: " + lastMessage());

        tick(510);
        // Only the second altar's result is checked after 510 ticks.
        assertSame(ItemRegistry.TIDE_CRYSTAL.get(), tile.getStack().m_41720_());
    }

    /** Breaking a pedestal mid-ritual stops the ritual: a crash that throws the other pedestals' items out. */
    @Test
    void aRemovedPedestalCrashesTheRitual() {
        BlockPos altar = new BlockPos(360, 64, 160);
        ItemStack emblem = new ItemStack(ItemRegistry.ELEMENTAL_EMBLEM.get());
        // With three ingredients the pedestals get z offsets -1, 0 and 1, so the grain sits at -1
        // and the two identical items sit at 0 and 1.
        EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(), emblem,
                new ItemStack(ItemRegistry.GRAIN_OF_SOURCE.get()), new ItemStack(Items.f_42417_), new ItemStack(Items.f_42417_));
        RitualManager manager = start(altar);
        assertTrue(manager.isActive(), lastMessage());
        tick(20);

        // The grain's pedestal is broken 20 ticks into the ritual.
        player.f_8941_.m_9280_(altar.m_7918_(3, 0, -1));
        // A single tick is enough for the ritual to notice the missing pedestal.
        tick(1);
        assertFalse(manager.isActive());
        // The crash clears the ritual id, so a later start is identified afresh.
        assertEquals("", manager.getRitualId());
        assertSame(ItemRegistry.ELEMENTAL_EMBLEM.get(), tile.getStack().m_41720_());
        // The two pedestals still standing, at z offsets 0 and 1, are emptied by the crash.
        for (int z = 0; z <= 1; z++)
            assertTrue(((EtherPedestalTile) level.m_7702_(altar.m_7918_(3, 0, z))).getItemStack().m_41619_());
        // Within 6 blocks of the altar, exactly the two identical items must be found thrown; the
        // grain's item is a different item, so it is not counted.
        List<ItemEntity> thrown = level.m_45976_(ItemEntity.class, new AABB(altar).m_82400_(6));
        assertEquals(2, thrown.stream().filter(e -> e.m_32055_().m_41720_() == Items.f_42417_).count(), "thrown: " + thrown);
    }

    /** The shard on the altar is its own: breaking the altar and picking the shard up leaves the next run's whole. */
    @Test
    void everyIceShardRitualYieldsAShard() {
        for (int i = 0; i < 2; i++) {
            // Two runs on two altars 40 blocks apart in z, at z 40 and 80.
            BlockPos altar = new BlockPos(400, 64, 40 + 40 * i);
            EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                    new ItemStack(Blocks.f_50126_), new ItemStack(Items.f_42452_));
            assertTrue(start(altar).isActive(), lastMessage());
            tick(510);
            assertSame(ItemRegistry.ICE_SHARD.get(), tile.getStack().m_41720_(), "run " + i);
            // One run yields a stack of exactly one shard.
            assertEquals(1, tile.getStack().m_41613_());
            // The altar is broken, then every item entity within 2 blocks is handed to the player
            // through m_6123_.
            player.f_8941_.m_9280_(altar);
            for (ItemEntity e : level.m_45976_(ItemEntity.class, new AABB(altar).m_82400_(2))) e.m_6123_(player);
        }
        // One shard from each of the two runs ends up in the inventory.
        assertEquals(2, player.m_150109_().m_18947_(ItemRegistry.ICE_SHARD.get()));
    }

    /** Two rituals share a result in the builtin table; each has its own id and runs at the altar. */
    @Test
    void bothAeroLensAndBothWindDustRitualsRun() {
        BlockPos lens = new BlockPos(440, 64, 40);
        EtherAltarTile lensTile = build(lens, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(Blocks.f_50058_), new ItemStack(Items.f_42692_));
        BlockPos dust = new BlockPos(440, 64, 80);
        EtherAltarTile dustTile = build(dust, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(Items.f_42403_), new ItemStack(Items.f_42401_));
        // Each arrangement is identified by its own _2 id, though the results are the same items
        // as other rituals'.
        assertEquals("etheria:aero_lens_2", start(lens).getRitualId());
        assertEquals("etheria:wind_dust_2", start(dust).getRitualId());
        // Both altars run at once, since each start is checked after the other began.
        assertTrue(lensTile.getRitualManager().isActive() && dustTile.getRitualManager().isActive(), lastMessage());

        tick(510);
        assertSame(ItemRegistry.AERO_LENS.get(), lensTile.getStack().m_41720_());
        assertSame(ItemRegistry.WIND_DUST.get(), dustTile.getStack().m_41720_());
    }

    @Test
    void emblemRitualAddsItsElementToTheEmblem() {
        BlockPos altar = new BlockPos(160, 64, 40);
        ItemStack emblem = new ItemStack(ItemRegistry.ELEMENTAL_EMBLEM.get());
        ((ElementEmblem) emblem.m_41720_()).setCurrentElement(emblem, Element.AERO);
        ElementEmblem.addElement(emblem, Element.AERO);
        // The list is copied before the emblem goes onto the altar, so the ritual's changes cannot
        // alter the expected value.
        List<Element> before = List.copyOf(((ElementEmblem) emblem.m_41720_()).getUnlockedElements(emblem));
        EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)), emblem,
                new ItemStack(ItemRegistry.GRAIN_OF_SOURCE.get()), new ItemStack(Items.f_42417_), new ItemStack(Items.f_42417_));
        RitualManager manager = start(altar);
        assertTrue(manager.isActive(), lastMessage());
        // This id has no namespace, unlike the others asserted here.
        assertEquals("enigma_emblem", manager.getRitualId());

        tick(510);
        ItemStack result = tile.getStack();
        assertSame(ItemRegistry.ELEMENTAL_EMBLEM.get(), result.m_41720_());
        // The expected list is the old elements with ENIGMA appended at the end, so the order of
        // the list is checked as well as its contents.
        List<Element> elements = new ArrayList<>(before);
        elements.add(Element.ENIGMA);
        assertEquals(elements, ((ElementEmblem) result.m_41720_()).getUnlockedElements(result));
    }

    /**
     * An enigma ritual needs an Enigma Crystal above the altar; four artifacts cancel its crash chance
     * (40% + 4 x -10%), so it runs its 3500 ticks to the end.
     */
    @Test
    void enigmaRitualMarksItsResultEnigma() {
        BlockPos altar = new BlockPos(200, 64, 40);
        // The distributor holds an orb with 800 ether. Four artifacts each give crash -10, and one
        // also gives luck 3. The altar item is a crystal holding 10 ether.
        EtherAltarTile tile = build(altar, charged(ItemRegistry.ETHER_ORB.get(), 800),
                List.of(artifact(3f, -10f), artifact(0f, -10f), artifact(0f, -10f), artifact(0f, -10f)),
                charged(ItemRegistry.ETHER_CRYSTAL.get(), 10));
        RitualManager manager = start(altar);
        assertEquals("etheria:enigma_orb", manager.getRitualId());
        // Without the crystal the ritual is identified but refused.
        assertFalse(manager.isActive(), "no crystal, no start");

        EnigmaCrystal crystal = new EnigmaCrystal(EntityRegistry.ENIGMA_CRYSTAL.get(), level);
        // The Enigma Crystal entity is centred 4 blocks above the altar, then added to the level.
        crystal.m_6034_(altar.m_123341_() + 0.5, altar.m_123342_() + 4, altar.m_123343_() + 0.5);
        level.m_7967_(crystal);
        // A second start click, on the same arrangement, now succeeds.
        manager = start(altar);
        assertTrue(manager.isActive(), lastMessage());

        // 3510 ticks covers the ritual's 3500.
        tick(3510);
        assertFalse(manager.isActive());
        assertSame(ItemRegistry.ENIGMA_ORB.get(), tile.getStack().m_41720_());
        assertTrue(EnigmaUtils.isEnigma(tile.getStack()));
    }

    /** KOR_LUNAR and PORTAL rituals exist only as ritual_config.json entries, read by the config apply command. */
    @Test
    void configRitualsRaiseKorLunarAndOpenThePortal() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("etheria/ritual_config.json");
        // The file's text is kept, so it can be written back unchanged afterwards.
        String original = Files.readString(file);
        JsonObject json = JsonParser.parseString(original).getAsJsonObject();
        JsonObject info = json.getAsJsonObject("info");
        // Entries go under the "info" object, keyed by their own id; entry() builds both with the
        // same fields.
        info.add("awakening_of_ether", entry("awakening_of_ether", "KOR_LUNAR", "etheria:ether_core", "minecraft:flint"));
        info.add("lands_portal", entry("lands_portal", "PORTAL", "etheria:ether_core", "minecraft:obsidian"));
        // The apply command reads the file from disk, so the edited JSON must be written before it
        // runs.
        Files.writeString(file, json.toString());
        try {
            command("/etheria config etheria_rituals apply");
        } finally {
            Files.writeString(file, original);
        }
        // Runs as the player and targets the "Ritualist" name from logIn, setting the level to 5.
        command("/etheria kor-lunar lvl Ritualist set 5");
        assertEquals(5, CapabilityRegistry.getCap(player).getKorLunar());

        BlockPos lunarAltar = new BlockPos(240, 64, 40);
        build(lunarAltar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(ItemRegistry.ETHER_CORE.get()), new ItemStack(Items.f_41912_));
        BlockPos portalAltar = new BlockPos(240, 64, 80);
        build(portalAltar, charged(ItemRegistry.ETHER_CRYSTAL.get(), 100), List.of(artifact(3f, 0f)),
                new ItemStack(ItemRegistry.ETHER_CORE.get()), new ItemStack(Items.f_41904_));
        // Both config rituals start, each from ETHER_CORE on the altar and its single ingredient.
        assertTrue(start(lunarAltar).isActive(), lastMessage());
        assertTrue(start(portalAltar).isActive(), lastMessage());

        tick(510);
        // One KOR_LUNAR ritual raises the level by one, from 5 to 6.
        assertEquals(6, CapabilityRegistry.getCap(player).getKorLunar());
        // Exactly one LandsPortal must appear within 16 blocks of the portal altar.
        List<LandsPortal> portals = level.m_45976_(LandsPortal.class, new AABB(portalAltar).m_82400_(16));
        assertEquals(1, portals.size());
    }

    static JsonObject entry(String id, String result, String main, String ingredient) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        // 20 ether, the same amount the builtin aero lens drew from the crystal in the first test.
        e.addProperty("requiredEther", 20);
        // mainIngredient is a JSON string holding an object's text, not a nested JSON object.
        e.addProperty("mainIngredient", "{\"item\":\"" + main + "\"}");
        // The ingredients object maps a single key "a" to its item, written as object text in the
        // same way as mainIngredient.
        JsonObject ingredients = new JsonObject();
        ingredients.addProperty("a", "{\"item\":\"" + ingredient + "\"}");
        e.add("ingredients", ingredients);
        e.addProperty("ritualDifficulty", "EASY");
        e.addProperty("result", result);
        return e;
    }

    /** A CRYO altar sealed by its structure: a Fire Seal on a nearby Cryo Seal Pedestal unblocks it. */
    @Test
    void sealedCryoAltarUnblocksWithTheFireSeal() {
        BlockPos altar = new BlockPos(280, 64, 40);
        place(altar, BlockRegistry.ETHER_ALTAR.get());
        EtherAltarTile tile = (EtherAltarTile) level.m_7702_(altar);
        // The test takes the tile's saved tag, marks its ritualManager as blocked with element
        // CRYO, and loads the tag back. This makes a sealed altar without generating the
        // structure.
        CompoundTag saved = tile.m_5995_();
        saved.m_128469_("ritualManager").m_128379_("isBlocked", true);
        saved.m_128469_("ritualManager").m_128359_("altarElement", "CRYO");
        tile.m_142466_(saved);
        BlockPos seal = altar.m_7918_(5, 0, 0);
        // The Cryo Seal Pedestal stands 5 blocks along x from the altar.
        place(seal, BlockRegistry.CRYO_SEAL_PEDESTAL.get());

        tick(20);
        use(altar, new ItemStack(Items.f_151049_));
        // While blocked, a click leaves the altar stack empty.
        assertTrue(tile.getStack().m_41619_(), "a blocked altar takes nothing");
        assertTrue(tile.getRitualManager().isBlocked());

        // The Fire Seal is put on the seal pedestal by a player click.
        use(seal, new ItemStack(ItemRegistry.FIRE_SEAL.get()));
        // After 520 ticks the altar must be unblocked and the seal pedestal emptied, so the seal
        // was used up.
        tick(520);
        assertFalse(tile.getRitualManager().isBlocked());
        assertTrue(((SealPedestalTile) level.m_7702_(seal)).getItemStack().m_41619_());
    }

    @Test
    void breakingAGeneratedPedestalBreaksTheStructure() {
        BlockPos altar = new BlockPos(320, 64, 40);
        place(altar, BlockRegistry.ETHER_ALTAR.get());
        // Two pedestals: the plain one 2 blocks along positive x, the generated one 2 blocks along
        // negative x.
        BlockPos plain = altar.m_7918_(2, 0, 0);
        BlockPos generated = altar.m_7918_(-2, 0, 0);
        place(plain, BlockRegistry.ETHER_PEDESTAL.get());
        place(generated, BlockRegistry.ETHER_PEDESTAL.get());

        player.f_8941_.m_9280_(plain);
        // After the plain pedestal breaks, the altar block is still there.
        assertSame(BlockRegistry.ETHER_ALTAR.get(), level.m_8055_(altar).m_60734_(), "a player's own pedestal breaks alone");

        // The pedestal as a generated structure saves it.
        EtherPedestalTile tile = (EtherPedestalTile) level.m_7702_(generated);
        // isGenerated is set through the tile's saved tag and loaded back, in the same way as the
        // sealed altar.
        CompoundTag saved = tile.m_5995_();
        saved.m_128379_("isGenerated", true);
        tile.m_142466_(saved);
        player.f_8941_.m_9280_(generated);
        // Breaking the generated pedestal removes the altar as well as the pedestal itself.
        assertTrue(level.m_8055_(altar).m_60795_());
        assertTrue(level.m_8055_(generated).m_60795_());
    }
}
