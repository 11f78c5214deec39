// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent (mod bus event: dedicated server setup).
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent() {
    }
}
