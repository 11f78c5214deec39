/*
 * Cross-checks the mixin configuration against the compiled mixin classes and the config plugin's
 * choices, then exercises game methods whose results the mixins change. The first test reads
 * etheria.mixins.json from the classpath and scans the mixin package with ASM for classes carrying
 * @Mixin. It requires both sets to be equal before asking the plugin about each name. The other
 * tests start a WorldHost for server-side behaviour (frozen mobs, the Lands' sun, biome palette
 * migration, world-gen settings, the processor accessor). Or they start a JoinedClient for
 * client-side behaviour (stars, sky colour, fog, projection, tooltips, the frozen render pass).
 */
package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.handlers.RemoveWaterProcessor;
import it.callefen.etheria.mixin.StructureProcessorAccessor;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.FeatureRegistry;
import it.callefen.etheria.utils.ParticleUtils.FogZoneManager;
import it.callefen.etheria.world.WorldHost;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * The mixin config names every mixin of the build, with EtheriaMixinPlugin deciding which apply; the
 * host applies them (the tests run with its agent), so each mixin's change shows through the host's methods.
 */
class MixinConfigTest {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    @Test
    void configListsEveryMixinAndThePluginChoosesByItsCode() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("etheria.mixins.json")) {
            // The resource stream is null when the config is not on the classpath.
            assertNotNull(in, "etheria.mixins.json");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        // Sides missing from the config are skipped; add returns false on a repeated name, which
        // fails the test, and the TreeSet makes the comparison below order-free.
        for (String side : new String[] {"mixins", "client", "server"})
            if (config.has(side)) for (JsonElement e : config.getAsJsonArray(side)) assertTrue(listed.add(e.getAsString()), "listed twice: " + e);

        // Every class of the mixin package carrying @Mixin, as built.
        URL root = getClass().getClassLoader().getResource(pkg.replace('.', '/'));
        // Paths.get on the package URI works only when the package is a directory on disk, not
        // inside a jar.
        Path dir = Paths.get(root.toURI());
        Set<String> built = new TreeSet<>();
        try (Stream<Path> files = Files.walk(dir)) {
            // Only .class files are read, with SKIP_CODE, since just the class header and
            // annotations are needed.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(f)).accept(node, ClassReader.SKIP_CODE);
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream().map((AnnotationNode a) -> a.desc).anyMatch(MIXIN::equals)) {
                    // The path relative to the package has backslashes made slashes, loses .class
                    // and turns slashes into dots, so client/FooMixin.class becomes
                    // client.FooMixin, the form the config uses.
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    built.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        // Guards against an empty scan, which would otherwise let an empty config pass the
        // equality.
        assertFalse(built.isEmpty());
        assertEquals(built, listed);

        // The plugin is built by its no-arg constructor from the config's plugin entry and given
        // the package through onLoad before any shouldApplyMixin call.
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        assertEquals("it.callefen.etheria.mixin.EtheriaMixinPlugin", plugin.getClass().getName());
        plugin.onLoad(pkg);
        for (String mixin : listed) {
            // Iris is not installed here: its compat mixin is the only one left out.
            boolean expected = !mixin.equals("compat.IrisPipelineManagerMixin");
            // The target class name is passed empty, so each decision here depends only on the
            // mixin's full name.
            assertEquals(expected, plugin.shouldApplyMixin("", pkg + "." + mixin), mixin);
        }
        // null means the plugin adds no mixins beyond those the config lists.
        assertNull(plugin.getMixins());
    }

    @Test
    void frozenMobStandsStillWhileAnUnfrozenOneMoves() {
        WorldHost host = new WorldHost();
        // The two mobs are spawned at x 10.5 and -10.5 and get the same (0.5, 0, 0) call; only the
        // frozen one must end exactly at its spawn position after five ticks.
        ShatteredEcho frozen = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), host.level, 10.5, 64, 10.5);
        ShatteredEcho free = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), host.level, -10.5, 64, 10.5);
        CapabilityRegistry.getEntityCap(frozen).setFrozen(true);
        frozen.m_20334_(0.5, 0, 0);
        free.m_20334_(0.5, 0, 0);
        host.tick(5);
        assertEquals(new Vec3(10.5, 64, 10.5), frozen.m_20182_());
        // The frozen mob must also report the state its message names, while the free one must
        // have left its start.
        assertTrue(frozen.m_21525_(), "no AI while frozen");
        assertNotEquals(new Vec3(-10.5, 64, 10.5), free.m_20182_());
        host.server.stopServer();
    }

    @Test
    void frozenMobSavedAndLoadedGetsItsAiBackWhenUnfrozen() {
        WorldHost host = new WorldHost();
        ShatteredEcho frozen = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), host.level, 10.5, 64, 10.5);
        CapabilityRegistry.getEntityCap(frozen).setFrozen(true);
        // One tick after freezing, the mob's saved tag is loaded into a new entity, the original
        // is discarded and the copy added, so only the saved data carries the frozen state across.
        host.tick(1);
        ShatteredEcho loaded = EntityRegistry.SHATTERED_ECHO.get().m_20615_(host.level);
        loaded.m_20258_(frozen.m_20240_(new CompoundTag()));
        frozen.m_146870_();
        host.level.m_7967_(loaded);
        host.tick(1);
        assertTrue(loaded.m_21525_(), "no AI while still frozen after the load");
        // Unfreezing alone is not checked; the AI is expected back only after the following tick.
        CapabilityRegistry.getEntityCap(loaded).setFrozen(false);
        host.tick(1);
        assertFalse(loaded.m_21525_(), "AI back once unfrozen");
        host.server.stopServer();
    }

    @Test
    void landsSunStandsStillWhileTheOverworldsFollowsTheTime() {
        WorldHost host = new WorldHost();
        // At overworld times 6000 and 18000 the angle is 0 and π; the Lands at 18000 gives 0.26
        // instead, compared exactly with no tolerance.
        host.level.m_8615_(6000);
        assertEquals(0f, host.level.m_46490_(1f), 1e-6);
        host.level.m_8615_(18000);
        assertEquals((float) Math.PI, host.level.m_46490_(1f), 1e-6);
        host.lands().m_8615_(18000);
        assertEquals(0.26f, host.lands().m_46490_(1f));
        host.server.stopServer();
    }

    @Test
    void chunkPalettesAreMigratedOnlyInEtherDimensions() {
        WorldHost host = new WorldHost();
        // A dimension built just for this test under namespace ether and path lands, to show that
        // this namespace is migrated too.
        ServerLevel ether = new ServerLevel(host.server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ether", "lands")), DimensionType.OVERWORLD_DEFAULT, 0L);
        CompoundTag chunk = chunk("etheria:aero", "minecraft:plains", "etheria:enigma");
        // Reading changes the passed tag in place, so the palette is read back from the same
        // object: aero and plains both become hydro while enigma stays.
        ChunkSerializer.read(ether, null, new ChunkPos(0, 0), chunk);
        assertEquals("[\"etheria:hydro\",\"etheria:hydro\",\"etheria:enigma\"]", palette(chunk));
        // The Lands (namespace etheria) are migrated too; the overworld keeps its palettes.
        CompoundTag lands = chunk("etheria:aero");
        // The same single-biome chunk becomes hydro in the Lands and keeps aero in the overworld.
        ChunkSerializer.read(host.lands(), null, new ChunkPos(0, 0), lands);
        assertEquals("[\"etheria:hydro\"]", palette(lands));
        CompoundTag overworld = chunk("etheria:aero");
        ChunkSerializer.read(host.level, null, new ChunkPos(0, 0), overworld);
        assertEquals("[\"etheria:aero\"]", palette(overworld));
        host.server.stopServer();
    }

    private static CompoundTag chunk(String... biomes) {
        // Builds the minimal chunk tag used here: a sections list with one section whose biomes
        // palette holds the given names in order.
        ListTag palette = new ListTag();
        for (String biome : biomes) palette.add(StringTag.m_129297_(biome));
        CompoundTag section = new CompoundTag();
        section.m_128365_("biomes", new CompoundTag());
        section.m_128469_("biomes").m_128365_("palette", palette);
        ListTag sections = new ListTag();
        sections.add(section);
        CompoundTag chunk = new CompoundTag();
        chunk.m_128365_("sections", sections);
        return chunk;
    }

    private static String palette(CompoundTag chunk) {
        // 10 and 8 are the NBT type ids of compound and string, which select the sections list and
        // the palette list; the result is the palette's printed form.
        return chunk.m_128437_("sections", 10).m_128728_(0).m_128469_("biomes").m_128437_("palette", 8).toString();
    }

    @Test
    void worldGenSettingsUsingARemovedBiomeLoseTheLands() {
        // %s is the second biome of the Lands' biome source; terra makes the reader drop the whole
        // Lands entry while keeping the overworld, and enigma keeps it.
        String settings = "{\"WorldGenSettings\":{\"dimensions\":{\"minecraft:overworld\":{},\"etheria:ethera_lands\":"
                + "{\"generator\":{\"type\":\"etheria:ethera_chunk_gen\",\"biome_source\":{\"biomes\":[\"etheria:hydro\",\"%s\"]}}}}}}";
        Dynamic<JsonElement> old = LevelStorageSource.readWorldGenSettings(new Dynamic<>(JsonOps.INSTANCE, JsonParser.parseString(settings.formatted("etheria:terra"))));
        assertTrue(old.get("dimensions").get("minecraft:overworld").result().isPresent());
        assertFalse(old.get("dimensions").get("etheria:ethera_lands").result().isPresent());
        Dynamic<JsonElement> kept = LevelStorageSource.readWorldGenSettings(new Dynamic<>(JsonOps.INSTANCE, JsonParser.parseString(settings.formatted("etheria:enigma"))));
        assertTrue(kept.get("dimensions").get("etheria:ethera_lands").result().isPresent());
    }

    @Test
    void processorTypeIsReachedThroughTheAccessor() {
        WorldHost host = new WorldHost();
        // The cast succeeds only when the accessor mixin is applied to the processor, and the type
        // returned must be the very registered object; the host is started before that object is
        // read.
        assertSame(FeatureRegistry.REMOVE_WATER.get(), ((StructureProcessorAccessor) new RemoveWaterProcessor(List.of())).callGetType());
        host.server.stopServer();
    }

    /** Client dist: a client shown the Lands, with the joined player. */
    private static ClientLevel showLands(JoinedClient c) {
        // c.level stays the overworld level, so tests can compare the two.
        ClientLevel lands = new ClientLevel(WorldHost.LANDS);
        c.mc.m_91156_(lands);
        return lands;
    }

    @Test
    void landsStarsAndSkyAreForced() {
        JoinedClient c = new JoinedClient();
        ClientLevel lands = showLands(c);
        // The Lands' stars stay at 1 while the overworld's differ. The Lands' sky at height 27.5
        // is violet, (95, 24, 117) out of 255, and already black at 28, so the cut-off lies
        // between those two heights.
        assertEquals(1f, lands.m_104811_(1f));
        assertNotEquals(1f, c.level.m_104811_(1f), "the overworld's stars follow the time");
        Vec3 violet = new Vec3(95 / 255.0, 24 / 255.0, 117 / 255.0);
        assertEquals(violet, lands.m_171660_(new Vec3(0, 27.5, 0), 1f));
        assertEquals(new Vec3(0, 0, 0), lands.m_171660_(new Vec3(0, 28, 0), 1f));
        assertNotEquals(violet, c.level.m_171660_(new Vec3(0, 27.5, 0), 1f));
        c.stop();
    }

    @Test
    void landsFogClearsDarkAndClosesInAZone() {
        JoinedClient c = new JoinedClient();
        Camera camera = c.mc.f_91063_.m_109153_();
        // The clear colour is set to white first, so the overworld's result of all zeros shows
        // that the call replaced it.
        RenderSystem.clearColor(1, 1, 1, 1);
        FogRenderer.setupColor(camera, 1f, c.level, 12, 0f);
        assertArrayEquals(new float[] {0, 0, 0, 0}, RenderSystem.getClearColor(), "the overworld's fog colour");
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 192f, false, 1f);
        assertEquals(192f, RenderSystem.getShaderFogEnd());

        ClientLevel lands = showLands(c);
        FogRenderer.setupColor(camera, 1f, lands, 12, 0f);
        // In the Lands the clear colour becomes (8, 12, 20) out of 255 with alpha 1, and with no
        // fog zone the fog end stays at the 192 passed in.
        assertArrayEquals(new float[] {8 / 255f, 12 / 255f, 20 / 255f, 1}, RenderSystem.getClearColor(), 1e-6f);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 192f, false, 1f);
        assertEquals(192f, RenderSystem.getShaderFogEnd(), "no zone");
        // A zone at the camera's own position in the Lands pulls the fog start to 48 × 0.1 = 4.8
        // and the end to 48 × 0.95 = 45.6.
        FogZoneManager.addZone(UUID.randomUUID(), new FogZoneManager.FogZone(camera.m_90583_(), 8, 4, Color.BLACK, WorldHost.LANDS));
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 192f, false, 1f);
        assertEquals(48 * 0.1f, RenderSystem.getShaderFogStart(), 1e-4);
        assertEquals(48 * 0.95f, RenderSystem.getShaderFogEnd(), 1e-4);
        // FogZoneManager is static, so the zone is cleared here, before the next test.
        FogZoneManager.clearZones();
        c.stop();
    }

    @Test
    void landsProjectionEndsAtTheFogInAZone() {
        JoinedClient c = new JoinedClient();
        showLands(c);
        // The far plane at field of view 70 before any zone; with the zone in the Lands it drops
        // to 48.
        float far = c.mc.f_91063_.getProjectionMatrix(70).perspectiveFar();
        FogZoneManager.addZone(UUID.randomUUID(), new FogZoneManager.FogZone(c.mc.f_91063_.m_109153_().m_90583_(), 8, 4, Color.BLACK, WorldHost.LANDS));
        assertEquals(48f, c.mc.f_91063_.getProjectionMatrix(70).perspectiveFar(), 1e-2);
        // Back in the overworld with the zone still registered, the far plane returns to its
        // earlier value, so the zone acts only in its own dimension.
        c.mc.m_91156_(c.level);
        assertEquals(far, c.mc.f_91063_.getProjectionMatrix(70).perspectiveFar(), 1e-2);
        FogZoneManager.clearZones();
        c.stop();
    }

    @Test
    void enigmaItemsGetTheirTooltipLine() {
        JoinedClient c = new JoinedClient();
        ItemStack stack = new ItemStack(Items.f_41905_);
        List<Component> lines = new ArrayList<>();
        // Without the isEnigma flag no line is added; lines is reused, so after the flag is set it
        // holds only the one line from the second call.
        Items.f_41905_.m_7373_(stack, c.level, lines, null);
        assertEquals(List.of(), lines);
        stack.m_41784_().m_128379_("isEnigma", true);
        Items.f_41905_.m_7373_(stack, c.level, lines, null);
        assertEquals(List.of("item.enigma_charged"), lines.stream().map(Component::getString).toList());
        c.stop();
    }

    @Test
    void frozenEntitiesGetABluePass() throws Exception {
        JoinedClient c = new JoinedClient();
        ShatteredEcho echo = EntityRegistry.SHATTERED_ECHO.get().m_20615_(c.serverLevel);
        c.serverLevel.m_7967_(echo);
        // The private static method is reached by reflection, hence setAccessible and invoke with
        // a null target.
        Method render = RenderLayer.class.getDeclaredMethod("renderColoredCutoutModel", EntityModel.class, ResourceLocation.class,
                PoseStack.class, MultiBufferSource.class, int.class, LivingEntity.class, float.class, float.class, float.class);
        render.setAccessible(true);
        // The model draws nothing, so only the render types the method asks for are observed.
        EntityModel<LivingEntity> model = new EntityModel<>() {
            @Override
            public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            }
        };
        List<RenderType> asked = new ArrayList<>();
        BufferBuilder builder = new BufferBuilder(256);
        // The buffer source records every type requested and hands back one shared builder.
        MultiBufferSource buffers = type -> {
            asked.add(type);
            return builder;
        };
        ResourceLocation texture = new ResourceLocation("etheria", "textures/entity/echo.png");
        render.invoke(null, model, texture, new PoseStack(), buffers, 0, echo, 1f, 1f, 1f);
        // Unfrozen, one type is asked for; frozen, the same type is followed by a second one for
        // the extra pass.
        assertEquals(List.of(RenderType.m_110452_(texture)), asked);
        CapabilityRegistry.getEntityCap(echo).setFrozen(true);
        asked.clear();
        render.invoke(null, model, texture, new PoseStack(), buffers, 0, echo, 1f, 1f, 1f);
        assertEquals(List.of(RenderType.m_110452_(texture), RenderType.m_110488_(texture)), asked);
        c.stop();
    }
}
