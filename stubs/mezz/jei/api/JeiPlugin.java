// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.JeiPlugin (marks the class JEI loads as a plugin).
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
