// Replacement for the esotera skills mod: it.callefen.esotera.leveling.utils.SkillsUtils (branch XP and levels, skill lookups).
package it.callefen.esotera.leveling.utils;

import it.callefen.esotera.capability.EsoteraCapability;
import it.callefen.esotera.capability.SyncCapabilityManager;
import it.callefen.esotera.leveling.SkillStorage;
import it.callefen.esotera.leveling.data.CategoryInfo;
import it.callefen.esotera.leveling.data.MiniBranch;
import it.callefen.esotera.leveling.data.SkillData;
import it.callefen.esotera.leveling.data.SkillInfo;
import it.callefen.esotera.registry.CapabilityRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class SkillsUtils {

    /** XP needed to go from the given level to the next: 100 at level 0, then 50 more per level. */
    public static int getRequiredXp(int level) {
        return 100 + 50 * Math.max(0, level);
    }

    /**
     * Adds XP to a branch; with applyModifier the amount is first multiplied by the player's XP
     * modifier (rounded). Each level reached gives one skill point. Amounts of 0 or less are
     * ignored. The player's data is synced afterwards.
     */
    public static void addXp(ServerPlayer player, MiniBranch branch, int amount, boolean applyModifier) {
        addXp(player, branch.getId(), amount, applyModifier);
    }

    /** As above, for any branch id (for example a branch registered in BranchStorage). */
    public static void addXp(ServerPlayer player, String branchId, int amount, boolean applyModifier) {
        EsoteraCapability cap = CapabilityRegistry.getCap(player);
        int gained = applyModifier ? Math.round(amount * cap.getXpModifier()) : amount;
        if (gained <= 0) {
            return;
        }
        int xp = cap.getXp(branchId) + gained;
        int level = cap.getLevel(branchId);
        int levelsGained = 0;
        while (xp >= getRequiredXp(level)) {
            xp -= getRequiredXp(level);
            level++;
            levelsGained++;
        }
        cap.setXp(branchId, xp);
        cap.setLevel(branchId, level);
        cap.setSkillPoints(cap.getSkillPoints() + levelsGained);
        SyncCapabilityManager.sync(player);
    }

    /** The definition of a skill in the trees in use, or null. */
    public static SkillInfo getInfoSkillById(String skillId) {
        for (CategoryInfo category : SkillStorage.CATEGORYS.values()) {
            SkillInfo info = category.getSkills().get(skillId);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /** The player's entry of a skill, or null. */
    private static SkillData getSkillById(Player player, String skillId) {
        return CapabilityRegistry.getCap(player).getSkill(skillId);
    }

    /** True when the player has bought the skill and it is switched on. */
    public static boolean isSkillActive(Player player, String skillId) {
        SkillData skill = getSkillById(player, skillId);
        return skill != null && skill.isPurchased() && skill.isActive();
    }

    /** The skill's value at the player's level of it; 0 if the skill or the entry is missing. */
    public static float getAnInt(Player player, String skillId) {
        SkillInfo info = getInfoSkillById(skillId);
        SkillData skill = getSkillById(player, skillId);
        if (info == null || skill == null) {
            return 0f;
        }
        return info.getValueForLevel(skill.getLvl());
    }
}
