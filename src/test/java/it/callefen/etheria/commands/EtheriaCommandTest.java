/*
 * Runs each /etheria subcommand as a typed line through the server's command dispatcher, on one
 * server that is started once for the class. The server has an operator, Dev, at permission level
 * 4 and a guest at level 0. run() clears LocalConnection's record of sent messages and the
 * player's received messages before each command, so s2c, sent and lastKey see only what that one
 * command produced. s2c encodes each recorded S2CPacket and reads back its tag and action int, in
 * the order the client reads them. The tests share the server, the players and the config files,
 * so each one either restores what it changes or compares against values read first.
 */
package it.callefen.etheria.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import it.callefen.esotera.capability.EsoteraCapability;
import it.callefen.esotera.leveling.data.SkillData;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.magic.trial.TrialStorage;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.network.packets.SyncCapabilityPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.network.LocalConnection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each /etheria subcommand typed by a player, run through the server's registered command tree. */
class EtheriaCommandTest {
    /**
     * Shared by every test; started in start() and stopped in stop().
     */
    private static MinecraftServer server;
    /** The operator who types the commands. */
    private static ServerPlayer dev;
    /** A second, non-operator player. */
    private static ServerPlayer guest;
    /**
     * The config value found at start, put back in stop() so the test run leaves the config as it
     * was.
     */
    private static boolean analytics;

    @BeforeAll
    static void start() {
        server = GameHost.startServer(0L);
        // Levels 4 and 0; the last test relies on the guest being below 2.
        dev = GameHost.logIn(server, "Dev", 4);
        guest = GameHost.logIn(server, "Guest", 0);
        // The weather test moves a player into ethera_lands; the admin turns telemetry off first.
        analytics = EtheriaConfig.COMMON.ENABLE_ANALYTICS.get();
        // Set before any test runs, so no test moves a player into ethera_lands with it on.
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(false);
    }

    @AfterAll
    static void stop() {
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(analytics);
        server.stopServer();
    }

    /** Runs the line as the player types it; clears the packet record and the player's messages first. */
    private static int run(ServerPlayer player, String line) {
        LocalConnection.clearSent();
        player.receivedMessages.clear();
        // The source carries the player's own permission level. The tests treat a result of 1 as
        // success and 0 as failure or an unknown command.
        return server.m_129892_().performPrefixedCommand(CommandSourceStack.forPlayer(player, player.permissionLevel), line);
    }

    /** The translation key of the last message the player received. */
    private static String lastKey(ServerPlayer player) {
        Component last = player.receivedMessages.get(player.receivedMessages.size() - 1);
        // Falls back to the plain text when the last message has no translation key, which is how
        // "Unknown config: nope" and "Unknown command…" are matched. It throws if the player has
        // received no messages.
        return last instanceof MutableComponent m && m.getKey() != null ? m.getKey() : last.getString();
    }

    /** The S2CPackets sent to the player since the last command, as the client reads them: {tag, action}. */
    private static List<CompoundTag> s2c(ServerPlayer player, int action) {
        return LocalConnection.sent().stream()
                .filter(p -> p.player() == player && p.message() instanceof S2CPacket)
                .map(p -> {
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                    ((S2CPacket) p.message()).encode(buf);
                    // The tag is read before the int because encode writes it first; reading them
                    // in the other order would mix up the two fields.
                    CompoundTag tag = buf.m_130260_();
                    // Packets with another action become null and are dropped below; toList keeps
                    // the order in which they were sent.
                    return buf.readInt() == action ? tag : null;
                })
                .filter(t -> t != null)
                .toList();
    }

    private static long sent(ServerPlayer player, Predicate<Object> message) {
        // Counts any recorded message that passes the predicate, not only S2CPackets, for the one
        // player given.
        return LocalConnection.sent().stream().filter(p -> p.player() == player && message.test(p.message())).count();
    }

    private static EsoteraCapability esotera(ServerPlayer player) {
        // Written out in full because the etheria CapabilityRegistry is already imported under the
        // same simple name.
        return it.callefen.esotera.registry.CapabilityRegistry.getCap(player);
    }

    private static EtheriaCapability etheria(ServerPlayer player) {
        return CapabilityRegistry.getCap(player);
    }

