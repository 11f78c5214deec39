/*
 * Advances the player's Kor Lunar level by one when the finished ritual is the one that the
 * player's current level names. The new value is then synced to the client, and a toast announcing
 * it is sent.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.korlunar.data.KorLunarLevel;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AddToastPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class KorLunarLevelUp extends RitualResult{
    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        // A null player skips everything, since there is no capability to read.
        if (player != null) {
            EtheriaCapability cap = CapabilityRegistry.getCap(player);
            KorLunarLevel lunarLevel = KorLunarLevels.getLevel(cap.getKorLunar());

            // A level with an empty ritual id never advances; otherwise ritualId must match
            // exactly, so at korLunar 2 only the ritual named by level 2 moves the player to 3.
            if (!lunarLevel.getRitual().isEmpty() && lunarLevel.getRitual().equals(ritualId)) {
                cap.setKorLunar(cap.getKorLunar() + 1);
                // The sync runs after the increment so that the client receives the raised value,
                // which the toast also shows.
                SyncCapabilityManager.sync(player);
                Networking.sendToClient(player, new AddToastPacket(ItemRegistry.ETHER_FRAGMENT.get().m_7968_(), Component.m_237110_("mage_micon.kor_lunar_up", cap.getKorLunar()).getString()));
            }
        }
    }
}
