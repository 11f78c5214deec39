/*
 * Names each magic element and parses element names from text.
 */
package it.callefen.etheria.magic.elements;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

public enum Element implements StringRepresentable {
    NONE,
    ETHER,
    PYRO,
    CRYO,
    AERO,
    HYDRO,
    TERRA,
    ELECTRO,
    PARADOXICAL,
    SOURCE,
    ENIGMA;

    @Override
    public @NotNull String m_7912_() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Parses without regard to case; null, empty or unknown input gives NONE, and "paradox" is
     * accepted as PARADOXICAL.
     */
    public static Element ofString(String element) {
        if (element == null || element.isEmpty()) return NONE;

        try {
            if (element.equalsIgnoreCase("PARADOX"))
                element = "PARADOXICAL";
            return Element.valueOf(element.toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return Element.NONE;
        }
    }

}
