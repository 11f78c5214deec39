/*
 * A marker kept at runtime for fields; value can carry a custom name for code that reads it
 * through reflection.
 */
package it.callefen.etheria.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoSerialize {
    String value() default ""; // Eventuale nome custom
}
