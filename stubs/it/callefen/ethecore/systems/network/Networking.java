// Replacement for the ethecore core library: it.callefen.ethecore.systems.network.Networking (the ethecore SimpleChannel and its @AutoPacket registration).
package it.callefen.ethecore.systems.network;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.network.base.AutoPacket;
import it.callefen.ethecore.systems.network.base.IPacket;
import it.callefen.ethecore.utils.ClasspathScanner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The channel {@code ethecore:main}. On first use it registers VFXSpawnPacket (id 0) and then every
 * class annotated with {@link AutoPacket} found below the {@code it/callefen} classpath folders
 * (directories and jars), in class-name order, ids 1, 2, ...; each is encoded with
 * {@link IPacket#encode}, decoded with its FriendlyByteBuf constructor and handled with
 * {@link IPacket#handle}. The scan reads class files and loads only those naming the annotation.
 */
public final class Networking {

    private static final Logger LOGGER = LogManager.getLogger("ethecore");
    private static final String PROTOCOL_VERSION = "1";
    private static final String ANNOTATION_DESCRIPTOR = "L" + AutoPacket.class.getName().replace('.', '/') + ";";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ethecore", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private static final List<Class<? extends IPacket>> REGISTERED = new ArrayList<>();
    private static int nextId = 0;
    private static boolean initialised = false;

    static {
        init();
    }

    private Networking() {
    }

    /** Registers the packets once; later calls do nothing. */
    public static synchronized void init() {
        if (initialised) return;
        initialised = true;
        register(VFXSpawnPacket.class);
        for (Class<? extends IPacket> cls : scanAutoPackets()) register(cls);
    }

    public static void sendToAll(IPacket packet) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    public static void sendToClient(ServerPlayer player, IPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Sends to every player tracking the chunk. */
    public static void sendTrackingChunk(LevelChunk chunk, IPacket packet) {
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> chunk), packet);
    }

    private static synchronized <T extends IPacket> void register(Class<T> cls) {
        if (REGISTERED.contains(cls)) return;
        Constructor<T> ctor;
        try {
            ctor = cls.getDeclaredConstructor(FriendlyByteBuf.class);
            ctor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            LOGGER.error("Packet {} has no FriendlyByteBuf constructor; not registered", cls.getName());
            return;
        }
        final Constructor<T> decoder = ctor;
        CHANNEL.registerMessage(nextId++, cls,
                IPacket::encode,
                buf -> decode(decoder, buf),
                IPacket::handle);
        REGISTERED.add(cls);
    }

    private static <T> T decode(Constructor<T> ctor, FriendlyByteBuf buf) {
        try {
            return ctor.newInstance(buf);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            throw new IllegalStateException("Could not decode " + ctor.getDeclaringClass().getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not decode " + ctor.getDeclaringClass().getName(), e);
        }
    }

    /** The @AutoPacket IPacket classes below it/callefen, sorted by name. */
    @SuppressWarnings("unchecked")
    private static List<Class<? extends IPacket>> scanAutoPackets() {
        List<String> names = new ArrayList<>();
        Map<String, String> classFiles = ClasspathScanner.list("it/callefen", n -> n.endsWith(".class"));
        for (Map.Entry<String, String> e : classFiles.entrySet()) {
            if (mentionsAnnotation(e.getValue())) {
                String rel = e.getValue();
                names.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        }
        Collections.sort(names);
        List<Class<? extends IPacket>> found = new ArrayList<>();
        ClassLoader loader = ClasspathScanner.loader();
        for (String name : names) {
            try {
                Class<?> cls = Class.forName(name, false, loader);
                if (cls.isAnnotationPresent(AutoPacket.class) && IPacket.class.isAssignableFrom(cls)
                        && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
                    found.add((Class<? extends IPacket>) cls);
                }
            } catch (Throwable t) {
                LOGGER.warn("Skipping {} while looking for @AutoPacket classes: {}", name, t.toString());
            }
        }
        return found;
    }

    private static boolean mentionsAnnotation(String resource) {
        try (InputStream in = ClasspathScanner.open(resource)) {
            if (in == null) return false;
            String bytes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            return bytes.contains(ANNOTATION_DESCRIPTOR);
        } catch (IOException e) {
            return false;
        }
    }
}
