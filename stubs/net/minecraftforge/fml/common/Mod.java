// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.common.Mod (marks the mod class; EventBusSubscriber marks classes whose static listeners are registered on load).
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        /** The sides on which the class is registered (both by default). */
        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        /** The mod id ("" = the mod being loaded). */
        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** The game bus, {@link MinecraftForge#EVENT_BUS}. */
            FORGE(() -> MinecraftForge.EVENT_BUS),
            /** The mod's own bus. */
            MOD(() -> FMLJavaModLoadingContext.get().getModEventBus());

            private final Supplier<IEventBus> busSupplier;

            Bus(Supplier<IEventBus> busSupplier) {
                this.busSupplier = busSupplier;
            }
        }
    }
}
