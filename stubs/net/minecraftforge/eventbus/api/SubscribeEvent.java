// Stand-in for Forge: net.minecraftforge.eventbus.api.SubscribeEvent.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
