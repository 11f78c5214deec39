package it.callefen.etheria.bbanimations.events;

import lombok.Data;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Marker event without any state.
 */
@Data
public class GeometryRegisterEvent extends Event implements IModBusEvent {
}
