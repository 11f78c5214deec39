package it.callefen.etheria.artifacts;

import it.callefen.etheria.artifacts.data.ArtifactSet;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.WeaponUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Calcolatore per il sistema di artefatti e statistiche.
 * <p>
 * Compiti:
 * <ul>
 *   <li>Somma statistiche da tutti gli artefatti equipaggiati ({@link #updateStats(List)}).</li>
 *   <li>Crea il {@link DamageContext} per la pipeline di danno,
 *       aggregando statistiche degli artefatti e set bonus dal giocatore e attributi
 *       dall'arma in mano (main + off hand) tramite {@link #createContext}.</li>
 *   <li>Fornisce helper statici per leggere stat individuali da liste/stack
 *       senza istanziare il calcolatore.</li>
 * </ul>
 */
@Data
public class ArtifactStatCalculator {

    /**
     * The constructor seeds every StatType with 0, so reads always find an entry even before
     * updateStats runs.
     */
    private final EnumMap<StatType, Float> finalStats = new EnumMap<>(StatType.class);
    private Map<String, Element> elements = new HashMap<>();

    public ArtifactStatCalculator() {
        for (StatType stat : StatType.values()) {
            finalStats.put(stat, 0f);
        }
    }

    /**
     * Registra gli elementi degli artefatti elementali equipaggiati.
     *
     * @param artifacts lista di ItemStack degli artefatti equipaggiati
     */
    public void updateElements(List<ItemStack> artifacts) {
        elements.clear();
        for (ItemStack artifact : artifacts) {
            if (artifact.m_41720_() instanceof IElementItem) {
                Element element = ElementsUtils.getElement(artifact);
                // Keyed by the lower-cased element name, so two artifacts of one element keep one
                // entry. The map is cleared first, so entries from earlier calls are dropped.
                elements.put(element.name().toLowerCase(Locale.ROOT), element);
            }
        }
    }

    /**
     * Somma le statistiche degli artefatti equipaggiati nelle statistiche finali.
     *
     * @param artifacts lista di ItemStack degli artefatti equipaggiati
     */
    public ArtifactStatCalculator updateStats(List<ItemStack> artifacts) {
        // Every stat is written back. Stats no current artifact carries are reset to 0.
        EnumMap<StatType, Float> tempStats = new EnumMap<>(StatType.class);

        for (ItemStack artifact : artifacts) {
            Map<StatType, Float> artifactStats = ArtifactStatsManager.getAllStats(artifact);
            for (Map.Entry<StatType, Float> entry : artifactStats.entrySet()) {
                StatType stat = entry.getKey();
                float value = entry.getValue();
                tempStats.merge(stat, value, Float::sum);
            }
        }

        for (StatType stat : StatType.values()) {
            finalStats.put(stat, tempStats.getOrDefault(stat, 0f));
        }
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * Ottiene il valore di una statistica specifica.
     *
     * @param statType tipo di statistica da ottenere
     * @return valore della statistica, o 0 se non presente
     */
    public float getStatValue(StatType statType) {
        return finalStats.getOrDefault(statType, 0f);
    }

    /**
     * Ottiene il valore di una statistica specifica da una lista di ItemStack.
     *
     * @param artifacts  lista di ItemStack degli artefatti equipaggiati
     * @param statType tipo di statistica da ottenere
     * @return valore della statistica, o 0 se non presente
     */
    public static float getStatValue(List<ItemStack> artifacts, StatType statType) {
        // A null or empty list gives 0. Null stacks, and stacks where m_41619_() is true, are
        // skipped below.
        if (artifacts == null || artifacts.isEmpty()) {
            return 0f;
        }

        float total = 0f;
        for (ItemStack artifact : artifacts) {
            if (artifact != null && !artifact.m_41619_()) {
                Map<StatType, Float> artifactStats = ArtifactStatsManager.getAllStats(artifact);
                total += artifactStats.getOrDefault(statType, 0f);
            }
        }
        return total;
    }

    /**
     * Ottiene il valore di una statistica specifica da un ItemStack.
     *
     * @param stack     ItemStack dell'artefatto
     * @param statType  tipo di statistica da ottenere
     * @return valore della statistica, o 0 se non presente
     */
    public static float getStatValue(ItemStack stack, StatType statType) {
        if (stack == null || stack.m_41619_()) {
            return 0f;
        }
        Map<StatType, Float> artifactStats = ArtifactStatsManager.getAllStats(stack);
        return artifactStats.getOrDefault(statType, 0f);
    }

    public static float getStatValue(ItemStack weapon, List<ItemStack> artifacts, StatType stat) {
        float total = 0f;
        if (weapon != null && !weapon.m_41619_() && weapon.m_41782_()) {
            CompoundTag tag = weapon.m_41783_();
            // The entry is read only when "etheria$stats" has tag type 10. The key is the enum
            // constant name, not the translated getName() text.
            if (tag != null && tag.m_128425_("etheria$stats", 10)) {
                CompoundTag stats = tag.m_128469_("etheria$stats");
                if (stats.m_128441_(stat.name())) {
                    total += stats.m_128457_(stat.name());
                }
            }
        }
        // The weapon's stored value and the artifact total are simply added together.
        total += getStatValue(artifacts, stat);
        return total;
    }

    public static float getStatValue(Map<StatType, Float> stats, StatType statType) {
        if (stats == null) return 0f;
        return stats.getOrDefault(statType, 0f);
    }

    /* =========================================================
     *  Integrazione pipeline danno
     * ========================================================= */

    /**
     * Costruisce il {@link DamageContext} completo per il calcolo del danno
     * di un incantesimo, aggregando:
     * <ul>
     *   <li>Bonus da set di artefatto</li>
     *   <li>Bonus generici dagli artefatti (damage, crit_chance, crit_damage, ecc.)</li>
     *   <li>Bonus elementali, danno piatto e attributi dall'arma in mano (main hand + off hand)</li>
     * </ul>
     *
     * @param attacker      L'entità che lancia l'incantesimo
     * @param rawSpellBaseDamage    Il danno base grezzo dell'incantesimo
     * @param spellElement  L'elemento primario dell'incantesimo
     * @return {@link DamageContext} pronto per la pipeline
     */
    public static DamageContext createContext(LivingEntity attacker, float rawSpellBaseDamage, Element spellElement) {
        // Passing a null spellId means a catalyst in main hand adds no flat damage on this path.
        return createContext(attacker, null, rawSpellBaseDamage, spellElement);
    }

    /**
     * Versione con spellId: il danno piatto di un catalizzatore in main hand
     * viene aggiunto solo se {@code spellId} non è null.
     */
    public static DamageContext createContext(LivingEntity attacker,
                                               String spellId,
                                               float rawSpellBaseDamage,
                                               Element spellElement) {
        StatCollector stats = new StatCollector();

        // Arma in main hand
        ItemStack mainHand = attacker.m_21205_();
        if (mainHand.m_41720_() instanceof WeaponItem weapon) {
            // Non-catalyst weapons always add flat damage. A catalyst adds it only when a spellId
            // is given.
            if (!(weapon instanceof CatalystItem)  || spellId != null) {
                stats.flatWeaponDamage += weapon.calculateDamage(mainHand);
            }
            // Attributes are collected whether or not the flat damage above was added.
            collectWeaponAttributes(mainHand, weapon.getAdditionalAttribute(), stats);
        }

        // Arma in off hand (es. spada in off + catalyst in main)
        ItemStack offHand = attacker.m_21206_();
        // The off hand contributes attributes only, never flat damage.
        if (offHand.m_41720_() instanceof WeaponItem offHandWeapon) {
            collectWeaponAttributes(offHand, offHandWeapon.getAdditionalAttribute(), stats);
        }

        // --- Player (set bonus, artefatti) ---
        if (attacker instanceof Player player) {
            // With no capability present, no artifact or set bonuses apply. The base crit values
            // from StatCollector remain.
            CapabilityRegistry.getCapability(player).ifPresent(cap -> {

                List<ItemStack> artifacts = new ArrayList<>(cap.getArtifacts().values());

                // damage, crit_chance, crit_damage, amplification, element bonuses
                stats.globalDamagePercent += ArtifactStatCalculator.getStatValue(artifacts, StatType.DAMAGE);
                stats.critRate += ArtifactStatCalculator.getStatValue(artifacts, StatType.CRIT_CHANCE);
                stats.critDamage += ArtifactStatCalculator.getStatValue(artifacts, StatType.CRIT_DAMAGE);
                stats.amplification += ArtifactStatCalculator.getStatValue(artifacts, StatType.ELEMENTAL_AMPLIFICATION);

                // Each element starts at 0 in StatCollector, so merge always sums onto weapon
                // bonuses already collected.
                stats.elementBonuses.merge(Element.AERO, ArtifactStatCalculator.getStatValue(artifacts, StatType.AERO_DAMAGE), Float::sum);
                stats.elementBonuses.merge(Element.PYRO, ArtifactStatCalculator.getStatValue(artifacts, StatType.PYRO_DAMAGE), Float::sum);
                stats.elementBonuses.merge(Element.CRYO, ArtifactStatCalculator.getStatValue(artifacts, StatType.CRYO_DAMAGE), Float::sum);
                stats.elementBonuses.merge(Element.HYDRO, ArtifactStatCalculator.getStatValue(artifacts, StatType.HYDRO_DAMAGE), Float::sum);

                // --- SET BONUS ---

                if (cap.hasSetBonus(ArtifactSet.PYRO, 2)) {
                    stats.elementBonuses.merge(Element.PYRO, 15f, Float::sum);
                }

                if (cap.hasSetBonus(ArtifactSet.CRYO, 2)) {
                    stats.elementBonuses.merge(Element.CRYO, 15f, Float::sum);
                }

                if (cap.hasSetBonus(ArtifactSet.AERO, 2)) {
                    stats.elementBonuses.merge(Element.AERO, 15f, Float::sum);
                }

                if (cap.hasSetBonus(ArtifactSet.HYDRO, 2)) {
                    stats.elementBonuses.merge(Element.HYDRO, 15f, Float::sum);
                }

                // PARADOX adds to global damage instead of to one element.
                if (cap.hasSetBonus(ArtifactSet.PARADOX, 2)) {
                    stats.globalDamagePercent += 20f;
                }
            });
        }

        // Always 0 here, and runeBonusPercent is never raised in this class.
        float spellSpecificPercent = 0f;

        // Only the bonus matching the spell's element reaches the context. Bonuses for other
        // elements are dropped.
        float matchedElementBonus = stats.elementBonuses.getOrDefault(spellElement, 0f);

        return new DamageContext(
                attacker,
                spellElement,
                rawSpellBaseDamage,
                stats.flatWeaponDamage,
                stats.globalDamagePercent,
                matchedElementBonus,
                stats.runeBonusPercent,
                spellSpecificPercent,
                stats.amplification,
                stats.critRate,
                stats.critDamage
        );
    }

    /**
     * Colleziona gli attributi star-scaled di un'arma nel collector.
     * Unisce attributi e attributi passivi e prende il valore all'indice
     * delle stelle, limitato all'ultimo valore disponibile.
     */
    private static void collectWeaponAttributes(ItemStack stack, AttributeEffectBuilder builder, StatCollector stats) {
        if (builder == null) return;
        int stars = WeaponUtils.getStars(stack);


        // Built as a new map, so putAll does not touch the builder's maps. A passive entry
        // replaces a regular entry with the same StatType.
        Map<StatType, double[]> combined = new LinkedHashMap<>(builder.getAttributes());
        combined.putAll(builder.getPassiveAttributes());

        for (Map.Entry<StatType, double[]> entry : combined.entrySet()) {
            double[] vals = entry.getValue();
            // The index is clamped to the last value. For example, stars 5 with 3 values reads
            // index 2. A null or empty array gives 0.
            float val = vals != null && vals.length > 0
                    ? (float) vals[Math.min(stars, vals.length - 1)]
                    : 0f;

            // StatTypes not listed here have no effect on the damage context.
            switch (entry.getKey()) {
                case DAMAGE                  -> stats.globalDamagePercent += val;
                case CRIT_CHANCE             -> stats.critRate += val;
                case CRIT_DAMAGE             -> stats.critDamage += val;
                case ELEMENTAL_AMPLIFICATION -> stats.amplification += val;
                case AERO_DAMAGE             -> stats.elementBonuses.merge(Element.AERO, val, Float::sum);
                case PYRO_DAMAGE             -> stats.elementBonuses.merge(Element.PYRO, val, Float::sum);
                case CRYO_DAMAGE             -> stats.elementBonuses.merge(Element.CRYO, val, Float::sum);
                case HYDRO_DAMAGE            -> stats.elementBonuses.merge(Element.HYDRO, val, Float::sum);
            }
        }
    }

    /* =========================================================
     *  Helpers locali
     * ========================================================= */

    /** Accumula i valori grezzi di statistiche elaborate durante createContext. */
    private static class StatCollector {
        float flatWeaponDamage      = 0f;
        float globalDamagePercent   = 0f;
        /**
         * Base crit rate 5 and crit damage 50 apply before any weapon or artifact bonus is added.
         */
        float critRate              = 5f;
        float critDamage            = 50f;
        float amplification         = 0f;
        float runeBonusPercent      = 0f;
        final Map<Element, Float> elementBonuses = new EnumMap<>(Element.class);

        /**
         * Every element is pre-filled with 0 so lookups and merges never hit a missing key.
         */
        StatCollector() {
            for (Element e : Element.values()) {
                elementBonuses.put(e, 0f);
            }
        }
    }
}
