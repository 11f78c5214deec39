// Stand-in for Forge: net.minecraftforge.eventbus.api.Cancelable.
package net.minecraftforge.eventbus.api;

public @interface Cancelable {
}
