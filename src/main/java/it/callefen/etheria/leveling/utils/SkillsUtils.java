/*
 * Static helpers for per-player skill progression, backed by the capability that
 * CapabilityRegistry.getCap returns for a player. XP per branch feeds checkLvl, which turns XP
 * into levels and skill points; purchase and upgrade checks then spend those points or the tangled
 * echo balance against the static definitions in SkillStorage. Skill definitions (SkillInfo) and a
 * player's owned state (SkillData) are joined by string id, each lookup being a linear scan. Most
 * mutators call SyncCapabilityManager.sync afterwards. The file also holds area mining around a
 * block and a random pick from a built-in loot table.
 */
package it.callefen.etheria.leveling.utils;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.SkillData;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class SkillsUtils {
    // Skill management
    public static int getLvl(Player player, Branches branch) {
        return CapabilityRegistry.getCap(player).getSmLevel(branch);
    }
    public static void setLvl(Player player, Branches branch, int lvl) {
        // Negative levels are clamped to 0, so addLvl with a large negative amount ends at level 0
        // rather than below.
        CapabilityRegistry.getCap(player).setSmLevel(branch, Math.max(0, lvl));
        SyncCapabilityManager.sync(player);
    }
    public static void addLvl(Player player, Branches branch, int lvl) {
        setLvl(player, branch, getLvl(player, branch) + lvl);
    }
    public static int getXp(Player player, Branches branch) {
        return CapabilityRegistry.getCap(player).getSmXp(branch);
    }
    public static void setXp(Player player, Branches branch, int xp) {
        CapabilityRegistry.getCap(player).setSmXp(branch, Math.max(0, xp));
        SyncCapabilityManager.sync(player);
    }

    /**
     * Non-positive amounts are ignored, so XP can only be lowered through setXp; the new XP is
     * stored unsynced because checkLvl syncs on both of its branches.
     */
    public static void addXp(Player player, Branches branch, int addXp) {
        if (addXp <= 0)
            return;
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        cap.setSmXp(branch, cap.getSmXp(branch) + addXp);
        checkLvl(player, branch);
    }

    /**
     * Cost to advance from lvl to lvl + 1: level 0 needs 150, level 3 needs 450.
     */
    public static int getRequiredXpForLevel(int lvl) {
        return lvl * 100 + 150;
    }

    /**
     * Consumes XP level by level and grants one skill point per level gained, keeping the
     * remainder as XP. Example at level 0 with 500 XP: 500 - 150 leaves 350 at level 1, 350 - 250
     * leaves 100 at level 2, and 100 is below 350, so the result is level 2, 100 XP and 2 points.
     */
    public static void checkLvl(Player player, Branches branch) {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        int xp = cap.getSmXp(branch);
        int lvl = cap.getSmLevel(branch);
        int pointsGained = 0;
        int requiredXp = getRequiredXpForLevel(lvl);
        while (xp >= requiredXp) {
            xp -= requiredXp;
            lvl++;
            pointsGained++;
            requiredXp = getRequiredXpForLevel(lvl);
        }
        if (pointsGained > 0) {
            cap.setSmLevel(branch, lvl);
            cap.setSmXp(branch, xp);
            cap.setSkillPoints(cap.getSkillPoints() + pointsGained);
            SyncCapabilityManager.sync(player);
            // Only server-side players get the packet; it carries the points gained plus the
            // fields that identify the skill point entry, and a second argument of 30 * 60.
            if (player instanceof ServerPlayer serverPlayer) {
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("amount", pointsGained);
                tag.m_128359_("id", "skill_point");
                tag.m_128359_("prefix", "item.etheria.skill_point");
                tag.m_128359_("imageId", "etheria:textures/gui/skill_point.png");
                tag.m_128359_("imageType", "TEXTURE");
                Networking.sendToClient(serverPlayer, new S2CPacket(tag, 30 * 60));
            }
        } else {
            // Syncs even with no level gained so the XP already stored by addXp reaches the
            // client.
            SyncCapabilityManager.sync(player);
        }
    }

    public static boolean getSkillUnlock(Player player, String id) {
        return getSkillById(player, id).map(SkillData::isPurchased).orElse(false);
    }

    /**
     * The first skill whose ITEM, BLOCK or MOD condition matches the id decides the result through
     * its purchase state; an id no skill mentions is unrestricted and returns true. Which skill
     * matches first depends on the iteration order of the storage maps.
     */
    public static boolean getSkillItemUnlock(Player player, String id) {
        List<CategoryInfo> map = new ArrayList<>(SkillStorage.CATEGORYS.values().stream().toList());
        map.addAll(SkillStorage.TANGLED_ECHO.values());

        for (CategoryInfo categoryInfo : map) {
            for (SkillInfo skillInfo : categoryInfo.getSkills().values()) {
                if (isItemCondition(skillInfo, id) || isModCondition(skillInfo, id))
                    return getSkillUnlock(player, skillInfo.getId());
            }
        }
        return true;
    }

    public static boolean isItemCondition(SkillInfo skillInfo, String id) {
        return skillInfo.getConditions().stream().anyMatch(condition -> (condition.getType().equals(ConditionType.ITEM) || condition.getType().equals(ConditionType.BLOCK)) && condition.getId().equals(id));
    }

    public static boolean isModCondition(SkillInfo skillInfo, String id) {
        // Compares only the text before the first colon, so "mymod:thing" matches any MOD
        // condition in the "mymod" namespace; an id without a colon is compared whole.
        String modId = id.split(":")[0];
        return skillInfo.getConditions().stream().anyMatch(condition -> condition.getType().equals(ConditionType.MOD) && condition.getId().split(":")[0].equals(modId));
    }

    public static List<SkillData> getSkills(Player player) {
        return CapabilityRegistry.getCap(player).getSkills();
    }

    public static List<SkillData> getUnlockedSkills(Player player) {
        return getSkills(player).stream().filter(SkillData::isPurchased).collect(Collectors.toList());
    }

    public static boolean isSkillUnlockd(Player player, String skillId) {
        return getSkillById(player, skillId).map(SkillData::isPurchased).orElse(false);
    }

    /**
     * A skill counts as active only when it is also purchased, so the active flag of an
     * unpurchased skill is ignored.
     */
    public static boolean isSkillActive(Player player, String skillId) {
        return getSkillById(player, skillId).map(skill -> skill.isPurchased() && skill.isActive()).orElse(false);
    }

    /**
     * Unknown skill ids report false, while a skill with no parents reports true.
     */
    public static boolean isParentSkillUnlockd(Player player, String skillId) {
        SkillInfo skillInfo = getInfoSkillById(skillId);
        if (skillInfo == null)
            return false;
        for (String parentId : skillInfo.getParents()) {
            if (!isSkillUnlockd(player, parentId))
                return false;
        }
        return true;
    }

    public static List<SkillInfo> getInfoSkills() {
        List<SkillInfo> dataList = new ArrayList<>();
        // Tangled echo categories are copied over the regular ones, so an echo category sharing a
        // key replaces the regular category and its skills are not returned; the list order
        // follows HashMap iteration.
        Map<String, CategoryInfo> map = new HashMap<>(SkillStorage.CATEGORYS);
        map.putAll(SkillStorage.TANGLED_ECHO);

        for (CategoryInfo categoryInfo : map.values())
            dataList.addAll(categoryInfo.getSkills().values());
        return dataList;
    }

    public static List<SkillInfo> getStatUnlockedSkills(String stat, Player player) {
        Set<String> unlockedIds = getUnlockedSkills(player).stream()
                .map(SkillData::getId)
                .collect(Collectors.toSet());
        List<SkillInfo> result = new ArrayList<>();
        for (SkillInfo info : getInfoSkills()) {
            if (!unlockedIds.contains(info.getId()))
                continue;

            for (ConditionInfo cond : info.getConditions()) {
                if (cond.getType() != ConditionType.STAT)
                    continue;

                String condId = cond.getId();
                // A STAT condition matches when stat equals either the full condition id or the
                // part of it returned by m_135827_; the break stops a skill being added twice.
                if (new ResourceLocation(condId).m_135827_().equals(stat) || condId.equals(stat)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the filter above, every matching STAT condition of a skill is summed. Example: two
     * unlocked skills with matching conditions of amount 2 and 3 give 5; a skill holding two
     * matching conditions contributes both.
     */
    public static int getStatAmount(String stat, Player player) {
        int amount = 0;
        for (SkillInfo info : getStatUnlockedSkills(stat, player))
            for (ConditionInfo condtionInfo : info.getConditions())
                if (condtionInfo.getType() == ConditionType.STAT && (new ResourceLocation(condtionInfo.getId()).m_135827_().equals(stat) || condtionInfo.getId().equals(stat)))
                    amount += condtionInfo.getAmount();
        return amount;
    }

    public static Optional<SkillData> getSkillById(Player player, String skillId) {
        List<SkillData> skills = getSkills(player);
        // Null entries in the player's list are skipped; when ids repeat, the first one wins.
        for (SkillData data : skills)
            if (data != null && skillId.equals(data.getId()))
                return Optional.of(data);
        return Optional.empty();
    }

    @Nullable
    public static SkillInfo getInfoSkillById(String skillId) {
        for (SkillInfo skill : getInfoSkills()) {
            if (skill.getId().equals(skillId))
                return skill;
        }
        return null;
    }

    /**
     * Echo skills are paid from the tangled echo balance and others from skill points; only the
     * balance against getReqPoints is checked, not parents or whether the skill is already owned.
     */
    public static boolean mayPlayerPurchase(Player player, String skillId) {
        SkillInfo info = getInfoSkillById(skillId);
        if (info == null)
            return false;
        if (info.isEcho())
            return CapabilityRegistry.getCap(player).getTangledEcho() >= info.getReqPoints();
        return CapabilityRegistry.getCap(player).getSkillPoints() >= info.getReqPoints();
    }

    public static boolean mayPlayerPurchaseEcho(Player player, String skillId) {
        return mayPlayerPurchase(player, skillId);
    }

    /**
     * Purchasing keeps an existing level above 0 and raises level 0 to 1; revoking resets the
     * level to 0. No points are spent here, and an unknown id neither changes nor syncs anything.
     */
    public static void unlockSkillById(Player player, String skillId, boolean active) {
        getSkillById(player, skillId).ifPresent(skill -> {
            skill.setPurchased(active);
            if (active && skill.getLvl() == 0)
                skill.setLvl(1);
            else if (!active)
                skill.setLvl(0);
            SyncCapabilityManager.sync(player);
        });
    }

    public static void activeSkillById(Player player, String skillId, boolean active) {
        getSkillById(player, skillId).ifPresent(skill -> {
            skill.setActive(active);
            SyncCapabilityManager.sync(player);
        });
    }

    /**
     * Returns the skill's value at the player's current level, or 0 when either the definition or
     * the player's data is missing.
     */
    public static float getAnInt(Player player, String skillId) {
        SkillInfo info = getInfoSkillById(skillId);
        Optional<SkillData> data = getSkillById(player, skillId);
        if (info != null && data.isPresent())
            return info.getValueForLevel(data.get().getLvl());
        return 0;
    }

    /**
     * Upgrades cost getReqUpPoints from skill points and stop once the level reaches getMaxLvl.
     */
    public static boolean mayPlayerUpgrade(Player player, String skillId) {
        SkillInfo info = getInfoSkillById(skillId);
        Optional<SkillData> data = getSkillById(player, skillId);
        if (info == null || data.isEmpty())
            return false;
        return CapabilityRegistry.getCap(player).getSkillPoints() >= info.getReqUpPoints() && data.get().getLvl() < info.getMaxLvl();
    }

    public static boolean mayPlayerUpgradeEcho(Player player, String skillId) {
        SkillInfo info = getInfoSkillById(skillId);
        Optional<SkillData> data = getSkillById(player, skillId);
        if (info == null || data.isEmpty())
            return false;
        return CapabilityRegistry.getCap(player).getTangledEcho() >= info.getReqUpPoints() && data.get().getLvl() < info.getMaxLvl();
    }

    public static void mineInRadius(Player player, BlockPos pos, Level level, int width, int height) {
        // Only runs with a server player and server level.
        if (!(player instanceof ServerPlayer) || !(level instanceof ServerLevel))
            return;

        Direction lookDir = player.m_6350_();
        float pitch = player.m_146909_();
        // Looking more than 45 degrees up or down mines a horizontal layer at pos's height;
        // otherwise a wall facing the look axis.
        boolean isVertical = Math.abs(pitch) > 45.0F;

        List<BlockPos> positions = new ArrayList<>();

        if (isVertical) {
            // Integer halving makes the span odd: width 3 covers -1..1, but width 4 covers -2..2,
            // five blocks; the layer is width by width and the wall width by height.
            for (int x = -width / 2; x <= width / 2; x++) {
                for (int z = -width / 2; z <= width / 2; z++) {
                    positions.add(pos.m_7918_(x, 0, z));
                }
            }
        } else {
            for (int i = -width / 2; i <= width / 2; i++) {
                for (int j = -height / 2; j <= height / 2; j++) {
                    // When facing along X the wall spans Y and Z, otherwise Y and X.
                    if (lookDir.m_122434_() == Direction.Axis.X) {
                        positions.add(pos.m_7918_(0, j, i));
                    } else {
                        positions.add(pos.m_7918_(i, j, 0));
                    }
                }
            }
        }

        for (BlockPos targetPos : positions) {
            BlockState state = level.m_8055_(targetPos);

            // pos itself is also in the list, so the origin block is handled by this loop too; a
            // block is broken only when it passes all three state checks.
            if (!state.m_60795_() && !(state.m_60800_(level, targetPos) < 0) && state.m_60734_() != Blocks.f_50752_) {
                state.m_60734_().m_5707_(level, targetPos, state, player);
                // The boolean argument is the negation of the player's m_7500_ check.
                level.m_46953_(targetPos, !player.m_7500_(), player);
            }
        }
    }


    public static ItemStack getRandomTreasureItem(Level level, Vec3 origin) {
        if (level instanceof ServerLevel serverLevel) {
            LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78692_);

            LootParams.Builder builder = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_, origin);

            // The loot table is rolled with only the origin position supplied as a parameter.
            List<ItemStack> loot = lootTable.m_287195_(builder.m_287235_(LootContextParamSets.f_81411_));

            if (loot.isEmpty()) {
                return ItemStack.f_41583_;
            }

            // One stack is picked at random from the rolled list and the rest are discarded.
            return loot.get(level.f_46441_.m_188503_(loot.size()));
        }

        return ItemStack.f_41583_;
    }

    /**
     * The purchase cost plus one upgrade cost per level above 1. Example: reqPoints 5, reqUpPoints
     * 3, lvl 4 gives 5 + 3 * 3 = 14; lvl 0 or 1 gives 5.
     */
    public static int getSpentPoints(SkillInfo info, int lvl) {
        return info.getReqPoints() + info.getReqUpPoints() * Math.max(0, (lvl - 1));
    }
}
