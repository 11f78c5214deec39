package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** The mixin config names every mixin of the build, with EtheriaMixinPlugin deciding which apply. */
class MixinConfigTest {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    @Test
    void configListsEveryMixinAndThePluginChoosesByItsCode() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("etheria.mixins.json")) {
            assertNotNull(in, "etheria.mixins.json");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        for (String side : new String[] {"mixins", "client", "server"})
            if (config.has(side)) for (JsonElement e : config.getAsJsonArray(side)) assertTrue(listed.add(e.getAsString()), "listed twice: " + e);

        // Every class of the mixin package carrying @Mixin, as built.
        URL root = getClass().getClassLoader().getResource(pkg.replace('.', '/'));
        Path dir = Paths.get(root.toURI());
        Set<String> built = new TreeSet<>();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(f)).accept(node, ClassReader.SKIP_CODE);
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream().map((AnnotationNode a) -> a.desc).anyMatch(MIXIN::equals)) {
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    built.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        assertFalse(built.isEmpty());
        assertEquals(built, listed);

        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        assertEquals("it.callefen.etheria.mixin.EtheriaMixinPlugin", plugin.getClass().getName());
        plugin.onLoad(pkg);
        for (String mixin : listed) {
            // Iris is not installed here: its compat mixin is the only one left out.
            boolean expected = !mixin.equals("compat.IrisPipelineManagerMixin");
            assertEquals(expected, plugin.shouldApplyMixin("", pkg + "." + mixin), mixin);
        }
        assertNull(plugin.getMixins());
    }
}
