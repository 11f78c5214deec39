// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (mod bus event: client setup, client dist only).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
