// Stand-in for Forge: net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
