/*
 * Gives the rest of the mod one set of send helpers on top of a single channel that is built when
 * the class loads. The helpers can only send non-IPacket messages whose classes init has
 * registered. Each helper checks the message type first and only falls back to INSTANCE with a
 * PacketDistributor target when ethecore's channel does not take it. The static id counter and the
 * initialised flag are the only shared state, and both are touched only inside the synchronized
 * init.
 */
package it.callefen.etheria.network;

import it.callefen.ethecore.systems.network.base.IPacket;
import it.callefen.etheria.network.packets.AddToastPacket;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.network.packets.C2SSkillButtonPacket;
import it.callefen.etheria.network.packets.CastSpellPacket;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.KorLunarUpPacket;
import it.callefen.etheria.network.packets.PacketCheckDungeon;
import it.callefen.etheria.network.packets.PacketDungeonResponse;
import it.callefen.etheria.network.packets.ParticlePacketOpt;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.network.packets.SlotChangePacket;
import it.callefen.etheria.network.packets.StartRitualPacket;
import it.callefen.etheria.network.packets.SyncCapabilityPacket;
import it.callefen.etheria.network.packets.SyncEnigmaBlocksPacket;
import it.callefen.etheria.network.packets.SyncEntityCapabilityPacket;
import it.callefen.etheria.network.packets.SyncTilePacket;
import it.callefen.etheria.network.packets.UpdateSpellsCooldownPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's channel etheria:main. Packets get ids in registration order. Messages that are
 * ethecore packets (IPacket, e.g. VFXSpawnPacket) are registered on ethecore's channel and are
 * handed on to it, so they reach the client through the channel that knows them.
 */
public class Networking {
    /**
     * The client and server acceptance checks both compare the remote version with this string
     * using equals. Only a peer announcing exactly the same text connects. Reordering or adding
     * packets in init without changing this value leaves the check unable to tell the two builds
     * apart.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Client-accepted and server-accepted predicates are the same method reference, so the rule is
     * symmetric.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("etheria", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Starts at 0 and is never reset, so the eighteen registrations in init take ids 0 to 17:
     * AddToastPacket gets 0, C2SPacket 1, and so on up to UpdateSpellsCooldownPacket at 17.
     * Inserting a packet in the middle shifts every id after it.
     */
    private static int id = 0;
    /**
     * Set before any registration. A second call cannot register the same classes again under new
     * ids while the counter keeps growing.
     */
    private static boolean initialised = false;

