// Stand-in helper for Forge 1.20.1 (47.x) (no Forge class of this name): the host's launch around FML's ModLoader (boot the mods on a dist, start a server with its levels, log a player in).
package net.minecraftforge.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.OptionalLong;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * What the game does around FML, in Forge's order:
 * <ol>
 * <li>{@link #boot(Dist)}: {@link ModLoader#loadMods()} on the dist (mods constructed, subscribers
 *     registered, register events, attribute creation, common setup, then client setup and the client
 *     registration events or dedicated-server setup); on the client the first resource reload follows:
 *     the entity and block-entity renderers are built from the registered providers into
 *     Minecraft's dispatchers.</li>
 * <li>{@link #startServer(long)}: the overworld (flat: bedrock, dirt and grass up to y 63, under
 *     the spawn) and every dimension of the mods' data
 *     ({@code data/<ns>/dimension/<path>.json}: its {@code type} read from
 *     {@code dimension_type/}, its {@code generator} decoded with the registered chunk-generator
 *     codecs), the data's structures ({@code worldgen/structure/}, their {@code step}), the SERVER configs, then {@link MinecraftServer#startServer()} (ServerAboutToStart,
 *     LevelEvent.Load for each level, RegisterCommandsEvent, ServerStarting/Started).</li>
 * <li>{@link #logIn}: a player at the overworld spawn, its capabilities attached, then listed and
 *     PlayerLoggedInEvent posted; on the client, {@link #joinClient} shows it as the local player.</li>
 * </ol>
 */
public final class GameHost {
    private static final Logger LOGGER = LogManager.getLogger("GameHost");
    private static boolean renderersBuilt;

    private GameHost() {
    }

    /** Boots the mods on the dist (once per JVM; a second call on another dist is refused). */
    public static synchronized void boot(Dist dist) {
        if (ModLoader.isLoaded() && FMLEnvironment.dist != dist)
            throw new IllegalStateException("Mods already loaded on " + FMLEnvironment.dist + ", cannot boot on " + dist);
        FMLEnvironment.dist = dist;
        ModLoader.loadMods();
        if (dist == Dist.CLIENT && !renderersBuilt) {
            renderersBuilt = true;
            buildRenderers();
        }
    }

    /** The client's first resource reload: one renderer per registered provider. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void buildRenderers() {
        Minecraft mc = Minecraft.m_91087_();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : EntityRenderersEvent.RegisterRenderers.getEntityRenderers().entrySet())
            mc.m_91290_().register((EntityType) e.getKey(), (EntityRendererProvider) e.getValue());
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : EntityRenderersEvent.RegisterRenderers.getBlockEntityRenderers().entrySet())
            mc.m_167982_().register((BlockEntityType) e.getKey(), (BlockEntityRendererProvider) e.getValue());
    }

    /**
     * Boots the mods (on the dist already chosen in {@link FMLEnvironment#dist}) and starts a server
     * with the overworld and the data dimensions; the server is ready to tick.
     */
    public static MinecraftServer startServer(long seed) {
        boot(FMLEnvironment.dist);
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_, DimensionType.OVERWORLD_DEFAULT, seed, new FlatLevelSource(60,
                Blocks.f_50752_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50440_.m_49966_()));
        overworld.m_8733_(new BlockPos(0, 64, 0), 0.0F);
        server.addLevel(overworld);
        for (Map.Entry<ResourceLocation, JsonElement> e : dataFiles("dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, e.getKey());
            if (server.m_129880_(key) == null) server.addLevel(createLevel(server, key, e.getValue().getAsJsonObject(), seed));
        }
        // The data packs' structures (data/<ns>/worldgen/structure/<path>.json) join the worldgen/structure registry.
        net.minecraftforge.registries.ForgeRegistry<Structure> structures = net.minecraftforge.registries.RegistryManager.get(Registries.f_256944_);
        for (Map.Entry<ResourceLocation, JsonElement> e : dataFiles("worldgen/structure").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (!structures.containsKey(e.getKey())) structures.register(e.getKey(), new Structure(o.has("step")
                    ? GenerationStep.Decoration.valueOf(o.get("step").getAsString().toUpperCase(java.util.Locale.ROOT)) : GenerationStep.Decoration.SURFACE_STRUCTURES));
        }
        ModLoader.loadConfigs(ModConfig.Type.SERVER);
        server.startServer();
        return server;
    }

    /**
     * Logs a player in at the overworld spawn (offline-mode UUID from the name) with the given
     * permission level (4 = operator): capabilities attached, then PlayerList.placeNewPlayer.
     */
    public static ServerPlayer logIn(MinecraftServer server, String name, int permissionLevel) {
        ServerPlayer player = newPlayer(server, name, permissionLevel);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    private static ServerPlayer newPlayer(MinecraftServer server, String name, int permissionLevel) {
        ServerLevel level = server.m_129783_();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        player.permissionLevel = permissionLevel;
        BlockPos spawn = level.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, level.m_220361_(), 0.0F);
        player.gatherCapabilities();
        return player;
    }

    /**
     * Logs a player in as {@link #logIn} does, from the local client (client dist): before the
     * server places the player, the client shows a level of the player's dimension holding a
     * LocalPlayer with the player's UUID, name, entity id and position, so the packets sent to that
     * player from then on (login events included) reach this client (see LocalConnection).
     */
    public static ServerPlayer joinClient(MinecraftServer server, String name, int permissionLevel) {
        ServerPlayer player = newPlayer(server, name, permissionLevel);
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(level, player.m_20148_(), name);
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        level.m_104627_(player.m_19879_(), local);
        mc.m_91156_(level);
        mc.f_91074_ = local;
        mc.f_91075_ = local;
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    private static ServerLevel createLevel(MinecraftServer server, ResourceKey<Level> key, JsonObject json, long seed) {
        DimensionType type = dimensionType(json.has("type") ? new ResourceLocation(json.get("type").getAsString()) : null);
        ChunkGenerator generator = null;
        if (json.has("generator")) {
            generator = ChunkGenerator.f_62136_.parse(JsonOps.INSTANCE, json.get("generator"))
                    .resultOrPartial(err -> LOGGER.warn("Dimension {}: generator not read: {}", key.m_135782_(), err)).orElse(null);
        }
        return new ServerLevel(server, key, type, seed, generator);
    }

    /** A dimension type: the vanilla ones by name, others from data/&lt;ns&gt;/dimension_type/&lt;path&gt;.json. */
    private static DimensionType dimensionType(ResourceLocation id) {
        if (id == null) return DimensionType.OVERWORLD_DEFAULT;
        if (id.m_135827_().equals("minecraft")) {
            switch (id.m_135815_()) {
                case "the_nether": return DimensionType.NETHER_DEFAULT;
                case "the_end": return DimensionType.END_DEFAULT;
                default: return DimensionType.OVERWORLD_DEFAULT;
            }
        }
        JsonElement el = readJson("data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json");
        if (el == null || !el.isJsonObject()) return DimensionType.OVERWORLD_DEFAULT;
        JsonObject o = el.getAsJsonObject();
        DimensionType d = DimensionType.OVERWORLD_DEFAULT;
        int height = o.has("height") ? o.get("height").getAsInt() : d.f_156648_();
        return new DimensionType(
                o.has("fixed_time") ? OptionalLong.of(o.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                bool(o, "has_skylight", d.f_63856_()), bool(o, "has_ceiling", d.f_63857_()), bool(o, "ultrawarm", d.f_63858_()),
                bool(o, "natural", d.f_63859_()),
                o.has("coordinate_scale") ? o.get("coordinate_scale").getAsDouble() : d.f_63860_(),
                o.has("min_y") ? o.get("min_y").getAsInt() : d.f_156647_(), height,
                o.has("logical_height") ? o.get("logical_height").getAsInt() : height,
                o.has("effects") ? new ResourceLocation(o.get("effects").getAsString()) : d.f_63837_(),
                o.has("ambient_light") ? o.get("ambient_light").getAsFloat() : d.f_63838_());
    }

    private static boolean bool(JsonObject o, String name, boolean def) {
        return o.has(name) ? o.get(name).getAsBoolean() : def;
    }

    /** Every data/&lt;ns&gt;/&lt;folder&gt;/&lt;path&gt;.json on the classpath (directories and jars), by id. */
    public static Map<ResourceLocation, JsonElement> dataFiles(String folder) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            Enumeration<URL> roots = ModScanner.loader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            String rel = data.relativize(f).toString().replace('\\', '/');
                            addDataFile(out, folder, rel, () -> Files.newInputStream(f));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry entry = en.nextElement();
                        if (entry.getName().startsWith("data/"))
                            addDataFile(out, folder, entry.getName().substring(5), () -> jar.getInputStream(entry));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private interface Opener {
        InputStream open() throws IOException;
    }

    /** rel is "&lt;ns&gt;/&lt;folder&gt;/&lt;path&gt;.json"; the first file found for an id wins. */
    private static void addDataFile(Map<ResourceLocation, JsonElement> out, String folder, String rel, Opener opener) throws IOException {
        int slash = rel.indexOf('/');
        if (slash <= 0 || !rel.endsWith(".json") || !rel.startsWith(folder + "/", slash + 1)) return;
        String path = rel.substring(slash + folder.length() + 2, rel.length() - ".json".length());
        ResourceLocation id = new ResourceLocation(rel.substring(0, slash), path);
        if (out.containsKey(id)) return;
        try (Reader r = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
            out.put(id, JsonParser.parseReader(r));
        }
    }

    private static JsonElement readJson(String path) {
        try (InputStream in = ModScanner.loader().getResourceAsStream(path)) {
            if (in == null) return null;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
