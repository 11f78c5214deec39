/*
 * Checks that packets the server sends are handled by the client's code, each test on a fresh
 * JoinedClient built in join and shut down in stop. Server-to-client messages are S2CPacket
 * objects that pair a CompoundTag with a numeric id. They go to the joined player through s2c or
 * through the packet classes directly. Assertions then read client-side state such as static
 * stores, the client player, tiles in c.level, toasts and the particle engine, with no tick after
 * the send, so they expect the handling to be done by then. s2cTag re-encodes packets recorded by
 * LocalConnection to pick them out by id, and static stores filled here are not cleared by this
 * class.
 */
package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.gui.SpellsHud;
import it.callefen.etheria.client.particles.DamageTextParticle;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.rituals.utils.RitualUtils;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.utils.SpellManager;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.magic.trial.TrialStorage;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.network.packets.SyncEnigmaBlocksPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.KeybindsRegistry;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.utils.EtheriaParticles;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.LocalConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client dist: packets the server sends reach the client's code and change what it keeps. */
class ClientPacketsTest {
    /**
     * Replaced in join before every test, while the stores it reaches through static classes
     * outlive it.
     */
    private JoinedClient c;

    @BeforeEach
    void join() {
        c = new JoinedClient();
    }

    @AfterEach
    void stop() {
        // JUnit makes a new instance per test by default, so c is still null when the JoinedClient
        // constructor aborted the test with its client-dist assumption, and the check skips stop
        // then.
        if (c != null) c.stop();
    }

    /**
     * Wraps the tag and id into one S2CPacket addressed to the joined player's server-side entity.
     */
    private void s2c(CompoundTag tag, int id) {
        Networking.sendToClient(c.serverPlayer, new S2CPacket(tag, id));
    }

    /** The particles live after the particle engine's next tick (new ones join then). */
    private int particles() {
        // Each call ticks the engine once before counting, and the count includes every particle
        // still alive from earlier, so tests compare against a count taken the same way; calling
        // it again, as the failure messages do, ticks the engine again.
        c.mc.f_91061_.m_107388_();
        return c.mc.f_91061_.particles().size();
    }

    /** The block in both levels, as the chunk data would bring it to the client. */
    private void place(BlockPos pos, Block block) {
        // The same default state goes into both levels, so a tile looked up at pos right after
        // exists on either side without any chunk sync.
        c.serverLevel.m_46597_(pos, block.m_49966_());
        c.level.m_46597_(pos, block.m_49966_());
    }

