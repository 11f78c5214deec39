/*
 * Ordered ritual stages: one before, eight numbered phases and one after; ordinal() follows this
 * order.
 */
package it.callefen.etheria.magic.rituals.data;

public enum RitualStage {
    BEFORE_RITUAL,
    RITUAL_PHASE_1,
    RITUAL_PHASE_2,
    RITUAL_PHASE_3,
    RITUAL_PHASE_4,
    RITUAL_PHASE_5,
    RITUAL_PHASE_6,
    RITUAL_PHASE_7,
    RITUAL_PHASE_8,
    AFTER_RITUAL,
}
