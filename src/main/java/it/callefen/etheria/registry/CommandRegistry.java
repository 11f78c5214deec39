/*
 * Hands the server's command dispatcher to EtheriaCommand.register whenever Forge fires
 * RegisterCommandsEvent on the Forge event bus.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.commands.EtheriaCommand;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CommandRegistry {
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        EtheriaCommand.register(event.getDispatcher());
    }
}
