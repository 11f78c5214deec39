// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent (lifecycle event with work for the main thread; here it runs at once).
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    public ParallelDispatchEvent() {
    }

    /** Runs the work at once; the returned future is already complete (exceptions propagate). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
