/*
 * Draws the state of the ritual held by the EtherAltarTile at pos: an ether line with a progress
 * bar, the active status, the element, the result item, the crash chance with an optional wrapped
 * hint, and a ready hint. render, getWidth and getHeight each look up the block entity again on
 * every call and rebuild the same texts. The sizes they report match what render draws only while
 * their branches mirror each other. A missing level, a position that holds no EtherAltarTile, or a
 * manager with no ritual all fall back to small fixed sizes.
 */
package it.callefen.etheria.client.gui.overlay;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.tiles.EtherAltarTile;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RitualOverlayComponent extends OverlayComponent {
    /**
     * The altar position is stored rather than the tile, so every call reads the ritual's current
     * state.
     */
    private final BlockPos pos;

    public RitualOverlayComponent(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int x, int y, int width, int color) {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // With no level, nothing is drawn; getWidth and getHeight still report 100 and 9 for this
        // case.
        if (level == null) return;

        BlockEntity entity = level.m_7702_(this.pos);

        if (entity instanceof EtherAltarTile tile) {
            RitualManager manager = tile.getRitualManager();
            Font font = mc.f_91062_;

            // With no ritual, only the warn.recognized line is drawn, which getHeight reports as 9
            // px.
            if (manager.getRitual() == null) {
                guiGraphics.m_280614_(font, Component.m_237115_("etheria.rituals.warn.recognized"), x, y, color, false);
                return;
            }

            int curY = y;

            // The bar is at least 100 px wide even when the given width is smaller, matching the
            // minimum of 100 that getWidth reports.
            int barW = Math.max(width, 100);

            String etherText = manager.getEther() + "/" + manager.getRitual().getEtherAmount() + " Ether";
            guiGraphics.m_280056_(font, etherText, x, curY, color, false);
            // The steps on curY (11, 5 + 4, 10, 12, 11, 19) add up to 72, the base height in
            // getHeight.
            curY += 11;

            int barH = 5;
            guiGraphics.m_280509_(x, curY, x + barW, curY + barH, 0xFF14121E);
            guiGraphics.m_280509_(x, curY, x + barW, curY + 1, 0xFF28263D);
            guiGraphics.m_280509_(x, curY + barH - 1, x + barW, curY + barH, 0xFF28263D);
            guiGraphics.m_280509_(x, curY, x + 1, curY + barH, 0xFF28263D);
            guiGraphics.m_280509_(x + barW - 1, curY, x + barW, curY + barH, 0xFF28263D);

            // Ether 250 of 1000 gives 0.25. With barW 100, fillW is (100 - 2) * 0.25 = 24 px
            // inside the 1 px border. The clamp keeps an overfilled altar from drawing past the
            // bar.
            float percentage = Math.min(1.0f, Math.max(0.0f, (float) manager.getEther() / (float) manager.getRitual().getEtherAmount()));
            int fillW = (int) ((barW - 2) * percentage);
            if (fillW > 0) {
                int startColor = ElementsUtils.getColorByElement(Element.ETHER).getRGB();
                int endColor = ElementsUtils.getEndColorByElement(Element.ETHER).getRGB();

                guiGraphics.m_280024_(x + 1, curY + 1, x + 1 + fillW, curY + barH - 1, startColor, endColor);
            }

            curY += barH + 4;

            Component statusComponent = Component.m_237115_("etheria.rituals.status").m_130946_(": ")
                    .m_7220_(manager.isActive() ? Component.m_237115_("etheria.skill.active") : Component.m_237115_("etheria.skill.inactive"));
            guiGraphics.m_280614_(font, statusComponent, x, curY, color, false);
            curY += 10;

            Component elementValue = ElementsUtils.getElementText(
                    Component.m_237115_("etheria.element." + manager.getElement().name().toLowerCase(Locale.ROOT)).getString(),
                    manager.getElement()
            );
            Component elementComponent = Component.m_237115_("etheria.element").m_130946_(": ").m_7220_(elementValue);
            guiGraphics.m_280614_(font, elementComponent, x, curY, color, false);
            curY += 12;

            guiGraphics.m_280614_(font, Component.m_237115_("etheria.rituals.result").m_130946_(":"), x, curY, color, false);
            curY += 11;

            ItemStack result = manager.getResultItem();
            guiGraphics.m_280480_(result, x, curY);
            Component resultName = ElementsUtils.getElementText(result.m_41786_().getString(), manager.getElement());
            guiGraphics.m_280614_(font, resultName, x + 19, curY + 4, color, false);
            curY += 19;

            float currentCrashChance = manager.getCrashChance();
            // The crash line appears only when the ritual defines a crash chance above 0. The
            // current value is shown with two decimals, e.g. 12.5 becomes "12.50%".
            if (manager.getRitual().getCrashChance() > 0) {
                String chanceStr = String.format("%.2f%%", currentCrashChance);
                Component crashComponent = Component.m_237115_("etheria.rituals.warn.crash_chance").m_130946_(": ")
                        .m_7220_(ElementsUtils.getElementText(chanceStr, Element.PYRO));
                guiGraphics.m_280614_(font, crashComponent, x, curY, color, false);
                curY += 11;

                // Above 30, the italic hint is wrapped to 110 px at 9 px per line plus 2 px after;
                // getHeight repeats the same wrap to count those lines.
                if (currentCrashChance > 30) {
                    Component reduceWarn = Component.m_237115_("etheria.rituals.warn.reduce_chance").m_130940_(ChatFormatting.ITALIC);
                    List<FormattedCharSequence> lines = font.m_92923_(reduceWarn, 110);
                    for (FormattedCharSequence line : lines) {
                        guiGraphics.m_280649_(font, line, x, curY, color, false);
                        curY += 9;
                    }
                    curY += 2;
                }
            }

            // The ready hint is drawn last, only when hasStart is set and the ritual is not
            // active.
            if (manager.hasStart && !manager.isActive()) {
                guiGraphics.m_280614_(font,
                        Component.m_237115_("etheria.rituals.is_ready").m_130940_(ChatFormatting.ITALIC),
                        x, curY, color, false);
            }
        }
    }

    /**
     * The width is the widest of the text lines, at least 100, plus 4. The result name adds 19 px
     * for the item drawn before it, matching the x + 19 offset in render. The wrapped hint is not
     * measured because render wraps it to 110 px.
     */
    @Override
    public int getWidth(Font font) {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        if (level == null) return 100;

        BlockEntity entity = level.m_7702_(this.pos);

        if (entity instanceof EtherAltarTile tile) {
            RitualManager manager = tile.getRitualManager();
            if (manager.getRitual() == null) return font.m_92852_(Component.m_237115_("etheria.rituals.warn.recognized")) + 4;

            int maxW = 100;

            String etherText = manager.getEther() + "/" + manager.getRitual().getEtherAmount() + " Ether";
            maxW = Math.max(maxW, font.m_92895_(etherText));

            Component statusComponent = Component.m_237115_("etheria.rituals.status").m_130946_(": ")
                    .m_7220_(manager.isActive() ? Component.m_237115_("etheria.skill.active") : Component.m_237115_("etheria.skill.inactive"));
            maxW = Math.max(maxW, font.m_92852_(statusComponent));

            Component elementValue = ElementsUtils.getElementText(
                    Component.m_237115_("etheria.element." + manager.getElement().name().toLowerCase(Locale.ROOT)).getString(),
                    manager.getElement()
            );
            maxW = Math.max(maxW, font.m_92852_(Component.m_237115_("etheria.element").m_130946_(": ").m_7220_(elementValue)));

            maxW = Math.max(maxW, font.m_92852_(Component.m_237115_("etheria.rituals.result").m_130946_(":")));

            ItemStack result = manager.getResultItem();
            Component resultName = ElementsUtils.getElementText(result.m_41786_().getString(), manager.getElement());
            maxW = Math.max(maxW, 19 + font.m_92852_(resultName));

            if (manager.getRitual().getCrashChance() > 0) {
                String chanceStr = String.format("%.2f%%", manager.getCrashChance());
                Component crashComponent = Component.m_237115_("etheria.rituals.warn.crash_chance").m_130946_(": ")
                        .m_7220_(ElementsUtils.getElementText(chanceStr, Element.PYRO));
                maxW = Math.max(maxW, font.m_92852_(crashComponent));
            }
            if (manager.hasStart && !manager.isActive()) {
                maxW = Math.max(maxW, font.m_92852_(Component.m_237115_("etheria.rituals.is_ready").m_130940_(ChatFormatting.ITALIC)));
            }

            return maxW + 4;
        }
        return 100;
    }

    @Override
    public int getHeight() {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        if (level == null) return 9;

        BlockEntity entity = level.m_7702_(this.pos);
        if (entity instanceof EtherAltarTile tile) {
            RitualManager manager = tile.getRitualManager();
            if (manager.getRitual() == null) return 9;

            // 72 is the fixed run of ether line, bar, status, element, result label and result
            // row.
            int height = 72;

            if (manager.getRitual().getCrashChance() > 0) {
                height += 11;
                if (manager.getCrashChance() > 30) {
                    Component reduceWarn = Component.m_237115_("etheria.rituals.warn.reduce_chance").m_130940_(ChatFormatting.ITALIC);
                    // The line count uses the same 110 px wrap as render, at 9 px per line plus 2
                    // px spacing.
                    int lines = mc.f_91062_.m_92923_(reduceWarn, 110).size();
                    height += (lines * 9) + 2;
                }
            }
            if (manager.hasStart && !manager.isActive()) {
                // 11 px are reserved for the ready hint under the same condition that makes render
                // draw it.
                height += 11;
            }

            return height;
        }

        return 9;
    }
}
