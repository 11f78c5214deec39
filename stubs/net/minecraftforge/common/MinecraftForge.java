// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.MinecraftForge (holds the game event bus).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game (FORGE) bus: world, entity, tick, server... events. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
