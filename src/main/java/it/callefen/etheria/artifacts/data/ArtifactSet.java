/*
 * Maps an item stack to one of five artifact sets, each with a string id, a Russian display name
 * and an element. Paradox detection runs first and overrides whatever element the stack carries.
 * Otherwise the element comes from the item itself when it implements IElementItem, or else from
 * ElementsUtils. PARADOX is the only set whose element is null.
 */
package it.callefen.etheria.artifacts.data;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import net.minecraft.world.item.ItemStack;

public enum ArtifactSet {
    PYRO("phoenix_fury", "Ярость Феникса", Element.PYRO),
    CRYO("winter_bastion", "Зимний Оплот", Element.CRYO),
    AERO("storm_song", "Песнь Бури", Element.AERO),
    HYDRO("tidal_depth", "Приливная Глубина", Element.HYDRO),
    PARADOX("paradox", "Парадокс", null);

    private final String id;
    private final String displayName;
    private final Element element;

    ArtifactSet(String id, String displayName, Element element) {
        this.id = id;
        this.displayName = displayName;
        this.element = element;
    }

    /**
     * Returns null for a null or empty stack, and for any element without a set. For example, an
     * ETHER item falls into the default branch, is neither VOID nor ENIGMA, and gets null.
     */
    public static ArtifactSet getSetForArtifact(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;

        // Используем ArtifactStatsManager для определения парадоксальности
        if (ArtifactStatsManager.isParadoxical(stack)) {
            return PARADOX;
        }

        // Обычные элементальные артефакты
        Element el = null;
        // The item's own element takes priority, so ElementsUtils is consulted only for items that
        // do not declare one.
        if (stack.m_41720_() instanceof IElementItem item) {
            el = item.getElement();
        } else {
            el = ElementsUtils.getElement(stack);
        }

        if (el != null) {
            return switch (el) {
                case PYRO -> PYRO;
                case CRYO -> CRYO;
                case AERO -> AERO;
                case HYDRO -> HYDRO;
                default -> {
                    // Matches by name and ignores case, so any element called VOID or ENIGMA maps
                    // to PARADOX, even when the stack did not pass the paradox check above.
                    if (!el.name().equalsIgnoreCase("VOID") && !el.name().equalsIgnoreCase("ENIGMA")) {
                        yield null;
                    }
                    yield PARADOX;
                }
            };
        }
        return null;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Null for PARADOX, so callers must handle a missing element.
     */
    public Element getElement() { return element; }
}
