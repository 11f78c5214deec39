/*
 * Tests elemental reactions by calling ElementHandler.addElement directly on ShatteredEcho mobs
 * and reading their health and element capability afterwards. A new SpellsWorld is made before
 * each test and closed after, so mobs and auras do not carry over. Health starts at 20, so each
 * expected value is worked out by hand from the hit sizes.
 */
package it.callefen.etheria.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.registry.CapabilityRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Two elements on one mob through ElementHandler.addElement, as the spells' hits apply them. */
class ElementReactionTest {
    private SpellsWorld w;

    @BeforeEach
    void start() {
        w = new SpellsWorld();
    }

    @AfterEach
    void stop() {
        w.close();
    }

    /** The first hit (2 damage) leaves its aura; the second (4 damage) reacts with it and uses it up. */
    @ParameterizedTest(name = "{0} on {1}")
    @CsvSource({
            "PYRO, CRYO, 8",   // melt
            "CRYO, PYRO, 6",   // reverse melt
            "PYRO, HYDRO, 6",  // vaporize
            "HYDRO, PYRO, 8"}) // reverse vaporize
    void meltAndVaporizeMultiplyTheSecondHit(Element second, Element aura, float reactionDamage) {
        // One mob per case; the CsvSource supplies only the elements and the damage the reaction
        // is expected to deal.
        ShatteredEcho mob = w.mob(0, 0, 3);

        ElementHandler.addElement(w.player, mob, aura, 2F, 100, true, false);
        assertEquals(18F, mob.m_21223_(), 1e-4);
        assertTrue(cap(mob).hasElement(aura));

        ElementHandler.addElement(w.player, mob, second, 4F, 100, true, false);
        // The second hit of 4 is multiplied. For example PYRO on a CRYO aura deals 4 x 2 = 8,
        // leaving 18 - 8 = 10, while the reverse pairs deal 4 x 1.5 = 6.
        assertEquals(18F - reactionDamage, mob.m_21223_(), 1e-4);
        assertFalse(cap(mob).hasElement(aura), "aura used up");
        assertFalse(cap(mob).hasElement(second), "a reacting element leaves no aura");
    }

    @Test
    void swirlHitsTheTargetAgainAndSpreadsTheElementAround() {
        ShatteredEcho mob = w.mob(0, 0, 3);
        // The near mob is 2 blocks from the target, inside the spread; the far one is 12 blocks
        // away, outside it.
        ShatteredEcho near = w.mob(2, 0, 3);
        ShatteredEcho far = w.mob(12, 0, 3);

        ElementHandler.addElement(w.player, mob, Element.PYRO, 2F, 100, true, false);
        w.tick(20); // past the first hit's invulnerability; the aura lasts
        assertTrue(cap(mob).hasElement(Element.PYRO));
        ElementHandler.addElement(w.player, mob, Element.AERO, 10F, 100, true, false);

        // 18 - 10 - 6 = 2, where 6 is 60% of the 10-damage hit.
        assertEquals(18F - 10F - 6F, mob.m_21223_(), 1e-4, "hit plus 60% swirl");
        assertFalse(cap(mob).hasElement(Element.PYRO), "aura used up");
        // 80% of the 10-damage hit is 8, taken from the near mob's 20.
        assertEquals(20F - 8F, near.m_21223_(), 1e-4, "80% to others within 4 blocks");
        assertEquals(20F, far.m_21223_(), 1e-4);
        assertEquals(20F, w.player.m_21223_(), 1e-4, "the caster is spared");
    }

    @Test
    void sameElementDoesNotReact() {
        ShatteredEcho mob = w.mob(0, 0, 3);
        ElementHandler.addElement(w.player, mob, Element.CRYO, 2F, 100, true, false);
        ElementHandler.addElement(w.player, mob, Element.CRYO, 4F, 100, true, false);
        // 20 - 2 - 4 = 14: the second hit is not multiplied, and the CRYO aura stays.
        assertEquals(14F, mob.m_21223_(), 1e-4);
        assertTrue(cap(mob).hasElement(Element.CRYO));
    }

    private static EntityCapability cap(ShatteredEcho mob) {
        return CapabilityRegistry.getEntityCap(mob);
    }
}
