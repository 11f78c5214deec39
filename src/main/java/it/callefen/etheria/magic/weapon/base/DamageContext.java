/*
 * Holds the inputs for one spell hit and turns them into final damage. resolve() adds skill-based
 * percent bonuses when the attacker is a player and sums every percent bonus additively. It then
 * applies a multiplier floored at 0.1, the configured spell modifier and a crit roll, and clamps
 * the result to at least 1. The grimoire metadata fields are set after construction and take
 * effect only if they are set before resolve() is called.
 */
package it.callefen.etheria.magic.weapon.base;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.integration.esotera.MagicSkillsHandler;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.utils.RandomUtils;

import java.util.Random;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

@Getter
public class DamageContext {
    private final LivingEntity attacker;
    private final Element spellElement;
    private final float baseSpellDamage;
    private final float weaponFlatDamage;

    // Categorizzazione Bonus
    private final float globalDamagePercent;
    private final float elementalDamagePercent;
    private final float runeDamagePercent;
    private final float spellSpecificPercent;
    private final float critRate;
    private final float critDamage;
    private final float elementalAmplification;
    
    // Metadata skill Grimorio
    @Setter private String spellId;
    @Setter private boolean castWithGrimoire;
    @Setter private boolean grimoireProjectile;
    @Setter private boolean chargedGrimoireProjectile;
    @Setter private boolean grimoireRebound;

    /**
     * A single Random instance is shared by all contexts for crit rolls.
     */
    private static final Random random = RandomUtils.random();

    public DamageContext(LivingEntity attacker, Element spellElement, float baseSpellDamage, float weaponFlatDamage,
                         float globalDamagePercent, float elementalDamagePercent, float runeDamagePercent,
                         float spellSpecificPercent, float elementalAmplification, float critRate, float critDamage) {
        this.attacker = attacker;
        this.spellElement = spellElement;
        this.baseSpellDamage = baseSpellDamage;
        this.weaponFlatDamage = weaponFlatDamage;

        this.globalDamagePercent = globalDamagePercent;
        this.elementalDamagePercent = elementalDamagePercent;
        this.runeDamagePercent = runeDamagePercent;
        this.spellSpecificPercent = spellSpecificPercent;
        this.elementalAmplification = elementalAmplification;

        // Crit rate is treated as a percentage and clamped to 0–100; crit damage is kept
        // non-negative.
        this.critRate = Math.min(100f, Math.max(0f, critRate));
        this.critDamage = Math.max(0f, critDamage);
    }

    /**
     * Each call rolls a new crit and, for a server player, records the resolve again, so calling
     * it twice can return different results.
     */
    public DamageResult resolve() {
        float skillBonusPercent = 0;
        if (attacker instanceof Player player) {
            // Recording happens only for a ServerPlayer whose level is not client side.
            if (attacker instanceof ServerPlayer sp && !sp.m_9236_().m_5776_()) {
                MagicSkillsHandler.recordSpellResolve(sp, spellId, spellElement, grimoireProjectile, chargedGrimoireProjectile, grimoireRebound);
            }
            // The else-if chain lets at most one element-specific skill apply, and the spell's
            // element selects it.
            if (spellElement == Element.PYRO && SkillsUtils.isSkillActive(player, "spark")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "spark");
            } else if (spellElement == Element.CRYO && SkillsUtils.isSkillActive(player, "frost")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "frost");
            } else if (spellElement == Element.HYDRO && SkillsUtils.isSkillActive(player, "stream")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "stream");
            } else if (spellElement == Element.AERO && SkillsUtils.isSkillActive(player, "gust")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "gust");
            }

            if (isElemental(spellElement) && SkillsUtils.isSkillActive(player, "elemental_power")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "elemental_power");
            }
            
            if (isBaseSpell(spellId) && SkillsUtils.isSkillActive(player, "core_amplification")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "core_amplification");
            }

            if (SkillsUtils.isSkillActive(player, "magic_amplifier")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "magic_amplifier");
            }

            if (castWithGrimoire && SkillsUtils.isSkillActive(player, "archmage")) {
                skillBonusPercent += SkillsUtils.getAnInt(player, "archmage");
            }

            if (grimoireProjectile) {
                if (SkillsUtils.isSkillActive(player, "grimoire_charge")) {
                    skillBonusPercent += SkillsUtils.getAnInt(player, "grimoire_charge");
                }
                skillBonusPercent += MagicSkillsHandler.getGrimoireFocusBonus(player);
            }

            // The killing-rhythm bonus is added for every player, whatever the element or spell.
            skillBonusPercent += MagicSkillsHandler.getKillingRhythmBonus(player);
        }

        float totalBase = baseSpellDamage + weaponFlatDamage;

        // Somma additiva di tutte le percentuali
        float totalPercentBonus = globalDamagePercent + elementalDamagePercent + runeDamagePercent + spellSpecificPercent + skillBonusPercent + (elementalAmplification * 0.5f);

        // 3. Moltiplicatore finale: 1 + (Somma / 100)
        float multiplier = 1.0f + Math.max(-0.9f, totalPercentBonus / 100f);

        // Example: base 10 plus weapon 2 gives 12. Percents of 20 + 15 + 10 plus an amplification
        // of 40 × 0.5 = 20 sum to 65%, so the multiplier is 1.65 and the damage is 19.8. A sum of
        // −150% is capped at −0.9, which leaves a multiplier of 0.1.
        float calculatedDamage = totalBase * multiplier;

        // The configured modifier scales the damage after the percent bonuses and before the crit.
        if(EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            calculatedDamage *= EtheriaConfig.COMMON.spellsModifier.get();
        }

        // 4. Critico: applicato separatamente sul danno già scalato
        boolean isCrit = isCrit();
        // With 50 crit damage, 19.8 becomes 19.8 × 1.5 = 29.7.
        if (isCrit) {
            calculatedDamage *= (1.0f + (critDamage / 100f));
        }

        // The 1.0 floor means even zero base damage still deals 1.
        return new DamageResult(Math.max(1.0f, calculatedDamage), isCrit);
    }

    private static boolean isElemental(Element element) {
        return element == Element.PYRO || element == Element.CRYO || element == Element.HYDRO || element == Element.AERO;
    }

    private static boolean isBaseSpell(String id) {
        return "fireball".equals(id) || "icy_spear".equals(id) || "aqua_scalpel".equals(id) || "air_blade".equals(id);
    }

    /**
     * Each call makes an independent roll. A rate of 0 never crits, and a rate of 100 always does,
     * because nextFloat() × 100 stays below 100.
     */
    public boolean isCrit() {
        return (random.nextFloat() * 100f) < critRate;
    }

    public record DamageResult(float damage, boolean isCrit) {}
}
