/*
 * Maps elements to and from players, items, item ids and strings, and supplies each element's
 * colors and colored chat text. Player lookups read the capability obtained from
 * CapabilityRegistry, and setElement writes to it and then syncs. getColorByElement and
 * getEndColorByElement hold one start and one end color per element, and the gradient text and the
 * 40-tick pulsing colors blend between these two. Enigma colors come from EnigmaUtils.
 */
package it.callefen.etheria.magic.elements;

import com.mojang.blaze3d.Blaze3D;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ColorUtils;
import it.callefen.etheria.utils.ItemUtils;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ElementsUtils {
    /**
     * Derives the element from the item's id text rather than from the item type, so an id whose
     * name part does not match an element constant throws from Element.valueOf.
     */
    public static Element getElementFromItemId(ItemStack item) {
        String itemId = ItemUtils.getItemIdFromStack(item);
        return getElement(getElementIdNameFromItemId(itemId));
    }

    /**
     * Takes the part after the colon and splits it on underscores, using the third piece if there
     * is one, else the second. For example, "etheria:foo_bar_pyro" gives PYRO and
     * "etheria:ring_hydro" gives HYDRO. An id with no colon, or with a single-piece name, gives
     * CRYO.
     */
    public static String getElementIdNameFromItemId(String itemId) {
        String[] parts = itemId.split(":");

        if (parts.length > 1) {
            String[] subParts = parts[1].split("_");

            if (subParts.length > 2) {
                return subParts[2].toUpperCase(Locale.ROOT);
            } else if (subParts.length > 1) {
                return subParts[1].toUpperCase(Locale.ROOT);
            }
        }

        return "CRYO";
    }

    /**
     * The first active element counts as the player's main element; with no active element the
     * result is NONE.
     */
    public static Element getElement(Player player) {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);

        List<Element> active = cap.getActiveElements();
        if (!active.isEmpty()) return active.get(0);
        return Element.NONE;
    }

    /**
     * When the active list is empty this falls back to getElement, which returns NONE for an empty
     * active list.
     */
    public static Element getRandomActiveElement(Player player) {
        List<Element> active = getActiveElements(player);

        if (active.isEmpty())
            return getElement(player);

        return active.get(player.m_217043_().m_188503_(active.size()));
    }

    public static List<Element> getActiveElements(Player player) {
        return CapabilityRegistry.getCap(player).getActiveElements();
    }

    public static List<Element> getLearnedElements(Player player) {
        return CapabilityRegistry.getCap(player).getLearnedElements();
    }

    public static boolean hasActiveElement(Player player, Element element) {
        return CapabilityRegistry.getCap(player).isActiveElement(element);
    }

    public static Element getElement(ItemStack itemStack) {
        return getElement(itemStack.m_41720_());
    }

    /**
     * Items that do not implement IElementItem count as ETHER, not NONE.
     */
    public static Element getElement(Item item) {
        if (item instanceof IElementItem iElementItem)
            return iElementItem.getElement();
        return Element.ETHER;
    }

    public static String getStringElement(Player player) {
        return getElement(player).name().toUpperCase();
    }

    /**
     * Unlike Element.ofString, this has no fallback: an unknown name throws
     * IllegalArgumentException, and a null string throws.
     */
    public static Element getElement(String string) {
        return Element.valueOf(string.toUpperCase(Locale.ROOT));
    }

    /**
     * An unknown name throws before either change is made. The element is learned and activated
     * first, and a single sync call then sends both changes.
     */
    public static void setElement(Player player, String element) {
        CapabilityRegistry.getCap(player).learnElement(Element.valueOf(element.toUpperCase(Locale.ROOT)));
        CapabilityRegistry.getCap(player).activateElement(Element.valueOf(element.toUpperCase(Locale.ROOT)));
        SyncCapabilityManager.sync(player);
    }

    /**
     * Covers only six elements. "aqua" and "hydro" share index 2, and any other name gives 0, the
     * same as pyro.
     */
    public static int getElementIndex(String element) {
        return switch (element.toLowerCase(Locale.ROOT)) {
            case "pyro" -> 0;
            case "terra" -> 1;
            case "aqua", "hydro" -> 2;
            case "aero" -> 3;
            case "ether" -> 4;
            case "cryo" -> 5;
            default -> 0;
        };
    }

    /**
     * The switch has no default branch, so adding an Element constant fails to compile until it
     * gets a case here. PARADOXICAL reuses the SOURCE palette, while TERRA and HYDRO always return
     * one fixed color.
     */
    public static Color getRandomColorByElement(Element element) {
        return switch (element) {
            case NONE -> Color.WHITE;
            case PARADOXICAL -> getRandomColorByElement(Element.SOURCE);
            case SOURCE ->
                    ColorUtils.getRandomColor(new Color(0xFFFFDF), new Color(0xFFE77C), new Color(0xF5AB47), new Color(0xB25F29));
            case ELECTRO -> ColorUtils.getRandomColor(new Color(0xDEBAFF), new Color(0xCE84FF));
            case PYRO -> ColorUtils.getRandomColor(new Color(0xDF3E34), new Color(0xFF6E00), new Color(0x5E020A), new Color(0xB31D16));
            case TERRA -> new Color(0xCBEC95);
            case HYDRO -> new Color(0x7AC0D5);
            case AERO -> ColorUtils.getRandomColor(new Color(0x777F83), new Color(0x8F9193), new Color(0xCCD0D3), new Color(0xCFDDE8));
            case ETHER -> ColorUtils.getRandomColor(new Color(0xD5B9ED), new Color(0xFDF9FF), new Color(0xBE99DE), new Color(0xE2D7F9));
            case CRYO -> ColorUtils.getRandomColor(new Color(0xD5FBFF), new Color(0x8FD7FB), new Color(0xA5E8FF), new Color(0x539ED7));
            case ENIGMA -> ColorUtils.getRandomColor(EnigmaUtils.startColor, EnigmaUtils.endColor);
        };
    }

    /**
     * ELECTRO has no case of its own and falls to the default, which is the same near-white as
     * NONE.
     */
    public static Color getColorByElement(Element element) {
        return switch (element) {
            case PYRO -> new Color(0xDF3E34);
            case TERRA -> new Color(0xCBEC95);
            case HYDRO -> new Color(0x69A8FB);
            case AERO -> new Color(0xCFDDE8);
            case ETHER -> new Color(0xCF92E9);
            case CRYO -> new Color(0xB9EBFF);
            case NONE -> new Color(0xFAFAFA);
            case SOURCE -> new Color(0xFFF0B4);
            // Off the client, the static EnigmaUtils.startColor is returned; on the client,
            // EnigmaUtils.getEnigmaStartColor() is returned instead.
            case ENIGMA -> FMLEnvironment.dist != Dist.CLIENT ? EnigmaUtils.startColor : EnigmaUtils.getEnigmaStartColor();
            case PARADOXICAL -> new Color(0xFFEB91);
            default -> new Color(0xFAFAFA);
        };
    }

    /**
     * Matches exact RGB values from a table of its own, which differs from getColorByElement for
     * every element except AERO. A color that matches no entry, including one with a different
     * alpha, gives NONE.
     */
    public static Element getElementByColor(Color element) {
        return element.equals(new Color(0xD2857A)) ? Element.PYRO :
                element.equals(new Color(0x8DD27A)) ? Element.TERRA :
                        element.equals(new Color(0x7ABED2)) ? Element.HYDRO :
                                element.equals(new Color(0xCFDDE8)) ? Element.AERO :
                                        element.equals(new Color(0xB77AE2)) ? Element.ETHER :
                                                element.equals(new Color(0x7A91D2)) ? Element.CRYO :
                                                        element.equals(new Color(0xD5D5D5)) ? Element.NONE : Element.NONE;
    }

    /**
     * PARADOXICAL borrows the Enigma end color, and ELECTRO falls to the green default.
     */
    public static Color getEndColorByElement(Element element) {
        return switch (element) {
            case PYRO -> new Color(0x842A0C);
            case TERRA -> new Color(0x5D984D);
            case HYDRO -> new Color(0x2465A3);
            case AERO -> new Color(0x9AB1C4);
            case ETHER -> new Color(0x673792);
            case CRYO -> new Color(0x6084A8);
            case NONE -> new Color(0x8E8E8E);
            case SOURCE -> new Color(0xB25F29);
            case ENIGMA -> EnigmaUtils.endColor;
            case PARADOXICAL -> getEndColorByElement(Element.ENIGMA);
            default -> new Color(0x68A857);
        };
    }

    /**
     * Passes a tick offset of zero, so the animated elements use the current time unchanged.
     */
    public static MutableComponent getElementText(String text, Element element) {
        return getElementText(text, element, 0);
    }

    public static Component getElementTextByEndColor(String text, Element element) {
        return Component.m_237113_(text)
                .m_130948_(Style.f_131099_.m_178520_(getEndColorByElement(element).getRGB()));
    }

    /**
     * Only ENIGMA, SOURCE and PARADOXICAL get the animated per-character gradient; every other
     * element returns one component in its start color. The animated branch reads Minecraft client
     * timing and so can run only on the client.
     */
    public static MutableComponent getElementText(String text, Element element, int tickOff) {
        if (element != Element.ENIGMA && element != Element.SOURCE && element != Element.PARADOXICAL) {
            return Component.m_237113_(text)
                    .m_130948_(Style.f_131099_.m_178520_(getColorByElement(element).getRGB()));
        } else {
            // Time is measured in ticks: the timer value multiplied by 20, plus tickOff, plus the
            // partial tick. Giving separate lines different offsets shifts their animation phase.
            float tick = (float) (Blaze3D.m_83640_() * 20.0) + tickOff + Minecraft.m_91087_().getPartialTick();
            Color startColor;
            Color endColor;
            if (element == Element.PARADOXICAL) {
                // The ratio changes with tick, so the gradient drifts between the Enigma and
                // Source palettes over time.
                float ratio = (Mth.m_14031_(tick * 0.05F) + 1.0F) / 2.0F;
                startColor = lerpColor(EnigmaUtils.startColor, getColorByElement(Element.SOURCE), ratio);
                endColor = lerpColor(EnigmaUtils.endColor, getEndColorByElement(Element.SOURCE), ratio);
            } else if (element == Element.ENIGMA) {
                startColor = EnigmaUtils.startColor;
                endColor = EnigmaUtils.endColor;
            } else {
                startColor = getColorByElement(Element.SOURCE);
                endColor = getEndColorByElement(Element.SOURCE);
            }

            // A highlight sweeps across the text, colouring characters near its center with the start color
            MutableComponent mutableComponent = Component.m_237119_();
            // The center advances one character every two ticks and wraps over length+10
            // positions, running from -5 to length+4. This lets the highlight enter and leave off
            // the edges of the text. For example, with length 10 and tick 30, the center is 15 %
            // 20 - 5 = 10.
            int waveCenter = (int) (tick / 2.0F % (float) (text.length() + 10)) - 5;
            float waveWidth = 6.0F;

            for (int i = 0; i < text.length(); ++i) {
                float distance = Math.abs((float) i - (float) waveCenter);
                // The weight is 1 at the center and falls by 1/6 per character; from 6 characters
                // away it is 0, leaving the end color.
                float t = Mth.m_14036_(1.0F - distance / waveWidth, 0.0F, 1.0F);
                int color = lerpColor(endColor, startColor, t).getRGB();
                // Each character becomes its own component so that it can carry its own color.
                mutableComponent.m_7220_(Component.m_237113_(String.valueOf(text.charAt(i))).m_130948_(Style.f_131099_.m_178520_(color)));
            }

            return mutableComponent;
        }
    }

    private static Color lerpColor(Color c1, Color c2, float t) {
        return new Color((int) Mth.m_14179_(t, c1.getRed(), c2.getRed()), (int) Mth.m_14179_(t, c1.getGreen(), c2.getGreen()), (int) Mth.m_14179_(t, c1.getBlue(), c2.getBlue()));
    }

    /**
     * The progress value is 0.5·(1+sin) over a 40-tick cycle, so it stays within 0..1. For
     * example, at tickCount 10 the phase is π/2 and progress is 1; at tickCount 30 progress is 0.
     * The RGB channels are scaled to 0..1 because the float Color constructor expects that range.
     */
    public static Color getStartColor(Element element, int tickCount) {
        int animationDuration = 40;
        float progress = (float) (0.5 * (1.0 + Math.sin((float) (tickCount % animationDuration) / (float) animationDuration * Math.PI * 2.0)));
        Color startColor = getColorByElement(element);
        Color endColor = getEndColorByElement(element);
        float red = Mth.m_14179_(progress, (float) startColor.getRed() / 255.0F, (float) endColor.getRed() / 255.0F);
        float green = Mth.m_14179_(progress, (float) startColor.getGreen() / 255.0F, (float) endColor.getGreen() / 255.0F);
        float blue = Mth.m_14179_(progress, (float) startColor.getBlue() / 255.0F, (float) endColor.getBlue() / 255.0F);
        return new Color(red, green, blue);
    }

    public static Color getEndColor(Element element, int tickCount) {
        int animationDuration = 40;
        // Adding π puts this pulse half a cycle behind getStartColor: at tickCount 10 progress is
        // 0 here but 1 there.
        float progress = (float) (0.5 * (1.0 + Math.sin((float) (tickCount % animationDuration) / (float) animationDuration * Math.PI * 2.0 + Math.PI)));
        Color startColor = getColorByElement(element);
        Color endColor = getEndColorByElement(element);
        float red = Mth.m_14179_(progress, (float) startColor.getRed() / 255.0F, (float) endColor.getRed() / 255.0F);
        float green = Mth.m_14179_(progress, (float) startColor.getGreen() / 255.0F, (float) endColor.getGreen() / 255.0F);
        float blue = Mth.m_14179_(progress, (float) startColor.getBlue() / 255.0F, (float) endColor.getBlue() / 255.0F);
        return new Color(red, green, blue);
    }

    /**
     * Pulses in the same phase as getEndColor, then mixes the result with pure red (1, 0, 0)
     * according to healthProgress, which is first bounded with 0 and 1.
     */
    public static Color getEnigmaRedColor(Element element, int tickCount, float healthProgress) {
        int animationDuration = 40;
        float progress = (float) (0.5 * (1.0 + Math.sin((float) (tickCount % animationDuration) / (float) animationDuration * Math.PI * 2.0 + Math.PI)));
        Color startColor = getColorByElement(element);
        Color endColor = getEndColorByElement(element);
        float red = Mth.m_14179_(progress, (float) startColor.getRed() / 255.0F, (float) endColor.getRed() / 255.0F);
        float green = Mth.m_14179_(progress, (float) startColor.getGreen() / 255.0F, (float) endColor.getGreen() / 255.0F);
        float blue = Mth.m_14179_(progress, (float) startColor.getBlue() / 255.0F, (float) endColor.getBlue() / 255.0F);
        float t = Mth.m_14036_(healthProgress, 0.0F, 1.0F);
        float resultRed = Mth.m_14179_(t, 1.0F, red);
        float resultGreen = Mth.m_14179_(t, 0.0F, green);
        float resultBlue = Mth.m_14179_(t, 0.0F, blue);
        return new Color(resultRed, resultGreen, resultBlue);
    }


}
