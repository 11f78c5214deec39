// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent (mod-bus event: sky/fog effects per dimension type id, kept).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new LinkedHashMap<>();

    public RegisterDimensionSpecialEffectsEvent() { }

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        EFFECTS.put(dimensionType, effects);
    }

    /** Every effect registered so far, by id. */
    public static Map<ResourceLocation, DimensionSpecialEffects> getEffects() {
        return Collections.unmodifiableMap(EFFECTS);
    }
}
