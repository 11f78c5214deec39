package it.callefen.etheria.client.handlers;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Counts client ticks for animations drawn on the client (colour cycles, blinking, particle
 * cadences). The count rises by one at the end of every client tick, also while the game is paused
 * or a screen is open, so GUI animations keep running.
 */
@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientTickHandler {

    public static int clientTickCount = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        clientTickCount++;
    }
}
