package it.callefen.etheria.bbanimations.events;

import jdk.jfr.Event;
import lombok.Data;

/**
 * Marker event without any state.
 */
@Data
public class GeometryRegisterEvent extends Event {
}