    @Test
    void reloadTellsEveryClientAndSyncsTheCaller() {
        assertEquals(1, run(dev, "/etheria reload"));
        // Action 201 goes once to each player, but a capability sync goes only to the player who
        // typed the command.
        assertEquals(1, s2c(dev, 201).size());
        assertEquals(1, s2c(guest, 201).size());
        assertEquals(1, sent(dev, m -> m instanceof SyncCapabilityPacket));
        assertEquals(0, sent(guest, m -> m instanceof SyncCapabilityPacket));

        // From the console (no player) nothing is reloaded, and the command still succeeds.
        LocalConnection.clearSent();
        // The console source has no player. The line has no slash, and the result is still 1 with
        // nothing sent.
        assertEquals(1, server.m_129892_().performPrefixedCommand(server.m_129893_(), "etheria reload"));
        assertTrue(LocalConnection.sent().isEmpty());
    }

    @Test
    void configConstructWritesOnlyAMissingFileAndResetOverwrites() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("etheria/trial_config.json");
        // Files.delete throws if the file is missing, so the trial config must already exist when
        // this test starts.
        Files.delete(file);
        assertEquals(1, run(dev, "/etheria config mod etheria etheria_trials construct"));
        String defaults = Files.readString(file);
        assertTrue(JsonParser.parseString(defaults).getAsJsonObject().getAsJsonObject("info").has("world"));

