/*
 * Drives scroll items through the game mode's item-use call, as a right click in the air.
 * Afterwards it checks the player's unlocked spells, element, item cooldown, the stack count and
 * advancements. Each test gets a fresh SpellsWorld, closed after it.
 */
package it.callefen.etheria.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Scrolls used as the host drives a right click in the air (ServerPlayerGameMode.useItem). */
class ScrollUseTest {
    private SpellsWorld w;

    @BeforeEach
    void start() {
        w = new SpellsWorld();
    }

    @AfterEach
    void stop() {
        w.close();
    }

    private boolean granted(String advancement) {
        // Looks up the etheria:<advancement> entry from the server and reports whether the player
        // has completed it.
        return w.player.m_8960_().m_135996_(w.server.m_129889_().m_136041_(new ResourceLocation("etheria", advancement))).m_8193_();
    }

    private void use(ItemStack stack) {
        w.player.f_8941_.m_6261_(w.player, w.level, stack, InteractionHand.MAIN_HAND);
    }

    @Test
    void spellScrollUnlocksItsSpellOnce() {
        ItemStack scroll = w.hold(ItemRegistry.SPELL_SCROLL.get());
        // The spell is chosen by the stack's spell_id tag; without it the scroll names no spell.
        scroll.m_41784_().m_128359_("spell_id", "fireball");
        assertFalse(SpellsUtils.isUnlock(w.player, "fireball"));

        use(scroll);

        assertTrue(SpellsUtils.isUnlock(w.player, "fireball"), "unlocked in the capability");
        assertTrue(scroll.m_41619_(), "scroll used up");
        assertTrue(granted("spell_scroll"));

        // A second scroll of an unlocked spell is kept.
        ItemStack again = w.hold(ItemRegistry.SPELL_SCROLL.get());
        again.m_41784_().m_128359_("spell_id", "fireball");
        use(again);
        // A count of 1 means the second scroll was not used up.
        assertEquals(1, again.m_41613_());
    }

    @Test
    void elementaryScrollSetsThePlayersElementWhenItsChargeEnds() {
        ItemStack scroll = w.hold(ItemRegistry.ELEMENTARY_SCROLL_CRYO.get());
        assertEquals(Element.NONE, ElementsUtils.getElement(w.player));

        use(scroll);
        // After 39 ticks the charge has not ended; the element is set on the 40th tick after use.
        w.tick(39);
        assertEquals(Element.NONE, ElementsUtils.getElement(w.player), "still charging");
        w.tick(1);

        assertEquals(Element.CRYO, ElementsUtils.getElement(w.player));
        // The learned list holds only CRYO, so the scroll adds the element and also selects it.
        assertEquals(List.of(Element.CRYO), ElementsUtils.getLearnedElements(w.player));
        assertTrue(scroll.m_41619_(), "scroll used up");
        assertTrue(w.player.m_36335_().m_41519_(ItemRegistry.ELEMENTARY_SCROLL_CRYO.get()), "cooldown");
        assertTrue(granted("scroll"));
    }
}
