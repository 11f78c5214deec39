/*
 * Boots the mod once through GameHost on the current dist, then checks it from outside. It checks
 * that the mod instance is present and that every registry entry in four holders resolves. It also
 * checks that the three config files exist, that an old config file planted before the first boot
 * was removed, and, on the client, that entity and tile types have renderers.
 */
package it.callefen.etheria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** Boots the mod through the host's loader on the JVM's dist (surefire runs it on both) and checks what the host sees. */
class BootTest {
    /** Tile types EtheriaClient registers no renderer for: kor_lunar is drawn by its block model, effects is invisible. */
    private static final List<String> NO_RENDERER = List.of("kor_lunar", "effects");

    @Test
    void bootsOnTheDist() throws Exception {
        // The old skills_config.json is written only when the loader has not run yet, because only
        // that boot can show the file being removed. If another test booted first, both the write
        // and the deletion check are skipped.
        Path config = FMLPaths.CONFIGDIR.get().resolve("etheria");
        Path old = config.resolve("skills_config.json");
        boolean first = !ModLoader.isLoaded();
        if (first) {
            Files.createDirectories(config);
            Files.writeString(old, "{}");
        }
        GameHost.boot(FMLEnvironment.dist);

        assertTrue(ModLoader.getMods().get(Etheria.MODID) instanceof Etheria);
        List<String> unresolved = new ArrayList<>();
        int entries = 0;
        // Entries come both from RegistryObject fields and from whole DeferredRegisters; see
        // entries.
        for (Class<?> holder : List.of(ItemRegistry.class, BlockRegistry.class, EntityRegistry.class, TileRegistry.class)) {
            for (RegistryObject<?> entry : entries(holder)) {
                entries++;
                // An entry counts as unresolved when it is absent or yields null. The ids are
                // collected, so one failure lists all of them.
                if (!entry.isPresent() || entry.get() == null) unresolved.add(entry.getId().toString());
            }
        }
        // Guards against the scan finding no entries at all, which would let the empty-list check
        // below pass trivially.
        assertTrue(entries > 0);
        assertEquals(List.of(), unresolved, "registry entries that do not resolve");

        for (String name : List.of("skill_config.json", "ritual_config.json", "trial_config.json"))
            assertTrue(Files.isRegularFile(config.resolve(name)), name);
        if (first) assertFalse(Files.exists(old), "old skills_config.json deleted");

        // Renderer maps exist only on the client, so this block runs only on that dist.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Minecraft mc = Minecraft.m_91087_();
            List<String> missing = new ArrayList<>();
            // Every entity type must have a renderer. Tile types need one unless their name is
            // listed in NO_RENDERER.
            for (RegistryObject<?> e : EntityRegistry.ENTITIES.getEntries())
                if (!mc.m_91290_().renderers().containsKey(e.get())) missing.add(e.getId().toString());
            for (RegistryObject<?> t : TileRegistry.TILES.getEntries())
                if (!mc.m_167982_().renderers().containsKey(t.get()) && !NO_RENDERER.contains(t.getId().m_135815_()))
                    missing.add(t.getId().toString());
            assertEquals(List.of(), missing, "entity and tile types without a renderer");
        }
    }

    /** The class's RegistryObject fields and every entry of its DeferredRegister fields. */
    private static List<RegistryObject<?>> entries(Class<?> holder) throws IllegalAccessException {
        // Only static fields are read, with f.get(null); setAccessible lets private holders be
        // read too. An entry held both as a field and inside a DeferredRegister is counted twice,
        // which does not change the outcome.
        List<RegistryObject<?>> out = new ArrayList<>();
        for (Field f : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof RegistryObject<?> r) out.add(r);
            else if (value instanceof DeferredRegister<?> d) out.addAll(d.getEntries());
        }
        return out;
    }
}
