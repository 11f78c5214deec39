// Replacement for the ethecore core library: it.callefen.ethecore.systems.network.base.AutoPacket.
package it.callefen.ethecore.systems.network.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an IPacket class for the ethecore channel: Networking finds it by scanning the
 * {@code it.callefen} packages on the classpath and registers it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoPacket {
}
