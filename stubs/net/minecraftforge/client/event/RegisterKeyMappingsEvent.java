// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.RegisterKeyMappingsEvent (mod-bus event: a key mapping registered here joins the client's options).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Each registered mapping is appended to {@code Minecraft.m_91087_().f_91066_.f_92059_}. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** An event for the client instance's options. */
    public RegisterKeyMappingsEvent() {
        this(Minecraft.m_91087_().f_91066_);
    }

    public void register(KeyMapping key) {
        options.addKeyMapping(key);
        registered.add(key);
    }
}
