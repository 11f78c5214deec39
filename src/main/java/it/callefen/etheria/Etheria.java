/*
 * Mod entry point: the constructor runs once at load and attaches registries, networking, event
 * handlers and configs to the mod and global event buses. It also registers this mod's animation
 * and geometry resource folders with the shared core library. Common setup runs later as a mod-bus
 * listener: it writes the skills, rituals and trials configs, starts the geometry and animation
 * loaders and removes a config file from an older layout. Client-only handlers are attached only
 * on the client distribution.
 */
package it.callefen.etheria;

import it.callefen.ethecore.systems.animations.util.AnimationsLoader;
import it.callefen.ethecore.systems.geometry.util.GeometryLoader;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.config.RitualsConfig;
import it.callefen.etheria.config.SkillsConfig;
import it.callefen.etheria.config.TrialsConfig;
import it.callefen.etheria.handlers.FreezeHandler;
import it.callefen.etheria.handlers.TriggerHandler;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.registry.AnimationRegistry;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CreativeTabRegistry;
import it.callefen.etheria.registry.EffectRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.FeatureRegistry;
import it.callefen.etheria.registry.GeometryRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.LootModifierRegistry;
import it.callefen.etheria.registry.ParticleRegistry;
import it.callefen.etheria.registry.SoundsRegistry;
import it.callefen.etheria.registry.StructureRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.registry.TriggerRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(Etheria.MODID)
public class Etheria {
    public static final String MODID = "etheria";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public Etheria() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Subscribes this instance to game events on the global Forge bus, which is separate from
        // the mod bus used for registration.
        MinecraftForge.EVENT_BUS.register(this);

        // Deferred registers have to be attached to the mod bus during construction so their
        // entries are created when the registry events fire.
        EntityRegistry.ENTITIES.register(modEventBus);
        EffectRegistry.EFFECTS.register(modEventBus);

        GeometryRegistry.init();
        AnimationRegistry.init();
        Networking.init();
        CreativeTabRegistry.init();
        TriggerRegistry.init();

        BlockRegistry.register(modEventBus);
        FeatureRegistry.register(modEventBus);
        ItemRegistry.ITEMS.register(modEventBus);
        ParticleRegistry.PARTICLES.register(modEventBus);
        TileRegistry.TILES.register(modEventBus);
        StructureRegistry.DEFERRED_REGISTRY_STRUCTURE.register(modEventBus);
        LootModifierRegistry.CODECS.register(modEventBus);
        SoundsRegistry.SOUNDS.register(modEventBus);

        MinecraftForge.EVENT_BUS.register(new TriggerHandler());
        MinecraftForge.EVENT_BUS.register(new FreezeHandler());

        // Common setup fires after construction, so the config files and loaders below are built
        // at that later stage, not while the mod is being constructed.
        modEventBus.addListener(this::setupCommon);

        // COMMON settings are shared by both sides, while CLIENT settings belong to the client
        // alone.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, EtheriaConfig.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EtheriaConfig.CLIENT_SPEC);

        it.callefen.ethecore.registry.AnimationRegistry.registerAnimationsFolder(new ResourceLocation(Etheria.MODID, "animations"));
        it.callefen.ethecore.registry.GeometryRegistry.registerGeometryFolder(new ResourceLocation(Etheria.MODID, "geometry"));

        // The nested lambda means EtheriaClient is only loaded once the client side is confirmed,
        // so a dedicated server never touches that class; the returned Object is discarded.
        DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> {
            MinecraftForge.EVENT_BUS.register(new EtheriaClient());
            return new Object();
        });
    }

    private void setupCommon(final FMLCommonSetupEvent event) {
        // All three configs are written before the geometry and animation loaders start.
        new SkillsConfig().constructAndSave(false);
        new RitualsConfig().constructAndSave(false);
        new TrialsConfig().constructAndSave(false);

        GeometryLoader.init();
        AnimationsLoader.init();

        // cleanup old configs
        Path oldPath = FMLPaths.CONFIGDIR.get().resolve("etheria/skills_config.json");
        // A missing file is skipped, and a failed delete is swallowed so that setup still
        // completes.
        try {
            if (Files.exists(oldPath)) Files.delete(oldPath);
        } catch (IOException ignored) {}
    }
}