        Files.writeString(file, "{\"info\":{}}");
        // Without "mod etheria" the same key still resolves. construct leaves an existing file
        // alone, while reset rewrites it with text identical to the defaults written above.
        assertEquals(1, run(dev, "/etheria config etheria_trials construct"));
        assertEquals("{\"info\":{}}", Files.readString(file));
        assertEquals(1, run(dev, "/etheria config etheria_trials reset"));
        assertEquals(defaults, Files.readString(file));
        // The record was last cleared by the reset command, so this shows that reset sent nothing.
        assertTrue(LocalConnection.sent().isEmpty());
    }

    @Test
    void configApplyLoadsTheFileAndSendsItToEveryClient() throws Exception {
        // Each config gets its own value, 41, 42 and 43, so a stale value from another config
        // cannot pass the check.
        applyEdited("etheria_skills", "skill_config.json",
                info -> info.getAsJsonObject("combat").getAsJsonObject("skills").getAsJsonObject("combat:1").addProperty("reqPoints", 41),
                () -> SkillStorage.CATEGORYS.get("combat").getSkills().get("combat:1").getReqPoints(), 41);
        applyEdited("etheria_rituals", "ritual_config.json",
                info -> info.getAsJsonObject("etheria:ice_crystal").addProperty("requiredEther", 42),
                () -> RitualRegistry.getRituals().stream().filter(r -> r.getId().equals("etheria:ice_crystal"))
                        .findFirst().orElseThrow().getEtherAmount(), 42);
        applyEdited("etheria_trials", "trial_config.json",
                info -> info.getAsJsonObject("world").getAsJsonObject("trial").getAsJsonObject("skeleton").addProperty("cooldown", 43),
                () -> TrialStorage.TRIAL.get("world").getTrial().get("skeleton").getCooldown(), 43);
    }

    /** Edits the config file, applies it, checks the loaded value and the packets, then applies the original again. */
    private static void applyEdited(String key, String name, Consumer<JsonObject> edit, java.util.function.IntSupplier loaded, int value)
            throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("etheria/" + name);
        String original = Files.readString(file);
        JsonObject json = JsonParser.parseString(original).getAsJsonObject();
        edit.accept(json.getAsJsonObject("info"));
        String edited = json.toString();
        Files.writeString(file, edited);
        try {
            // Checks first that the value is not already loaded, so the equality after apply shows
            // that the apply loaded it.
            assertNotEquals(value, loaded.getAsInt());
            assertEquals(1, run(dev, "/etheria config " + key + " apply"));
            assertEquals(value, loaded.getAsInt(), key);
            // Each player gets exactly one action 111 packet, carrying the key and the exact
            // edited JSON text.
            for (ServerPlayer p : List.of(dev, guest)) {
                List<CompoundTag> sync = s2c(p, 111);
                assertEquals(1, sync.size(), key);
                assertEquals(key, sync.get(0).m_128461_("configKey"));
                assertEquals(edited, sync.get(0).m_128461_("json"));
            }
        } finally {
            // In finally, the original file is written back and applied again, so later tests see
            // the original storages even if an assertion failed; the result of that apply is not
            // checked.
            Files.writeString(file, original);
            run(dev, "/etheria config " + key + " apply");
        }
    }

    @Test
    void unknownConfigKeyFails() {
        assertEquals(0, run(dev, "/etheria config nope apply"));
        assertEquals("Unknown config: nope", lastKey(dev));
    }

    @Test
    void xpModifierShowsAndSets() {
        assertEquals(1, run(dev, "/etheria skills xp modifier Dev 2.5"));
        assertEquals("command.esotera.xp.modifier.set", lastKey(dev));
        assertEquals(2.5f, esotera(dev).getXpModifier());
        // The client data is looked up by the player's UUID and must already hold the new modifier
        // after the command.
        assertEquals(2.5f, it.callefen.esotera.capability.SyncCapabilityManager.getClientData(dev.m_20148_()).getXpModifier());

        assertEquals(1, run(dev, "/etheria skills xp modifier Dev"));
        // run cleared the messages, so index 0 is the reply to the command; its argument at index
        // 1 is the modifier.
        MutableComponent shown = (MutableComponent) dev.receivedMessages.get(0);
        assertEquals("command.esotera.xp.modifier.get", shown.getKey());
        assertEquals(2.5f, shown.getArgs()[1]);
        // Put back to 1.0 for the tests that follow.
        esotera(dev).setXpModifier(1.0f);
    }

    @Test
    void xpAddRaisesTheBranchAndUnknownBranchFails() {
        EsoteraCapability cap = esotera(guest);
        // The points are read first because other tests may already have changed the guest's
        // total; the checks are relative to this value.
        int points = cap.getSkillPoints();
        // Level 0 needs 100 XP and level 1 needs 150: 260 XP reach level 2 with 10 left over.
        assertEquals(1, run(dev, "/etheria skills xp add Guest mining 260"));
        assertEquals("command.esotera.xp.add", lastKey(dev));
        assertEquals(2, cap.getLevel("esotera:mining"));
        assertEquals(10, cap.getXp("esotera:mining"));
        // Two levels gained give two points.
        assertEquals(points + 2, cap.getSkillPoints());

        // An unknown branch returns 0 and leaves the points unchanged.
        assertEquals(0, run(dev, "/etheria skills xp add Guest nonsense 5"));
        assertEquals("command.esotera.xp.unknown_branch", lastKey(dev));
        assertEquals(points + 2, cap.getSkillPoints());
    }

    @Test
    void skillPointsAddIsFlooredAndSetStores() {
        EsoteraCapability cap = esotera(dev);
        assertEquals(1, run(dev, "/etheria skills skill_points set Dev 7"));
        assertEquals("command.esotera.skill_points.set", lastKey(dev));
        assertEquals(7, cap.getSkillPoints());
        assertEquals(1, run(dev, "/etheria skills skill_points add Dev 3"));
        assertEquals(10, cap.getSkillPoints());
        // add floors the total at 0: 10 − 25 gives 0, not −15, and the client copy shows the same
        // 0.
        assertEquals(1, run(dev, "/etheria skills skill_points add Dev -25"));
        assertEquals(0, cap.getSkillPoints());
        assertEquals(0, it.callefen.esotera.capability.SyncCapabilityManager.getClientData(dev.m_20148_()).getSkillPoints());
        // set takes no negative amount.
        assertEquals(0, run(dev, "/etheria skills skill_points set Dev -1"));
        assertEquals(0, cap.getSkillPoints());
    }

    @Test
    void resetRefundsPurchasedSkills() {
        EsoteraCapability cap = esotera(dev);
        cap.setSkillPoints(1);
        // Refunds the 4 points recorded as spent; unpriced refunds its 3 levels, and notBought is
        // not purchased, so its level stays at 5. The total is 1 + 4 + 3 = 8.
        SkillData spent = new SkillData("test:spent");
        spent.setPurchased(true);
        spent.setActive(true);
        spent.setLvl(2);
        spent.setSpent(4);
        // No recorded spend and no skill info: one point per level.
        SkillData unpriced = new SkillData("test:unpriced");
        unpriced.setPurchased(true);
        unpriced.setLvl(3);
        SkillData notBought = new SkillData("test:not_bought");
        notBought.setLvl(5);
        cap.getSkills().addAll(List.of(spent, unpriced, notBought));
        try {
            assertEquals(1, run(dev, "/etheria skills reset Dev"));
            assertEquals("command.esotera.respec", lastKey(dev));
            assertEquals(1 + 4 + 3, cap.getSkillPoints());
            for (SkillData s : List.of(spent, unpriced)) {
                assertFalse(s.isPurchased());
                assertFalse(s.isActive());
                // Purchased skills go back to level 1, inactive, with no points recorded as spent.
                assertEquals(1, s.getLvl());
                assertEquals(0, s.getSpent());
            }
            assertEquals(5, notBought.getLvl());
        } finally {
            // Removed in finally so the made-up skills never stay in Dev's capability.
            cap.getSkills().removeAll(List.of(spent, unpriced, notBought));
        }
    }

    @Test
    void enigmaAddAndRemoveUpdateTheLevelData() {
        ServerLevel level = (ServerLevel) dev.m_9236_();
        EnigmaBlocksData data = EnigmaBlocksData.get(level);
        BlockPos pos = new BlockPos(3, 70, -5);

        assertEquals(1, run(dev, "/etheria enigma add 3 70 -5 2"));
        assertEquals(2, data.getAll().get(pos));
        // The guest gets action 2353 too, with the position in the long form from m_121878_ and
        // the stage.
        CompoundTag added = s2c(guest, 2353).get(0);
        assertEquals(pos.m_121878_(), added.m_128454_("pos"));
        assertEquals(2, added.m_128451_("stage"));

        assertEquals(1, run(dev, "/etheria enigma remove 3 70 -5"));
        assertFalse(data.getAll().containsKey(pos));
        // A removal is sent as stage −1.
        assertEquals(-1, s2c(dev, 2353).get(0).m_128451_("stage"));

        Map<BlockPos, Integer> before = Map.copyOf(data.getAll());
        // Removing a position that is not stored still returns 1, leaves the data unchanged and
        // sends nothing.
        assertEquals(1, run(dev, "/etheria enigma remove 3 70 -5"));
        assertEquals(before, data.getAll());
        assertTrue(LocalConnection.sent().isEmpty());
    }

    @Test
    void korLunarLevelCapsTheTypedAmount() {
        int max = KorLunarLevels.getMaxLevel();
        assertEquals(1, run(dev, "/etheria kor-lunar lvl Dev set 3"));
        assertEquals(3, etheria(dev).getKorLunar());
        // @a reaches both players; adding 100 is capped at the maximum level.
        assertEquals(1, run(dev, "/etheria kor-lunar lvl @a add 100"));
        assertEquals(max, etheria(dev).getKorLunar());
        assertEquals(1, run(dev, "/etheria kor-lunar lvl Dev take 2"));
        assertEquals(max - 2, etheria(dev).getKorLunar());
        // take floors at 0 instead of going negative.
        assertEquals(1, run(dev, "/etheria kor-lunar lvl Dev take 100"));
        assertEquals(0, etheria(dev).getKorLunar());
        // Both players are reset because @a also changed the guest.
        etheria(dev).setKorLunar(0);
        etheria(guest).setKorLunar(0);
    }

    @Test
    void spellLevelIsClampedAndSynced() {
        // The maximum is cast to int to compare with the spell level; add 100 clamps to it and
        // take 100 clamps to 0.
        int max = (int) SpellsUtils.getMaxLvl("fireball");
        assertEquals(1, run(dev, "/etheria spells lvl fireball Dev set 3"));
        assertEquals(3, SpellsUtils.getSpell(dev, "fireball").getLevel());
        assertTrue(sent(dev, m -> m instanceof SyncCapabilityPacket) > 0);
        assertEquals(1, run(dev, "/etheria spells lvl fireball Dev add 100"));
        assertEquals(max, SpellsUtils.getSpell(dev, "fireball").getLevel());
        assertEquals(1, run(dev, "/etheria spells lvl fireball Dev take 100"));
        assertEquals(0, SpellsUtils.getSpell(dev, "fireball").getLevel());
    }

    @Test
    void elementSetLearnsAndActivates() {
        assertEquals(1, run(dev, "/etheria element Guest set cryo"));
        assertTrue(etheria(guest).getLearnedElements().contains(Element.CRYO));
        assertTrue(etheria(guest).getActiveElements().contains(Element.CRYO));
        // Exactly one capability sync goes to the target, not to the player who typed the command.
        assertEquals(1, sent(guest, m -> m instanceof SyncCapabilityPacket));
    }

    @Test
    void artifactStarsRebuildTheMainHandArtifact() {
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.BURNING_HEART.get()));
        assertEquals(1, run(dev, "/etheria artifacts Dev stars 3"));
        CompoundTag tag = dev.m_21205_().m_41783_();
        // With 3 stars the artifact gets 1 main stat and 3 stats.
        assertEquals(3, tag.m_128451_("etheria$stars"));
        assertEquals(1, tag.m_128437_("etheria$main_stats", 10).size());
        assertEquals(3, tag.m_128437_("etheria$stats", 10).size());

        // Anything else in the hand is left as it is.
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // A non-artifact in the hand still gives 1 and stays without a tag; the hand is emptied
        // afterwards for later tests.
        assertEquals(1, run(dev, "/etheria artifacts Dev stars 3"));
        assertFalse(dev.m_21205_().m_41782_());
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void weatherRainAndClearInEtheraLands() {
        // The etheria:ethera_lands level; a third player at level 0 is moved into it, and game is
        // its connection's record of sent packets.
        ServerLevel lands = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("etheria", "ethera_lands")));
        ServerPlayer wanderer = GameHost.logIn(server, "Wanderer", 0);
        wanderer.m_8999_(lands, 0.5, 100, 0.5, 0, 0);
        List<?> game = wanderer.f_8906_.sentPackets;
        try {
            for (String kind : List.of("golden", "enigma")) {
                game.clear();
                assertEquals(1, run(dev, "/etheria weather rain " + kind));
                // The rain packet is matched by its text form; its golden flag is true only for
                // "golden". Dev is outside ethera_lands and gets none.
                assertEquals(1, sent(wanderer, m -> m.toString().equals("RainTypePacket[golden=" + kind.equals("golden") + "]")));
                assertEquals(0, sent(dev, m -> m.toString().startsWith("RainTypePacket")));
                // The first packet in the wanderer's record must be the rain event from
                // ClientboundGameEventPacket.
                assertEquals(ClientboundGameEventPacket.f_132154_, ((ClientboundGameEventPacket) game.get(0)).m_132178_());
            }
            assertEquals(1, run(dev, "/etheria weather rain"));
            // Plain rain also sends one rain packet to the wanderer; its flag is not checked.
            assertEquals(1, sent(wanderer, m -> m.toString().startsWith("RainTypePacket")));

            game.clear();
            assertEquals(1, run(dev, "/etheria weather clear"));
            assertEquals(ClientboundGameEventPacket.f_132155_, ((ClientboundGameEventPacket) game.get(0)).m_132178_());
        } finally {
            // In finally, so the extra login is cleaned up even when an assertion fails.
            server.m_6846_().m_11286_(wanderer);
        }
    }

    @Test
    void belowPermissionTwoThereIsNoEtheriaCommand() {
        for (String line : List.of("/etheria reload", "/etheria skills skill_points set Guest 50", "/etheria weather clear")) {
            int points = esotera(guest).getSkillPoints();
            // For a level 0 player, each line fails as an unknown command, sends nothing and
            // leaves the guest's points unchanged.
            assertEquals(0, run(guest, line));
            assertTrue(lastKey(guest).startsWith("Unknown command"), lastKey(guest));
            assertTrue(LocalConnection.sent().isEmpty());
            assertEquals(points, esotera(guest).getSkillPoints());
        }
    }
}
