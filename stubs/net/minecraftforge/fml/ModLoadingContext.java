// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.ModLoadingContext (the mod being loaded; its configs).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The id of the mod being loaded ("minecraft" when none). */
    public String getActiveNamespace() {
        return activeModId;
    }

    /** Set by the loader while it builds a mod. */
    public void setActiveModId(String modId) {
        this.activeModId = modId == null ? "minecraft" : modId;
        ModList.get().addMod(this.activeModId);
    }

    /** Registers a config file &lt;modid&gt;-&lt;type&gt;.toml. */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Every config registered so far (the loader loads them). */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
