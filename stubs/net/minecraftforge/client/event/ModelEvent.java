// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.ModelEvent (mod-bus model events; extra models to load are kept).
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    protected ModelEvent() { }

    /** Names models to load besides the items' and blocks' own. */
    public static class RegisterAdditional extends ModelEvent {
        private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

        public RegisterAdditional() { }

        public void register(ResourceLocation model) { MODELS.add(model); }
    }
}
