/*
 * Registers one DungeonEntryTrigger, keyed artifacts, over etheria:pyro and etheria:cryo, whose
 * callback opens the artifacts chapter for the player.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.handlers.TriggerHandler;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AddToastPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class TriggerRegistry {
    public static void init() {
        TriggerHandler.registerTrigger("artifacts", new TriggerHandler.DungeonEntryTrigger(new ResourceLocation[]{new ResourceLocation("etheria", "pyro"), new ResourceLocation("etheria", "cryo")}, (player, params) -> {
            // This check makes the unlock and the toast happen once per player; later matches find
            // the star unlocked and do nothing.
            if(!StarUtils.isStarUnlocked(player, "artifacts")) {
                StarUtils.unlockStarById(player, "artifacts", true);
                // The cast needs a server-side player, and the toast text joins the two strings
                // with a newline and the §l bold code.
                Networking.sendToClient((ServerPlayer) player, new AddToastPacket(
                        ItemRegistry.SNOW_ROSE.get().m_7968_(),
                        Component.m_237115_("mage_micon.new_chapter").getString() + ": " + "\n§l" +
                                Component.m_237115_("mage_micon.chapter.artifacts").getString()
                ));
        }}));
    }
}
