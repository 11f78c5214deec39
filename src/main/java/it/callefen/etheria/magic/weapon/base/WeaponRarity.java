/*
 * Defines six weapon rarity tiers in ascending order. Each tier carries a damage bonus, a speed
 * bonus and two int values stored as startColor and endColor. COMMON has zero bonuses, and both
 * bonuses rise with each tier up to STARRY.
 */
package it.callefen.etheria.magic.weapon.base;

import lombok.Getter;

@Getter
public enum WeaponRarity {
        // Comune
        COMMON(0f, 0f, -3159576, -6639164),

        // Rafforzato
        FORTIFIED(0.4f, 0.05f, -5968997, -10643379),

        // Raro
        RARE(1.0f, 0.10f, -8732974, 1216780543),

        // Antico
        ANCIENT(2.0f, 0.15f, -3173655, -10012782),

        // Ascendente
        ASCENDED(4.0f, 0.20f, -2228226, -6706463),

        // Stellare
        STARRY(5.0f, 0.25f, -657237, -4809118);

        private final float damageBonus;
        private final float speedBonus;

        private final int startColor;
        private final int endColor;

        /**
         * The first constructor argument is stored as damageBonus and the second as speedBonus.
         */
        WeaponRarity(float bonus, float speed, int startColor, int endColor) {
            this.damageBonus = bonus;
            this.speedBonus = speed;
            this.startColor = startColor;
            this.endColor = endColor;
        }
    }
