/*
 * Reads and updates a player's star progress in the Etheria capability, checking it against star
 * definitions from MageMiconStorage. checkConditions scans inactive stars whose parents are
 * unlocked and tests each missing requirement with isConditionMet. It records met ones through
 * addCondition, which syncs the capability and sends a toast when all of a star's conditions are
 * recorded. Unlocking is a separate step done by unlockStarById.
 */
package it.callefen.etheria.magemicon.utils;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.gui.widgets.StarType;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.magemicon.data.StarData;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AddToastPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class StarUtils {

    /**
     * Returns the capability's star list; the methods below change StarData inside it and then
     * call SyncCapabilityManager.sync.
     */
    public static List<StarData> getStars(Player player) {
        return CapabilityRegistry.getCap(player).getStars();
    }

    /**
     * Appends id to the first matching StarData without checking for duplicates, and leaves the
     * data alone if the player has no such star; the completion test still runs either way.
     */
    public static void addCondition(Player player, String skillId, String id) {
        List<StarData> skills = StarUtils.getStars(player);
        Optional<StarData> skillOptional = skills.stream()
                .filter(skill -> skill.getId().equals(skillId))
                .findFirst();

        skillOptional.ifPresent(skill -> {
            skill.getConditions().add(id);
            SyncCapabilityManager.sync(player);
        });

        if (isConditionsCompleted(player, skillId)) {
            StarInfo info = getInfoSkillById(skillId);
            // isConditionsCompleted returns true for unknown ids, so this check is what stops a
            // toast for them.
            if (info != null) {
                boolean isCustomName = new ResourceLocation(info.getId()).m_135827_().equals("etheria");
                // requireNonNull throws if the registry returns null for the inner info id.
                ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getInfo().getId()))));

                MutableComponent titleComponent;

                // A RITUAL with isCustomName set uses the item's display string with square
                // brackets removed; every other case uses a translation key, e.g. a SPELL with
                // skillId frost gives mage_micon.spell.frost.
                if (info.getType().equals(StarType.RITUAL)) {
                    if (isCustomName) {
                        String displayName = stack.m_41611_().getString()
                                .replace("[", "")
                                .replace("]", "");
                        titleComponent = Component.m_237113_(displayName);
                    } else {
                        titleComponent = Component.m_237115_("mage_micon.rituals." + skillId);
                    }
                } else if (info.getType().equals(StarType.SPELL)) {
                    titleComponent = Component.m_237115_("mage_micon.spell." + skillId);
                } else {
                    titleComponent = Component.m_237115_("mage_micon.chapter." + skillId);
                }

                // The cast requires a server-side player; the message is the translated
                // new_chapter line, a newline, then the title after the bold formatting code.
                Networking.sendToClient(
                        (ServerPlayer) player,
                        new AddToastPacket(stack, info.getInfo().getId(), Component.m_237115_("mage_micon.new_chapter").getString() + "\n§l" + titleComponent.getString())
                );
            }
        }
    }

    /**
     * Only conditions not yet recorded are tested, so repeated calls add each met condition once
     * per star, and nothing here removes a condition that later stops being met.
     */
    public static void checkConditions(Player player) {
        StarUtils.getStars(player).forEach(starData -> {
            if (!starData.isActive() && isParentStarUnlocked(player, starData.getId())) {
                StarInfo starInfo = StarUtils.getInfoSkillById(starData.getId());
                if (starInfo == null) {
                    return;
                }

                List<String> conditions = starData.getConditions();

                starInfo.getConditions().stream()
                        .filter(requiredCondition -> !conditions.contains(requiredCondition.getId()))
                        .filter(requiredCondition -> isConditionMet(player, requiredCondition))
                        .forEach(metCondition -> addCondition(player, starData.getId(), metCondition.getId()));
            }
        });
    }

    /**
     * Example: required ids {a, b} against recorded [a, b, c] gives true, against [a] gives false.
     * Unknown stars and stars without conditions count as complete, but a known star with
     * conditions and no StarData does not.
     */
    public static boolean isConditionsCompleted(Player player, String skillId) {
        StarInfo starInfo = getInfoSkillById(skillId);

        if (starInfo == null || starInfo.getConditions().isEmpty()) {
            return true;
        }

        Optional<StarData> starDataOptional = StarUtils.getStars(player).stream()
                .filter(sd -> sd.getId().equals(skillId))
                .findFirst();

        if (starDataOptional.isEmpty()) {
            return false;
        }

        StarData starData = starDataOptional.get();
        Set<String> conditions = starInfo.getConditions().stream()
                .map(ConditionInfo::getId)
                .collect(Collectors.toSet());

        return new HashSet<>(starData.getConditions()).containsAll(conditions);
    }

    /**
     * Only ITEM and STAR_UNLOCKED can pass; every other type, SEERS_NOTES included, returns false.
     * For ITEM, an unregistered id or Items.f_41852_ fails, otherwise count must reach the amount,
     * e.g. amount 3 with count 5 passes.
     */
    private static boolean isConditionMet(Player player, ConditionInfo condition) {
        if (condition == null || condition.getType() == null) {
            return false;
        }

        switch (condition.getType()) {
            case ITEM:
                Item requiredItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(condition.getId()));
                if (requiredItem == null || requiredItem == Items.f_41852_){
                    return false;
                }

                int count = player.m_150109_().m_18947_(requiredItem);

                return count >= condition.getAmount();
            case STAR_UNLOCKED:
                return isStarUnlocked(player, condition.getId());
            default:
                return false;
        }
    }

    /**
     * Sets the flag to the given value, so false locks the star again; nothing changes and no sync
     * happens when the player has no StarData with that id.
     */
    public static void unlockStarById(Player player, String skillId, boolean active) {
        List<StarData> skills = StarUtils.getStars(player);
        Optional<StarData> skillOptional = skills.stream()
                .filter(skill -> skill.getId().equals(skillId))
                .findFirst();

        skillOptional.ifPresent(skill -> {
            skill.setActive(active);
            SyncCapabilityManager.sync(player);
        });
    }

    /**
     * Uses MageMiconStorage.STARS rather than the constellation search, with an empty built
     * StarInfo for unknown ids. Otherwise the result is the active flag of the first matching
     * non-null StarData, false when none exists.
     */
    public static boolean isStarUnlocked(Player player, String skillId) {
        Optional<EtheriaCapability> capability = Optional.of(CapabilityRegistry.getCap(player));
        List<StarData> skillData = new ArrayList<>(StarUtils.getStars(player));
        StarInfo starInfo = MageMiconStorage.STARS.getOrDefault(skillId, StarInfo.builder().build());

        // Stars gated by seer's notes count as unlocked once a note for them is recorded
        if (starInfo.getConditions().stream().anyMatch(c -> c.getType().equals(ConditionType.SEERS_NOTES))
                && CapabilityRegistry.getCap(player).getSeersNote().getOrDefault(starInfo.getId(), 0) > 0) {
            return true;
        }

        return capability.map(skills -> skillData.stream()
                .filter(skill -> skill != null && skill.getId().equals(skillId))
                .findFirst()
                .map(StarData::isActive)
                .orElse(false)
        ).orElse(false);
    }

    /**
     * Unknown stars give false; a star with no parents gives true because the loop never runs.
     */
    public static boolean isParentStarUnlocked(Player player, String skillId) {
        StarInfo starInfo = getInfoSkillById(skillId);
        if (starInfo == null) {
            return false;
        }

        for (String parentId : starInfo.getParents()) {
            if (!isStarUnlocked(player, parentId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans a copy of the list, skipping null entries.
     */
    public static Optional<StarData> getStarById(Player player, String id) {
        List<StarData> skills = StarUtils.getStars(player);

        for (StarData data : new ArrayList<>(skills)) {
            if (data == null || !data.getId().equals(id)) {
                continue;
            }
            return Optional.of(data);
        }

        return Optional.empty();
    }

    /**
     * Returns null both when no constellation holds any star and when no id matches; with
     * duplicate ids, the first in iteration order wins.
     */
    @Nullable
    public static StarInfo getInfoSkillById(String skillId) {
        List<StarInfo> stars = getInfoStars();

        if (stars.isEmpty())  {
            return null;
        }

        return stars.stream().filter(skill -> skill.getId().equals(skillId)).findFirst().orElse(null);
    }

    /**
     * Builds a new flat list on every call, so each lookup costs time proportional to the total
     * number of stars.
     */
    public static List<StarInfo> getInfoStars() {
        List<StarInfo> dataList = new ArrayList<>();

        for (ConstellationInfo categoryInfo : MageMiconStorage.DATA.getConstellations().values()) {
            dataList.addAll(categoryInfo.getStars().values());
        }

        return dataList;
    }
}
