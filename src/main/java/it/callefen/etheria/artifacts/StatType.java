/*
 * Lists the stat types an artifact can roll, each pairing a text key with a first/second range.
 * getRandomValue draws a value uniformly between the two bounds. The first bound may be larger
 * than the second, as in the negative cost stats. The display name is fixed once, when the enum
 * initialises.
 */
package it.callefen.etheria.artifacts;

import com.mojang.datafixers.util.Pair;

import net.minecraft.network.chat.Component;

/**
 * Tipi di statistiche supportati per gli artefatti.
 */
public enum StatType {
    /**
     * Ranges run from first to second, not low to high: here -10 + r·(-5) with r in [0,1) gives
     * rolls in (-15, -10].
     */
    ETHER_COST("ether_cost", Pair.of(-10f, -15f)),
    ETHER_OVERLOAD("ether_overload", Pair.of(-5f, -1f)),
    RITUAL_SPEED("ritual_speed", Pair.of(1f, 2f)),
    RITUAL_LUCK("ritual_luck", Pair.of(2f, 5f)),
    RITUAL_CRASH("ritual_crash", Pair.of(-10f, -0.5f)),
    RITUAL_STABILITY("ritual_stability", Pair.of(1f, 3f)),
    ETHER_SPLASH("ether_splash", Pair.of(1f, 4f)),
    ELEMENTAL_AMPLIFICATION("elementary_amplification", Pair.of(1f, 50f)),
    DAMAGE("damage", Pair.of(0.1f, 6f)),
    ATTACK_SPEED("attack_speed", Pair.of(0.1f, 2f)),
    MOVEMENT_SPEED("movement_speed", Pair.of(0.1f, 7f)),
    SPELL_SPEED("spell_speed", Pair.of(0.1f, 20f)),
    DURATION("spell_duration", Pair.of(5f, 30f)),
    RADIUS("radius", Pair.of(0.1f, 20f)),
    MAX_DISTANCE("max_distance", Pair.of(0.2f, 20f)),
    COOLDOWN("cooldown", Pair.of(-20f, -1f)),
    FROSTBITE("frostbite", Pair.of(1f, 4f)),
    BURN_EFFECT("burn_effect", Pair.of(1f, 4f)),
    CRIT_CHANCE("crit_chance", Pair.of(1f, 3f)),
    CRIT_DAMAGE("crit_damage", Pair.of(1f, 5f)),
    ATTACK_POWER("attack_power", Pair.of(1f, 5f)),
    ARMOR_PEN("armor_pen", Pair.of(1f, 5f)),
    MAX_HEALTH("max_health", Pair.of(0.5f, 2.5f)),
    AERO_DAMAGE("aero_damage", Pair.of(1f, 7f)),
    PYRO_DAMAGE("pyro_damage", Pair.of(1f, 7f)),
    CRYO_DAMAGE("cryo_damage", Pair.of(1f, 7f)),
    HYDRO_DAMAGE("hydro_damage", Pair.of(1f, 7f)),
    LIFE_STEAL("life_steal", Pair.of(5f, 15f)),
    STUN("stun", Pair.of(5f, 15f)),
    EXP_BOOST("exp_boost", Pair.of(5f, 20f)),
    POISON_CHANCE("poison_chance", Pair.of(2f, 10f)),
    ETHER_REGEN("ether_regen", Pair.of(8f, 30f)),
    /**
     * Empty key and a zero range, so getRandomValue always returns 0 for NONE.
     */
    NONE("", Pair.of(0f, 0f));

    private final String name;
    private final Pair<Float, Float> minMaxRange;

    StatType(String name, Pair<Float, Float> minMaxRange) {
        // Resolved once during enum initialisation; the calculator's NBT lookups use name() rather
        // than this string.
        this.name = Component.m_237115_(name).getString();
        this.minMaxRange = minMaxRange;
    }

    public float getRandomValue() {
        // Math.random() is below 1, so the second bound is never reached; for COOLDOWN, -20 + r·19
        // falls in [-20, -1).
        return (float) (Math.random() * (minMaxRange.getSecond() - minMaxRange.getFirst()) + minMaxRange.getFirst());
    }

    public String getName() {
        return name;
    }

    public Pair<Float, Float> getMinMaxRange() {
        return minMaxRange;
    }
}
