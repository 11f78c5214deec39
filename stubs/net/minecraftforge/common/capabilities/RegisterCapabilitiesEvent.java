// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent (mod bus event where capability types are registered).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
