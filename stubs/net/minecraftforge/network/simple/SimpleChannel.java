// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.network.simple.SimpleChannel (messages encoded to bytes, decoded and handled in-process; see LocalConnection).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers messages inside one process rather than over a network connection as Forge does: each
 * send encodes the message into a buffer, decodes a fresh copy, records the original with
 * LocalConnection and then calls the receiving handler at once on the sending thread, so that
 * handler has run before send or sendToServer returns.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger();
    private final ResourceLocation name;
    private final String version;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byId = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    public <M> IndexedMessageCodec.MessageHandler<M> registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                                                       Function<FriendlyByteBuf, M> decoder,
                                                                       BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        return registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public synchronized <M> IndexedMessageCodec.MessageHandler<M> registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                                                                    Function<FriendlyByteBuf, M> decoder,
                                                                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                                                                    Optional<NetworkDirection> direction) {
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
        Message<M> m = new Message<>(index, type, encoder, decoder, handler, direction);
        byId.put(index, m);
        byType.put(type, m);
        return new IndexedMessageCodec.MessageHandler<>(index, type);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> find(M msg) {
        for (Class<?> c = msg.getClass(); c != null; c = c.getSuperclass()) {
            Message<?> m = byType.get(c);
            if (m != null) return (Message<M>) m;
        }
        throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on channel " + name);
    }

    /** Encodes the message to bytes and decodes a fresh copy, as the wire would. */
    private <M> M roundTrip(Message<M> m, M msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        if (m.encoder() != null) m.encoder().accept(msg, buf);
        M out = m.decoder() != null ? m.decoder().apply(buf) : msg;
        buf.release();
        return out;
    }

    /** Runs the receiving side's handler; as the two sides share no call stack, its failure is logged and the sender goes on. */
    private <M> void handle(Message<M> m, M decoded, NetworkDirection dir, ServerPlayer sender) {
        if (m.handler() == null) return;
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        try {
            m.handler().accept(decoded, () -> ctx);
        } catch (RuntimeException e) {
            LOGGER.error("Error handling {} on {} ({})", decoded.getClass().getSimpleName(), dir == NetworkDirection.PLAY_TO_CLIENT ? "the client" : "the server", name, e);
        }
    }

    /** Client to server: handled at once with LocalConnection.clientSender as sender. */
    public <M> void sendToServer(M msg) {
        Message<M> m = find(msg);
        ServerPlayer sender = LocalConnection.clientSender.get();
        M decoded = roundTrip(m, msg);
        LocalConnection.record(new LocalConnection.SentPacket(name, NetworkDirection.PLAY_TO_SERVER, sender, msg));
        handle(m, decoded, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** To the target's players (or the server for PacketDistributor.SERVER); see LocalConnection. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(msg);
            return;
        }
        Message<M> m = find(msg);
        for (ServerPlayer p : target.players()) {
            M decoded = roundTrip(m, msg);
            LocalConnection.record(new LocalConnection.SentPacket(name, NetworkDirection.PLAY_TO_CLIENT, p, msg));
            // The client-side handler runs only for players that LocalConnection.clientReceives
            // accepts, and it always gets a null sender.
            if (LocalConnection.clientReceives.test(p)) handle(m, decoded, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }
}