    /**
     * The ids are checked in sequence on one client, so a failed step stops the ones after it, and
     * state from earlier steps stays in place for later ones.
     */
    @Test
    void everyS2CIdReachesTheClient() throws Exception {
        // 111: a config file applied on the server is loaded on the client.
        JsonObject trials = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("etheria/trial_config.json"))).getAsJsonObject();
        // The first entry under info in the trial config on disk supplies a well-formed value;
        // iterator().next() throws if info is empty, which fails the test.
        Entry<String, JsonElement> first = trials.getAsJsonObject("info").entrySet().iterator().next();
        JsonObject info = new JsonObject();
        // Re-keyed as job21_trial, so the key's presence afterwards shows that this packet reached
        // TrialStorage.
        info.add("job21_trial", first.getValue());
        JsonObject json = new JsonObject();
        json.add("info", info);
        CompoundTag config = new CompoundTag();
        // configKey selects the config and json carries the whole object as text, the same shape
        // the joining test reads.
        config.m_128359_("configKey", "etheria_trials");
        config.m_128359_("json", json.toString());
        s2c(config, 111);
        // TrialStorage.TRIAL is static, so this entry stays after the test.
        assertTrue(TrialStorage.TRIAL.containsKey("job21_trial"));

        // 112: the animation state of an entity the client starts tracking.
        Entity explosion = EntityRegistry.EXPLOSION.get().m_20615_(c.serverLevel);
        explosion.m_6034_(3, 64, 3);
        c.serverLevel.m_7967_(explosion);
        // The client's copy under the same id, as the server's add-entity packet makes it.
        Entity copy = EntityRegistry.EXPLOSION.get().m_20615_(c.level);
        c.level.m_104627_(explosion.m_19879_(), copy);
        // Three entity ticks on the server side give the animation a tick above zero, which the
        // assertion after the send requires.
        for (int i = 0; i < 3; i++) explosion.m_8119_();
        // Clearing the record leaves only the packets from the next server tick to search.
        LocalConnection.clearSent();
        // During this tick the server sends its tracking packets; the first S2CPacket whose
        // encoded id is 112 is taken, and orElseThrow fails the test if there is none.
        c.server.tickServer();
        CompoundTag sent = LocalConnection.sent().stream().map(LocalConnection.SentPacket::message)
                .filter(m -> m instanceof S2CPacket).map(m -> s2cTag((S2CPacket) m, 112)).filter(t -> t != null).findFirst().orElseThrow();
        assertTrue(sent.m_128451_("tick") > 0);
        // The tick carried by the packet must equal the one the client copy's controller now
        // reports, which shows the client applied it.
        assertEquals(sent.m_128451_("tick"), ((IAnimatedEntity) copy).getController().serializeNBT().m_128451_("tick"));

        // 312 -> 113: the client asks for a tile's animation state and gets it.
        BlockPos altar = new BlockPos(4, 64, 0);
        // The altar at (4, 64, 0) exists on both sides; the four controller ticks below are the 4
        // expected on the client.
        place(altar, BlockRegistry.ETHER_ALTAR.get());
        IAnimatedTile serverAltar = (IAnimatedTile) c.serverLevel.m_7702_(altar);
        for (int i = 0; i < 4; i++) serverAltar.getController().tick();
        CompoundTag where = new CompoundTag();
        where.m_128405_("x", altar.m_123341_());
        where.m_128405_("y", altar.m_123342_());
        where.m_128405_("z", altar.m_123343_());
        // The answer, id 113, must have landed before the next line, which reads the client tile
        // without ticking.
        Networking.sendToServer(new C2SPacket(where, 312));
        assertEquals(4, ((IAnimatedTile) c.level.m_7702_(altar)).getController().serializeNBT().m_128451_("tick"));

        // 153: an item put back into an inventory slot.
        CompoundTag item = new ItemStack(Items.f_42415_, 3).m_41739_(new CompoundTag());
        // The stack's saved form plus a slot key, so slot 5 should end up holding three of the
        // item.
        item.m_128405_("slot", 5);
        s2c(item, 153);
        assertEquals(Items.f_42415_, c.player.m_150109_().m_8020_(5).m_41720_());
        assertEquals(3, c.player.m_150109_().m_8020_(5).m_41613_());

        // 201: geometry and animations are read again.
        ResourceLocation stale = new ResourceLocation("etheria", "geometry/job21_stale");
        // An entry put in by hand that the reload below must drop, showing that 201 rebuilds the
        // storage rather than adding to it.
        GeometryStorage.put(stale, new GeometryData("stale", 16, 16));
        s2c(new CompoundTag(), 201);
        assertNull(GeometryStorage.getGeometry(stale));

        // 1231: a spell the server starts for the player runs on the client too.
        SpellManager.addSpell(new ActiveSpell("job21_spell", c.serverLevel, c.serverPlayer.m_20182_(), c.serverPlayer, null, null, 40));
        assertTrue(clientSpells().containsKey(c.player.m_20149_() + "_job21_spell"));

        // 1437: the ritual's light.
        CompoundTag ritual = new CompoundTag();
        ritual.m_128359_("element", "pyro");
        ritual.m_128405_("x", 1);
        ritual.m_128405_("y", 64);
        ritual.m_128405_("z", 1);
        // The count is taken just before sending; afterwards at least 24 new particles must have
        // joined, and the failure message reports the actual difference.
        int before = particles();
        s2c(ritual, 1437);
        assertTrue(particles() >= before + 24, "ritual particles " + (particles() - before));

        // 1800: a gain toast.
        int toasts = c.mc.m_91300_().getToasts().size();
        CompoundTag gain = new CompoundTag();
        gain.m_128405_("amount", 2);
        gain.m_128359_("prefix", "item.etheria.skill_point");
        gain.m_128359_("imageId", "etheria:textures/gui/skill_point.png");
        gain.m_128359_("imageType", "TEXTURE");
        s2c(gain, 1800);
        assertEquals(toasts + 1, c.mc.m_91300_().getToasts().size());

        // 1927: a damage number above the hit entity.
        CompoundTag hit = new CompoundTag();
        // The damage targets the client player's own entity id, so the entity already exists on
        // the client without spawning one.
        hit.m_128405_("entityId", c.player.m_19879_());
        hit.m_128350_("damage", 7.5F);
        hit.m_128359_("element", "cryo");
        s2c(hit, 1927);
        // Called only for its engine tick, so the new damage particle joins the list searched
        // next.
        particles();
        assertTrue(c.mc.f_91061_.particles().stream().anyMatch(p -> p instanceof DamageTextParticle));

        // 2353: an enigma block's stage, then its removal.
        BlockPos enigma = new BlockPos(7, 60, -3);
        CompoundTag stage = new CompoundTag();
        // The same tag is reused: stage 2 first adds the position to ENIGMA_BLOCKS, then stage -1
        // removes it.
        stage.m_128356_("pos", enigma.m_121878_());
        stage.m_128405_("stage", 2);
        s2c(stage, 2353);
        assertEquals(2, EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.get(enigma));
        stage.m_128405_("stage", -1);
        s2c(stage, 2353);
        assertFalse(EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.containsKey(enigma));
    }

    /** A joining client is sent each of the server's configs as the server's files hold them. */
    @Test
    void aJoiningClientGetsTheServersConfigs() throws Exception {
        // No clearSent runs before this, so the packets from the join done in join are still
        // recorded. Filtering by the identity of this test's serverPlayer leaves out packets sent
        // to players of earlier tests, and a repeated configKey keeps its last json.
        Map<String, String> sent = new HashMap<>();
        for (LocalConnection.SentPacket p : LocalConnection.sent()) {
            CompoundTag t = p.player() == c.serverPlayer && p.message() instanceof S2CPacket m ? s2cTag(m, 111) : null;
            if (t != null) sent.put(t.m_128461_("configKey"), t.m_128461_("json"));
        }
        // Exactly these three keys, no more and no fewer.
        assertEquals(Set.of("etheria_rituals", "etheria_skills", "etheria_trials"), sent.keySet());
        // Each file's text must match the sent json character for character; the name ritual maps
        // to the key etheria_rituals by adding the prefix and a trailing s.
        for (String name : new String[]{"ritual", "skill", "trial"})
            assertEquals(Files.readString(FMLPaths.CONFIGDIR.get().resolve("etheria/" + name + "_config.json")), sent.get("etheria_" + name + "s"));
    }

    /** The packet's tag when it carries the id, else null (read from its wire form). */
    private static CompoundTag s2cTag(S2CPacket packet, int id) {
        // The packet is encoded into a fresh buffer and read back as the tag followed by an int
        // id, so this relies on encode writing them in that order; any other id gives null.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packet.encode(buf);
        CompoundTag tag = buf.m_130260_();
        return buf.readInt() == id ? tag : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ActiveSpell> clientSpells() throws ReflectiveOperationException {
        // SPELLS_CLIENT is a private static field, hence setAccessible and get(null); the cast is
        // unchecked.
        Field f = SpellManager.class.getDeclaredField("SPELLS_CLIENT");
        f.setAccessible(true);
        return (Map<String, ActiveSpell>) f.get(null);
    }

    @Test
    void pedestalItemReachesTheClientTile() {
        BlockPos pos = new BlockPos(-3, 64, 2);
        // Placed on both sides at (-3, 64, 2), then set only through the server; the client tile
        // must show the item with no tick in between.
        place(pos, BlockRegistry.ETHER_PEDESTAL.get());
        RitualUtils.setItemOnPedestal(c.serverLevel, pos, new ItemStack(Items.f_42415_));
        assertEquals(Items.f_42415_, ((EtherPedestalTile) c.level.m_7702_(pos)).getItemStack().m_41720_());
    }

    @Test
    void spellCooldownReachesTheHud() {
        // The spell wheel open with the wand in hand lists every spell's cooldown.
        c.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.MAGIC_STICK.get()));
        // The spells key is held for one joint tick with the wand in the main hand. It is released
        // in finally because the key mapping is static and would otherwise stay pressed for later
        // tests.
        KeybindsRegistry.SPELLS.m_7249_(true);
        try {
            c.tick(1);
        } finally {
            KeybindsRegistry.SPELLS.m_7249_(false);
        }
        // With no tick after this, the HUD's current cooldown and its cap both still read the 40
        // just set.
        SpellsUtils.addSpellCooldown(c.serverPlayer, "fireball", 40);
        assertEquals(40, SpellsHud.getSpellCooldown("fireball"));
        assertEquals(40, SpellsHud.getSpellCooldownCap("fireball"));
    }

    @Test
    void velocityMovesThePlayer() {
        Networking.sendToClient(c.serverPlayer, new EntityVelocityPacket(0.5, 1.25, -0.5));
        // 0.5, 1.25 and -0.5 are exact in binary, so comparing the Vec3 values by equality is
        // reliable.
        assertEquals(new Vec3(0.5, 1.25, -0.5), c.player.m_20184_());
    }

    @Test
    void particlesSentByTheServerAppearOnTheClient() {
        GlowingParticleData glow = new GlowingParticleData(Color.CYAN, 0.2F, 20, 0.0F);
        // Counted first, then one packet goes to every player, and exactly one more particle must
        // appear.
        int before = particles();
        Networking.sendToAll(new ParticleSpawnerPacket(glow, 1, 65, 1, 0, 0.1, 0));
        assertEquals(before + 1, particles());

        Vec3 from = new Vec3(0.5, 65, 0.5);
        // The named line call must add at least one particle beyond the single one counted above.
        EtheriaParticles.send(c.serverLevel, from, "drawParticleLine", glow, from, from.m_82520_(4, 0, 0), 10, 1);
        assertTrue(particles() > before + 1, "line particles " + (particles() - before - 1));
    }

    @Test
    void enigmaBlocksAreReplacedByTheServersList() {
        // A stale entry that the sync must remove.
        EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.put(new BlockPos(9, 9, 9), 1);
        BlockPos pos = new BlockPos(1, 2, 3);
        // Sent through the core library's Networking rather than etheria's; equality of the whole
        // map below shows that the list replaces the store instead of merging into it.
        it.callefen.ethecore.systems.network.Networking.sendToClient(c.serverPlayer, new SyncEnigmaBlocksPacket(Map.of(pos, 3)));
        assertEquals(Map.of(pos, 3), EtheriaClient.ForgeEvents.ENIGMA_BLOCKS);
    }
}