    /**
     * Registers every packet of network/packets once; later calls do nothing. The old
     * bbanimations AnimationStartPacket/AnimationStopPacket are not registered (their system is
     * left out of the build).
     */
    public static synchronized void init() {
        // Because init is synchronized, a concurrent second caller waits and then sees the flag
        // already set.
        if (initialised) return;
        initialised = true;

        INSTANCE.registerMessage(id++, AddToastPacket.class, AddToastPacket::encode, AddToastPacket::new, AddToastPacket::handle);
        INSTANCE.registerMessage(id++, C2SPacket.class, C2SPacket::encode, C2SPacket::new, C2SPacket::handle);
        INSTANCE.registerMessage(id++, C2SSkillButtonPacket.class, C2SSkillButtonPacket::encode, C2SSkillButtonPacket::new, C2SSkillButtonPacket::handle);
        INSTANCE.registerMessage(id++, CastSpellPacket.class, CastSpellPacket::encode, CastSpellPacket::new, CastSpellPacket::handle);
        INSTANCE.registerMessage(id++, EntityVelocityPacket.class, EntityVelocityPacket::encode, EntityVelocityPacket::new, EntityVelocityPacket::handle);
        INSTANCE.registerMessage(id++, KorLunarUpPacket.class, KorLunarUpPacket::encode, KorLunarUpPacket::new, KorLunarUpPacket::handle);
        INSTANCE.registerMessage(id++, PacketCheckDungeon.class, PacketCheckDungeon::encode, PacketCheckDungeon::new, PacketCheckDungeon::handle);
        INSTANCE.registerMessage(id++, PacketDungeonResponse.class, PacketDungeonResponse::encode, PacketDungeonResponse::new, PacketDungeonResponse::handle);
        INSTANCE.registerMessage(id++, ParticlePacketOpt.class, ParticlePacketOpt::encode, ParticlePacketOpt::new, ParticlePacketOpt::handle);
        INSTANCE.registerMessage(id++, ParticleSpawnerPacket.class, ParticleSpawnerPacket::encode, ParticleSpawnerPacket::new, ParticleSpawnerPacket::handle);
        INSTANCE.registerMessage(id++, S2CPacket.class, S2CPacket::encode, S2CPacket::new, S2CPacket::handle);
        // The only registration that decodes through a static decode method instead of a buffer
        // constructor.
        INSTANCE.registerMessage(id++, SlotChangePacket.class, SlotChangePacket::encode, SlotChangePacket::decode, SlotChangePacket::handle);
        INSTANCE.registerMessage(id++, StartRitualPacket.class, StartRitualPacket::encode, StartRitualPacket::new, StartRitualPacket::handle);
        INSTANCE.registerMessage(id++, SyncCapabilityPacket.class, SyncCapabilityPacket::encode, SyncCapabilityPacket::new, SyncCapabilityPacket::handle);
        INSTANCE.registerMessage(id++, SyncEnigmaBlocksPacket.class, SyncEnigmaBlocksPacket::encode, SyncEnigmaBlocksPacket::new, SyncEnigmaBlocksPacket::handle);
        INSTANCE.registerMessage(id++, SyncEntityCapabilityPacket.class, SyncEntityCapabilityPacket::encode, SyncEntityCapabilityPacket::new, SyncEntityCapabilityPacket::handle);
        INSTANCE.registerMessage(id++, SyncTilePacket.class, SyncTilePacket::encode, SyncTilePacket::new, SyncTilePacket::handle);
        INSTANCE.registerMessage(id++, UpdateSpellsCooldownPacket.class, UpdateSpellsCooldownPacket::encode, UpdateSpellsCooldownPacket::new, UpdateSpellsCooldownPacket::handle);
    }

    /**
     * Any IPacket goes to ethecore's channel even if its class were also registered here. Every
     * other message must be one of the classes registered in init.
     */
    public static <MSG> void sendToServer(MSG msg) {
        if (msg instanceof IPacket packet) {
            it.callefen.ethecore.systems.network.Networking.CHANNEL.sendToServer(packet);
            return;
        }
        INSTANCE.sendToServer(msg);
    }

    /**
     * The player supplier is captured in a lambda, so the target is resolved from this exact
     * player when the message is sent.
     */
    public static <MSG> void sendToClient(ServerPlayer player, MSG msg) {
        if (msg instanceof IPacket packet) {
            it.callefen.ethecore.systems.network.Networking.sendToClient(player, packet);
            return;
        }
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Broadcasts to every connected client on whichever channel the type check picks.
     */
    public static <MSG> void sendToAll(MSG msg) {
        if (msg instanceof IPacket packet) {
            it.callefen.ethecore.systems.network.Networking.sendToAll(packet);
            return;
        }
        INSTANCE.send(PacketDistributor.ALL.noArg(), msg);
    }

    /**
     * Takes a ready-made target, so callers can use any PacketDistributor mode. The same target
     * object is passed unchanged to ethecore's CHANNEL for IPacket messages.
     */
    public static <MSG> void sendToClients(PacketDistributor.PacketTarget target, MSG msg) {
        if (msg instanceof IPacket packet) {
            it.callefen.ethecore.systems.network.Networking.CHANNEL.send(target, packet);
            return;
        }
        INSTANCE.send(target, msg);
    }

    /**
     * Unlike sendToClients, an IPacket is handed to ethecore's own sendTrackingChunk, which builds
     * its target itself.
     */
    public static <MSG> void sendTrackingChunk(LevelChunk chunk, MSG msg) {
        if (msg instanceof IPacket packet) {
            it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(chunk, packet);
            return;
        }
        INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> chunk), msg);
    }

    /**
     * Routes through sendToClients rather than INSTANCE directly, so an IPacket still reaches
     * ethecore's channel with the tracking-entity target.
     */
    public static <MSG> void sendTrackingEntity(Entity entity, MSG msg) {
        sendToClients(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
    }
}
