/*
 * Shows the Enigma level, a prompt line, and the item needed for unlocking, drawn as an icon with
 * its name beside it. render stacks the three rows by moving y down. The item id comes from a
 * fixed level-to-id switch and is resolved to a stack on each render.
 */
package it.callefen.etheria.client.gui.overlay;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.ItemUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class EnigmaLevelComponent extends OverlayComponent {
    private final int current;

    public EnigmaLevelComponent(int current) {
        this.current = current;
    }

    private String getRequiredItemForLevel(int level) {
        // Levels 1 to 3 each have their own id. Any other level, including 0 and negatives, falls
        // back to the level-3 id.
        return switch (level) {
            case 1 -> "etheria:ampoule_of_source";
            case 2 -> "etheria:resonator_of_source";
            case 3 -> "etheria:anchor_of_source";
            default -> "etheria:anchor_of_source";
        };
    }

    @Override
    public void render(GuiGraphics guiGraphics, int x, int y, int width, int color) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Уровень Enigma
        String levelText = Component.m_237115_("etheria.enigma_level").getString() + ": " + current;
        guiGraphics.m_280430_(font, ElementsUtils.getElementText(levelText, Element.ENIGMA), x, y, color);
        // 16 px after the level line and 10 px after the prompt put the icon 26 px below the top.
        // Adding the 16 px icon and 2 px of slack gives the 44 px that getHeight reports.
        y += 16;

        // Предмет для разблокировки
        String reqText = Component.m_237115_("etheria.enigma_need_item").getString() + ":";
        guiGraphics.m_280488_(font, reqText, x, y, color);
        y += 10;

        String itemString = getRequiredItemForLevel(current);
        // The id string is looked up through ItemUtils, and a default stack of that item is built
        // only for drawing.
        ItemStack stack = ItemUtils.byIdString(itemString).m_7968_();
        guiGraphics.m_280480_(stack, x, y);

        Component itemName = stack.m_41720_().m_7626_(stack);
        // The name is shifted 20 px right to clear the 16 px icon and 4 px down to sit level with
        // it.
        guiGraphics.m_280430_(font, itemName, x + 20, y + 4, color);
    }

    @Override
    public int getWidth(Font font) {
        // Width is measured on a fixed literal string, not on the keyed prompt text that render
        // draws. The result is never below 120 px.
        int reqWidth = font.m_92895_("Для разблокировки требуется:");
        return Math.max(reqWidth, 120); // минимальная ширина 120
    }

    @Override
    public int getHeight() {
        return 16 + 10 + 16 + 2; // level + text + item
    }
}
