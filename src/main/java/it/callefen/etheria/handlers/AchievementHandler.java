/*
 * Grants advancements to server players by awarding every remaining criterion, either for one
 * player or for all players of a level within a radius of a point. Lookups go through the server's
 * advancement list by namespace and id, with "etheria" as the default namespace. An id that
 * resolves to no advancement does nothing.
 */
package it.callefen.etheria.handlers;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class AchievementHandler {

    public static void grantAdvancement(ServerPlayer player, String namespace, String advancementId) {
        // With no server there is nothing to look the id up in, so the call returns before
        // building the ResourceLocation.
        if (player.m_20194_() == null) return;
        Advancement advancement = player.m_20194_().m_129889_().m_136041_(new ResourceLocation(namespace, advancementId));
        if (advancement != null) {
            grant(player, advancement);
        }
    }

    public static void grantAdvancement(ServerPlayer player, String advancementId) {
        if (player.m_20194_() == null) return;
        Advancement advancement = player.m_20194_().m_129889_().m_136041_(new ResourceLocation("etheria", advancementId));
        if (advancement != null) {
            grant(player, advancement);
        }
    }

    public static void grantAdvancementInRadius(ServerLevel level, Vec3 position, double radius, String advancementId) {
        grantAdvancementInRadius(level, position, radius, "etheria", advancementId);
    }

    public static void grantAdvancementInRadius(ServerLevel level, Vec3 position, double radius, String namespace, String advancementId) {
        // A null argument ends the call quietly instead of failing in ResourceLocation or in the
        // distance check.
        if (level == null || position == null || namespace == null || advancementId == null) return;

        Advancement advancement = level.m_7654_().m_129889_().m_136041_(new ResourceLocation(namespace, advancementId));

        if (advancement != null) {
            // The distance comparison is inclusive, so for radius 5 a player exactly 5.0 blocks
            // away is granted the advancement.
            level.m_6907_().stream()
                    .filter(player -> player.m_20182_().m_82554_(position) <= radius)
                    .forEach(player -> grant(player, advancement));
        }
    }

    public static void grant(ServerPlayer player, Advancement advancement) {
        AdvancementProgress advancementProgress = player.m_8960_().m_135996_(advancement);
        // A finished advancement is skipped; otherwise each remaining criterion is awarded in
        // turn, which completes it.
        if (!advancementProgress.m_8193_()) {
            for (String string : advancementProgress.m_8219_()) {
                player.m_8960_().m_135988_(advancement, string);
            }
        }
    }
}
