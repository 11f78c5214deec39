// Replacement for the ethecore core library: it.callefen.ethecore.client.ClientVFXManager (the effects playing on the client; nothing is drawn).
package it.callefen.ethecore.client;

import it.callefen.ethecore.systems.vfx.data.base.IVFXData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Active client effects with their age in ticks. The first add registers this class on
 * MinecraftForge.EVENT_BUS; each client tick (END phase) ages the effects and drops those whose
 * duration has passed. {@link #tick()} can also be called directly.
 */
public final class ClientVFXManager {

    /** An effect and the ticks it has been shown. */
    public static final class ActiveVFX {
        private final IVFXData data;
        private int age;

        ActiveVFX(IVFXData data) {
            this.data = data;
        }
    }

    private static final List<ActiveVFX> ACTIVE = new ArrayList<>();
    private static boolean listening = false;

    private ClientVFXManager() {
    }

    public static synchronized void add(IVFXData data) {
        if (data == null) return;
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.register(ClientVFXManager.class);
        }
        ACTIVE.add(new ActiveVFX(data));
    }

    /** Ages every effect by one tick and removes the expired ones. */
    public static synchronized void tick() {
        Iterator<ActiveVFX> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveVFX vfx = it.next();
            vfx.age++;
            if (vfx.age >= vfx.data.getDuration()) it.remove();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) tick();
    }
}
