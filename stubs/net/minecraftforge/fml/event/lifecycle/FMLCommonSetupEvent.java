// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (mod bus event: common setup, after registration).
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
