/*
 * Static helpers that answer spell questions from two sources: the player's capability (Spell and
 * SpellsCooldown entries, reached through CapabilityRegistry) and the definitions from
 * SpellsRegistry.createSpellsList (SpellData with element, level limits, ether cost and
 * modifiers). Player lookups search map values by id and fall back to 0, false or a fresh Spell
 * when nothing matches. Definition lookups by key expect the id to be registered. Writes go
 * through putSpell, which stores the Spell and then syncs. getUpgradeValue interpolates a modifier
 * by level, and getSpellValue adds an artifact percentage on top of it.
 */
package it.callefen.etheria.magic.spells.utils;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.SpellsCooldown;
import it.callefen.etheria.magic.spells.SpellsRegistry;
import it.callefen.etheria.magic.spells.data.EtheriaSpellsData;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.data.SpellModifier;
import it.callefen.etheria.magic.spells.data.SpellsData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.UpdateSpellsCooldownPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class SpellsUtils {

    /**
     * Null entries in the capability map are skipped along with locked ones, and the result is a
     * new list in the map's iteration order.
     */
    public static List<Spell> getUnlockedSpells(Player player) {
        return CapabilityRegistry.getCap(player).getSpells().values().stream()
                .filter(spell -> spell != null && spell.isUnlock())
                .collect(Collectors.toList());
    }


    /**
     * The list is a copy, so adding or removing items leaves the map alone, but it holds the same
     * Spell objects the capability holds.
     */
    public static List<Spell> getSpells(Player player) {
        return new ArrayList<>(CapabilityRegistry.getCap(player).getSpells().values());
    }


    public static List<Spell> getUnlockedSpellsWithElement(Player player) {
        // The player's element is lowercased with the root locale and compared exactly, so a spell
        // matches only if its element string is stored in lowercase.
        String playerElement = ElementsUtils.getStringElement(player).toLowerCase(Locale.ROOT);


        return CapabilityRegistry.getCap(player).getSpells().values().stream()
                .filter(spell -> spell != null && spell.isUnlock() && spell.getElement().equals(playerElement))
                .collect(Collectors.toList());
    }



    public static List<String> getStringSpells (List<Spell> spells) {
        List<String> list = new ArrayList<>();
        for (Spell data : spells) {
            list.add(data.getId());
        }
        return list;
    }

    public static List<String> getStringSpells () {
        List<String> list = new ArrayList<>();
        // Each call asks SpellsRegistry.createSpellsList again, and ids come in that map's
        // iteration order; getSortedSpells gives the sorted form.
        for (SpellData data : SpellsRegistry.createSpellsList().getSpells().getSpells().values()) {
            list.add(data.getId());
        }
        return list;
    }

    public static List<SpellData> getDataSpells () {
        EtheriaSpellsData etheriaSpellsData = SpellsRegistry.createSpellsList();
        SpellsData spellsData = etheriaSpellsData.getSpells();
        return new ArrayList<>(spellsData.getSpells().values());
    }

    /**
     * Definitions are keyed by their own getId rather than the registry key, so if two share an
     * id, the one iterated later wins.
     */
    public static Map<String, SpellData> getDataSpellsMap () {
        EtheriaSpellsData etheriaSpellsData = SpellsRegistry.createSpellsList();
        SpellsData spellsData = etheriaSpellsData.getSpells();

        Map<String, SpellData> data = new HashMap<>();

        for (SpellData i : spellsData.getSpells().values()) {
            data.put(i.getId(), i);
        }

        return data;
    }

    /**
     * This is a linear search over the definitions, and an unknown id gives an empty string rather
     * than null.
     */
    public static String getSpellElement (String spellId) {
        for (SpellData spellData : getDataSpells()) {
            if (spellData.getId().equals(spellId)) {
                return spellData.getElement();
            }
        }
        return "";
    }

    /**
     * When no value matches, a new Spell is built from the id with fixed defaults, so callers
     * never get null. That fallback is not stored until it is passed to putSpell.
     */
    public static Spell getSpell(Player player, String spell) {
        return CapabilityRegistry.getCap(player).getSpells().values().stream()
                .filter(spellCooldown -> spellCooldown.getId().equals(spell))
                .findFirst()
                .orElse(new Spell(spell, 0, false, false, "ether"));
    }

    public static void putSpell (Player player, Spell spell) {
        // If the capability is absent, neither the write nor the SyncCapabilityManager.sync call
        // happens.
        CapabilityRegistry.getCapability(player).ifPresent(cap -> {
            cap.getSpells().put(spell.getId(), spell);
            SyncCapabilityManager.sync(player);
        });
    }

    public static void unlockSpell (Player player, String spell) {
        // The put afterwards is required, because a spell missing from the capability comes back
        // as a detached fallback, and setting the flag on it alone would change nothing that is
        // stored.
        Spell unlockedSpell = getSpell(player, spell);
        unlockedSpell.setUnlock(true);
        putSpell(player, unlockedSpell);
    }

    /**
     * The first SpellsCooldown with a matching id supplies the value, and no entry means 0;
     * getSpellCooldownCap reads getCap the same way.
     */
    public static int getSpellCooldown(Player player, String spell) {
        return CapabilityRegistry.getCap(player).getSpellsCooldown().values().stream()
                .filter(spellCooldown -> spellCooldown.getId().equals(spell))
                .map(SpellsCooldown::getCooldown)
                .findFirst()
                .orElse(0);
    }

    public static int getSpellCooldownCap(Player player, String spell) {
        return CapabilityRegistry.getCap(player).getSpellsCooldown().values().stream()
                .filter(spellCooldown -> spellCooldown.getId().equals(spell))
                .map(SpellsCooldown::getCap)
                .findFirst()
                .orElse(0);
    }



    /**
     * A spell the player has no entry for counts as level 0, which getUpgradeValue turns into the
     * modifier's minimum value.
     */
    public static int getSpellLevel(Player player, String spell) {
        return CapabilityRegistry.getCap(player).getSpells().values().stream()
                .filter(s -> s.getId().equals(spell))
                .map(Spell::getLevel)
                .findFirst()
                .orElse(0);
    }

    public static int getRequiredEther (String spell) {
        // The get result is dereferenced directly, so the id must be registered; getStringElement,
        // getRequiredLvl and getMaxLvl rely on the same lookup.
        return SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell).getRequiredEther();
    }

    public static Element getElement (String spell) {
        // The stored string is uppercased with the root locale before it is passed to
        // Element.ofString.
        return Element.ofString(getStringElement(spell).toUpperCase(Locale.ROOT));
    }

    public static String getStringElement (String spell) {
        return SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell).getElement();
    }

    public static float getUpgradeValue(Player player, String spell, String modif) {
        return getUpgradeValue(spell, modif, getSpellLevel(player, spell));
    }

    public static List<SpellData> getSortedSpells() {
        // Definitions are sorted by id in natural String order into an unmodifiable list, and
        // getIntIdSpell depends on this order.
        return SpellsRegistry.createSpellsList().getSpells().getSpells().values().stream()
                .sorted(Comparator.comparing(SpellData::getId))
                .toList();
    }

    /**
     * Returns the position in the sorted definitions, or -1. A new definition with a smaller id
     * shifts every later number.
     */
    public static int getIntIdSpell (String spell) {
        List<SpellData> sortedSpells = getSortedSpells();
        for (int i = 0; i < sortedSpells.size(); i++) {
            if (sortedSpells.get(i).getId().equals(spell)) {
                return i;
            }
        }
        return -1;
    }

    public static float getUpgradeValue(String spell, String modif, int level) {
        SpellData spellData = SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell);
        // An unknown spell, or a modifier the spell does not define, gives 0 instead of failing.
        if (spellData == null) {
            return 0.0f;
        }

        SpellModifier modifier = spellData.getModifiers().get(modif);
        if (modifier == null) {
            return 0.0f;
        }

        float modify = 1f;

        // Only the modifier named damage gets the 1.35 multiplier, and it scales the whole
        // interpolated result.
        if (modif.equals("damage")) {
            modify = 1.35f;
        }

        float minValue = modifier.getUpgradeValue().getFirst();
        float maxValue = modifier.getUpgradeValue().getSecond();

        int maxLevel = spellData.getMaxLevel();

        // Linear interpolation between min and max by level progress
        float progress = (float) level / maxLevel;

        // Example: min 10, max 30, maxLevel 5 and level 2 give progress 0.4 and 10 + 0.4 * 20 =
        // 18; for damage that becomes 18 * 1.35 = 24.3. The float cast keeps progress fractional.
        return (minValue + progress * (maxValue - minValue)) * modify;
    }

    public static List<SpellModifier> getModifiers (String spell) {
        // A null or empty id gives an empty list. Any other id must be registered, and modifiers
        // come in the map's iteration order.
        if (spell == null || spell.isEmpty()) return new ArrayList<>();
        Map<String, SpellModifier> spellData = SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell).getModifiers();
        List<SpellModifier> list = new ArrayList<>();
        for (Map.Entry<String, SpellModifier> entry : spellData.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    public static List<String> filterByElement(
            List<String> spellIds,
            List<Spell> spells,
            Element element
    ) {
        // Each spell's element is compared with the Element name lowercased with the root locale.
        List<Spell> elementSpells = spells.stream()
                .filter(spell ->
                        spell.getElement().equals(element.name().toLowerCase(Locale.ROOT))
                )
                .toList();

        List<String> filteredIds  = new ArrayList<>();

        // Output follows the order of spells, not spellIds. An id appears once per matching Spell
        // entry, and ids with no Spell object are dropped.
        for (Spell spell : elementSpells) {
            if (spellIds.contains(spell.getId())) {
                filteredIds.add(spell.getId());
            }
        }

        return filteredIds;
    }

    public static void addSpellCooldown (Player player, String spell, int amount) {
        // For any Player that is not a ServerPlayer nothing happens. The cooldown is sent to the
        // client in a packet, not written to the capability here.
        if (player instanceof ServerPlayer serverPlayer) {
            int finalAmount = amount;

            // Cooldown reduction skill shortens the cooldown by a percentage, never below 1
            if (SkillsUtils.isSkillActive(serverPlayer, "cooldown_reduction")) {
                float cdr = SkillsUtils.getAnInt(serverPlayer, "cooldown_reduction");

                if (cdr > 0f) {
                    // The amount is divided by 1 + cdr/100: amount 100 with cdr 25 gives round(100
                    // / 1.25) = 80, and cdr 100 gives 50.
                    finalAmount = Math.max(1, Math.round(amount / (1.0f + cdr / 100f)));
                }
            }

            Networking.sendToClient(serverPlayer, new UpdateSpellsCooldownPacket(spell, finalAmount));
        }
    }
    public static double getRequiredLvl (String spell) {
        return SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell).getRequiredLevel();
    }

    public static boolean isUnlock (Player player, String index) {
        // Both flag checks go through getSpell, so a spell with no capability entry reports the
        // fallback's flags.
        return getSpell(player, index).isUnlock();
    }

    public static boolean isActive (Player player, String index) {
        return getSpell(player, index).isActive();
    }

    public static double getMaxLvl (String spell) {
        return SpellsRegistry.createSpellsList().getSpells().getSpells().get(spell).getMaxLevel();
    }

    public static boolean isMaxLevel (Player player, String spell) {
        // The int level is compared with the double from getMaxLvl, and levels above the maximum
        // also count.
        return getSpellLevel(player, spell) >= getMaxLvl(spell);
    }


    public static float getArtifactValue (Player player, String spell, String stat) {
        float artifactValue = 0f;

        try {
            // Any IllegalArgumentException in this block, including a stat name that is not a
            // StatType constant, leaves 0. The player's Spell is serialized to NBT for
            // ArtifactStatsManager.getAllStats.
            StatType statType = StatType.valueOf(stat.toUpperCase());
            artifactValue = ArtifactStatCalculator.getStatValue(ArtifactStatsManager.getAllStats(getSpell(player, spell).serializeNBT()), statType);
        } catch (IllegalArgumentException ignored) {}


        return artifactValue;
    }

    public static float getSpellValue (Player player, String spell, String modif) {
        float modifValue = getUpgradeValue(player, spell, modif);
        float artifactValue = getArtifactValue(player, spell, modif);

        // The artifact value works as a percentage bonus: 18 with an artifact value of 20 gives 18
        // + 3.6 = 21.6.
        return modifValue + (modifValue * artifactValue / 100.0f);
    }
}
