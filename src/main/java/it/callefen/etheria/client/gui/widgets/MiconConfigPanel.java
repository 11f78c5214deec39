/*
 * Draws and drives a pop-up settings panel for client config values: a button that opens it, then
 * a scrollable list of section headers, on/off toggles and 0–100 sliders, with hover tooltips. The
 * host screen calls renderButton and renderPanel each frame and forwards clicks, drags, releases
 * and scroll events here. The open flag, scroll offset and draggingSlider are shared between the
 * input handlers and rendering. Toggles save at once, while slider values change during a drag and
 * are saved on release. Layout numbers are recomputed the same way in the render and input
 * methods, so they must change together.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.config.EtheriaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

public class MiconConfigPanel {

    /**
     * Gates panel drawing and every input handler except clickButton and mouseReleased.
     */
    private boolean open = false;
    /**
     * Pixels the list content is shifted up. It is clamped to 0..maxScroll and kept after close,
     * so reopening shows the same position.
     */
    private float scroll = 0;
    /**
     * Slider picked by a press and updated by drags. It is non-null only between press and release
     * or close.
     */
    private ForgeConfigSpec.IntValue draggingSlider = null;

    /**
     * List order is display order. Each entry's header flag sets its row height for both drawing
     * and hit testing.
     */
    private final List<Option> options = new ArrayList<>();

    /**
     * Two-argument entries become section headers; the rest bind a boolean or an integer config
     * value.
     */
    public MiconConfigPanel() {
        options.add(new Option("mage_micon.config.section.visuals", "Визуал и частицы"));
        options.add(new Option("mage_micon.config.ability_zone", "Зона способностей", EtheriaConfig.CLIENT.abilityZoneVisual));
        options.add(new Option("mage_micon.config.damage_numbers", "Цифры урона", EtheriaConfig.CLIENT.showElementalDamage));
        options.add(new Option("mage_micon.config.damage_colors", "Цвета стихий урона", EtheriaConfig.CLIENT.customDamageColors));
        options.add(new Option("mage_micon.config.target_outline", "Контур цели", EtheriaConfig.CLIENT.spellTargetOutline));

        options.add(new Option("mage_micon.config.section.interface", "Интерфейс"));
        options.add(new Option("mage_micon.config.enigma_opacity", "Шкала Энигмы", EtheriaConfig.CLIENT.enigmaBarOpacity));
        options.add(new Option("mage_micon.config.highlight_new", "Новые записи", EtheriaConfig.CLIENT.highlightNewEntries));
        options.add(new Option("mage_micon.config.screen_effects", "Экранные эффекты", EtheriaConfig.CLIENT.screenEffects));
        options.add(new Option("mage_micon.config.reduce_motion", "Уменьшить анимацию", EtheriaConfig.CLIENT.reduceGuiMotion));
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Ends any drag without saving; a value already set by the drag stays set.
     */
    public void close() {
        open = false;
        draggingSlider = null;
    }

    /**
     * The button sits at y 112 when the minimap has two or more points, otherwise at 48.
     * clickButton uses the same value, so the hit area matches the drawing.
     */
    private int getButtonY(MiconScreen screen) {
        return screen.getMinimapPoints().size() >= 2 ? 108 + 4 : 48;
    }

    /**
     * Headers take 14 px and option rows 18 px. With the current 2 headers and 8 options that is
     * 28 + 144 = 172.
     */
    private int getContentHeight() {
        int h = 0;
        for (Option opt : options) h += opt.isHeader ? 14 : 18;
        return h;
    }

    /**
     * The 92×12 button sits 100 px from the screen's right edge. The hover highlight shows only
     * while the panel is closed.
     */
    public void renderButton(MiconScreen screen, GuiGraphics g, int mX, int mY) {
        int x = screen.f_96543_ - 100;
        int y = getButtonY(screen);
        boolean hover = !open && MiconScreen.isHovered(x, y, 92, 12, mX, mY);

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 1500);
        int outer = open ? -208816 : (hover ? -20744 : -8763976);
        MiconScreen.drawOverlayFrame(g, x, y, 92, 12, 220, outer, 1148863928);
        // The label is offset 5,3 inside the frame, then drawn at 0.75 scale.
        pose.m_252880_(x + 5, y + 3, 0);
        pose.m_85841_(0.75f, 0.75f, 1f);
        g.m_280614_(Minecraft.m_91087_().f_91062_, tr("mage_micon.configs", "Конфиги"), 0, 0,
            open ? 16568400 : 14928378, true);
        pose.m_85849_();
    }

    /**
     * Returns at once when closed. The panel is capped at 244×204, keeps at least 12 px margin on
     * each side and is centred. Example: a 200×150 screen gives pw 176, ph 126, px 12, py 12.
     */
    public void renderPanel(MiconScreen screen, GuiGraphics g, int mX, int mY) {
        if (!open) return;
        Font font = Minecraft.m_91087_().f_91062_;

        int pw = Math.min(244, screen.f_96543_ - 24);
        int ph = Math.min(204, screen.f_96544_ - 24);
        int px = (screen.f_96543_ - pw) / 2;
        int py = (screen.f_96544_ - ph) / 2;

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 2200);

        g.m_280509_(0, 0, screen.f_96543_, screen.f_96544_, -1727659251);
        g.m_280509_(px, py, px + pw, py + ph, -267713004);
        g.m_280637_(px, py, pw, ph, -8763976);
        drawPixelCorners(g, px, py, pw, ph, -208816);

        g.m_280614_(font, tr("mage_micon.config.title", "Настройки Etheria"),
            px + 10, py + 8, -208816, true);

        // Close box position; mouseClicked tests the same 12×12 square.
        int closeX = px + pw - 18;
        int closeY = py + 6;
        boolean closeHover = MiconScreen.isHovered(closeX, closeY, 12, 12, mX, mY);
        MiconScreen.drawOverlayFrame(g, closeX, closeY, 12, 12, 210, closeHover ? -34182 : -8763976, 1142951989);
        g.m_280056_(font, "x", closeX + 3, closeY + 2, closeHover ? -20818 : -1848838, false);

        g.m_280509_(px + 8, py + 22, px + pw - 8, py + 23, 1719289272);

        // The list is inset 8 px, starts 26 px below the panel top under the title and rule, and
        // leaves 8 px at the bottom. Example: ph 204 gives listH 170; with content 172, maxScroll
        // is 2.
        int listX = px + 8;
        int listY = py + 26;
        int listW = pw - 16;
        int listH = ph - 34;
        int contentH = getContentHeight();
        var maxScroll = Math.max(0, contentH - listH);
        // Re-clamped every frame, because a smaller screen can shrink listH below the stored
        // offset.
        scroll = Mth.m_14036_(scroll, 0, maxScroll);

        Option hovered = null;
        g.m_280588_(listX, listY, listX + listW, listY + listH);
        int curY = listY - Math.round(scroll);

        for (Option opt : options) {
            int rowH = opt.isHeader ? 14 : 18;
            // Rows fully outside the list area are not drawn, but curY still advances so later
            // rows keep their positions.
            if (curY + rowH < listY || curY > listY + listH) {
                curY += rowH;
                continue;
            }

            if (opt.isHeader) {
                g.m_280614_(font, tr(opt.key, opt.fallback), listX + 2, curY + 3, -4682520, true);
                g.m_280509_(listX + 2, curY + 12, listX + listW - 6, curY + 13, 863651256);
            } else {
                // A row counts as hovered only when the pointer is also inside the list area, so
                // rows scrolled partly out of view don't react outside it. The width leaves 6 px
                // for the scrollbar and the height leaves a 2 px gap.
                boolean rowHover = MiconScreen.isHovered(listX, curY, listW - 6, rowH - 2, mX, mY)
                    && MiconScreen.isHovered(listX, listY, listW, listH, mX, mY);
                g.m_280509_(listX, curY, listX + listW - 6, curY + rowH - 2,
                    rowHover ? 1144660569 : 572001833);
                if (rowHover) {
                    g.m_280637_(listX, curY, listW - 6, rowH - 2, -1998545928);
                    // When rows overlap the pointer, the last one wins. Its tooltip is drawn after
                    // the loop so it lies over the rows.
                    hovered = opt;
                }

                pose.m_85836_();
                pose.m_252880_(listX + 4, curY + 5, 0);
                pose.m_85841_(0.8f, 0.8f, 1f);
                Component label = Component.m_237113_("> ").m_7220_(tr(opt.key, opt.fallback));
                g.m_280614_(font, label, 0, 0, rowHover ? -660481 : -1848838, false);
                pose.m_85849_();

                if (opt.boolVal != null) {
                    // The toggle ends 10 px from the right edge. The slider starts 86 px in: a 54
                    // px bar, 4 px gap, then the percent text.
                    drawBoolToggle(g, font, opt.boolVal.get(), listX + listW - 38, curY + 2);
                } else if (opt.intVal != null) {
                    drawSlider(g, font, opt.intVal.get(), listX + listW - 86, curY);
                }
            }
            curY += rowH;
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int trackX = px + pw - 9;
            g.m_280509_(trackX, listY, trackX + 2, listY + listH, 863651256);
            // Thumb height follows the visible fraction, with a minimum of 16. Example: listH 170
            // and content 172 give 168. Drawn only when maxScroll > 0, so the division never
            // divides by zero.
            int thumbH = Math.max(16, (int) ((float) listH / contentH * listH));
            int thumbY = listY + (int) ((scroll / maxScroll) * (listH - thumbH));
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, -2057224);
        }

        if (hovered != null) renderTooltip(screen, g, font, hovered, mX, mY);

        pose.m_85849_();
    }

    /**
     * Draws a 3-pixel, 1-pixel-thick L mark at each of the four corners.
     */
    private void drawPixelCorners(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + 3, y + 1, color);
        g.m_280509_(x, y, x + 1, y + 3, color);
        g.m_280509_(x + w - 3, y, x + w, y + 1, color);
        g.m_280509_(x + w - 1, y, x + w, y + 3, color);
        g.m_280509_(x, y + h - 1, x + 3, y + h, color);
        g.m_280509_(x, y + h - 3, x + 1, y + h, color);
        g.m_280509_(x + w - 3, y + h - 1, x + w, y + h, color);
        g.m_280509_(x + w - 1, y + h - 3, x + w, y + h, color);
    }

    /**
     * The 28×12 box gets a fill only when on. The text is centred using its width scaled by 0.7.
     */
    private void drawBoolToggle(GuiGraphics g, Font font, boolean on, int x, int y) {
        int w = 28, h = 12;
        if (on) g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 871739457);
        g.m_280637_(x, y, w, h, on ? -208816 : -11711916);
        String txt = on ? "ON" : "OFF";
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + (w - font.m_92895_(txt) * 0.7f) / 2f, y + 3.5f, 0);
        pose.m_85841_(0.7f, 0.7f, 1f);
        g.m_280056_(font, txt, 0, 0, on ? -208816 : -7567468, false);
        pose.m_85849_();
    }

    /**
     * The fill covers the 52 px interior in proportion to val/100. Example: val 50 gives 26 px. A
     * 2 px knob marks the end of the fill.
     */
    private void drawSlider(GuiGraphics g, Font font, int val, int barX, int curY) {
        int barW = 54;
        int barH = 6;
        int barY = curY + 5;
        g.m_280509_(barX, barY, barX + barW, barY + barH, -871561706);
        g.m_280637_(barX, barY, barW, barH, -7579956);
        int fillW = Math.round((barW - 2) * (val / 100f));
        if (fillW > 0) {
            g.m_280024_(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, -2057224, -8763976);
        }
        int knobX = barX + 1 + fillW;
        g.m_280509_(knobX - 1, barY - 1, knobX + 1, barY + barH + 1, -208816);

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(barX + barW + 4, curY + 5, 0);
        pose.m_85841_(0.75f, 0.75f, 1f);
        g.m_280056_(font, val + "%", 0, 0, -208816, false);
        pose.m_85849_();
    }

    /**
     * Text wraps at 160 px and the box is 12 px wider than the widest line. It sits above the
     * pointer and flips below when it would start within 6 px of the top. Its x is capped so the
     * right edge stays 6 px inside the screen.
     */
    private void renderTooltip(MiconScreen screen, GuiGraphics g, Font font, Option opt, int mX, int mY) {
        Component desc = getDescription(opt);
        if (desc.getString().isEmpty()) return;
        List<FormattedCharSequence> lines = font.m_92923_(desc, 160);
        if (lines.isEmpty()) return;
        int maxW = 0;
        for (FormattedCharSequence line : lines) maxW = Math.max(maxW, font.m_92724_(line));
        int tw = maxW + 12;
        // Each line takes the font height plus 2, plus 8 px padding in total.
        int th = lines.size() * (font.f_92710_ + 2) + 8;
        int tx = Math.min(mX + 8, screen.f_96543_ - tw - 6);
        int ty = mY - th - 6;
        if (ty < 6) ty = mY + 12;

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(tx, ty, 300);
        MiconScreen.drawOverlayFrame(g, 0, 0, tw, th, 235, -1848838, 1434076600);
        int y = 5;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, 6, y, -1848838, false);
            y += font.f_92710_ + 2;
        }
        pose.m_85849_();
    }

    /**
     * Looks up the key plus ".desc" as a translation first, then the config spec comment at the
     * value's path, and otherwise returns an empty component, which renderTooltip treats as no
     * tooltip.
     */
    private Component getDescription(Option opt) {
        String descKey = opt.key + ".desc";
        if (I18n.m_118936_(descKey)) {
            return Component.m_237115_(descKey);
        }
        Object configValue = opt.boolVal != null ? opt.boolVal : opt.intVal;
        if (configValue != null) {
            Object spec = EtheriaConfig.CLIENT_SPEC.getSpec().get(((ForgeConfigSpec.ConfigValue<?>) configValue).getPath());
            if (spec instanceof ForgeConfigSpec.ValueSpec valueSpec && valueSpec.getComment() != null) {
                return Component.m_237113_(valueSpec.getComment());
            }
        }
        return Component.m_237119_();
    }

    /**
     * Only opens the panel; it returns true when the click hit the button.
     */
    public boolean clickButton(MiconScreen screen, double mouseX, double mouseY) {
        int x = screen.f_96543_ - 100;
        int y = getButtonY(screen);
        if (MiconScreen.isHovered(x, y, 92, 12, (int) mouseX, (int) mouseY)) {
            open = true;
            playClick(1.4f);
            return true;
        }
        return false;
    }

    /**
     * While open, this consumes every click so nothing below receives it, and non-left buttons do
     * nothing. A click outside the panel or on the close box closes it, and a click in the panel
     * but outside the list is ignored.
     */
    public boolean mouseClicked(MiconScreen screen, double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (button != 0) return true;

        int pw = Math.min(244, screen.f_96543_ - 24);
        int ph = Math.min(204, screen.f_96544_ - 24);
        int px = (screen.f_96543_ - pw) / 2;
        int py = (screen.f_96544_ - ph) / 2;

        if (!MiconScreen.isHovered(px, py, pw, ph, (int) mouseX, (int) mouseY)) {
            close();
            playClick(0.9f);
            return true;
        }

        if (MiconScreen.isHovered(px + pw - 18, py + 6, 12, 12, (int) mouseX, (int) mouseY)) {
            close();
            playClick(0.9f);
            return true;
        }

        var listX = px + 8;
        var listY = py + 26;
        var listW = pw - 16;
        var listH = ph - 34;
        if (!MiconScreen.isHovered(listX, listY, listW, listH, (int) mouseX, (int) mouseY)) return true;

        // Walks rows with the same heights and scroll offset as renderPanel, so hits match drawn
        // rows. Headers are skipped but still advance curY.
        var curY = listY - Math.round(scroll);
        for (Option opt : options) {
            int rowH = opt.isHeader ? 14 : 18;
            if (!opt.isHeader && MiconScreen.isHovered(listX, curY, listW - 6, rowH - 2, (int) mouseX, (int) mouseY)) {
                if (opt.boolVal != null) {
                    // Saved immediately; the click pitch is higher when switching on.
                    boolean next = !opt.boolVal.get();
                    opt.boolVal.set(next);
                    saveClientConfig();
                    playClick(next ? 1.5f : 1.1f);
                    return true;
                }
                if (opt.intVal != null) {
                    // Starts a drag and jumps the value to the pressed position; saving waits for
                    // mouseReleased.
                    draggingSlider = opt.intVal;
                    updateSlider(listX, listW, mouseX, draggingSlider);
                    playClick(1.3f);
                    return true;
                }
            }
            curY += rowH;
        }
        return true;
    }

    /**
     * Recomputes the list x from the screen width, as renderPanel does. mouseY is ignored, so the
     * drag continues after the pointer leaves the row. Returns true while open even with no drag.
     */
    public boolean mouseDragged(MiconScreen screen, double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (button == 0 && draggingSlider != null) {
            var pw = Math.min(244, screen.f_96543_ - 24);
            var px = (screen.f_96543_ - pw) / 2;
            updateSlider(px + 8, pw - 16, mouseX, draggingSlider);
        }
        return true;
    }

    /**
     * Runs even when closed and saves once per drag. A drag ended by close is not saved here.
     */
    public void mouseReleased() {
        if (draggingSlider != null) {
            draggingSlider = null;
            saveClientConfig();
        }
    }

    /**
     * Each scroll unit moves 14 px, and a positive amount moves toward the top. maxScroll uses the
     * same formula as renderPanel.
     */
    public boolean mouseScrolled(MiconScreen screen, double amount) {
        if (!open) return false;
        var ph = Math.min(204, screen.f_96544_ - 24);
        var maxScroll = Math.max(0, getContentHeight() - (ph - 34));
        scroll = Mth.m_14036_(scroll - (float) amount * 14, 0, maxScroll);
        return true;
    }

    /**
     * barX equals drawSlider's bar position (54 + 32 = 86 px from the right). The ratio is
     * clamped, so dragging past either end gives 0 or 100. Example: listX 8, listW 228 give barX
     * 150, and mouseX 177 gives 27/54 = 0.5, so 50.
     */
    private void updateSlider(int listX, int listW, double mouseX, ForgeConfigSpec.IntValue target) {
        int barW = 54;
        int barX = listX + listW - barW - 32;
        float ratio = Mth.m_14036_(((float) (mouseX - barX) / barW), 0f, 1f);
        target.set(Math.round(ratio * 100));
    }

    /**
     * Writes to disk only when the spec is loaded; otherwise the change stays in memory.
     */
    private void saveClientConfig() {
        if (EtheriaConfig.CLIENT_SPEC.isLoaded()) EtheriaConfig.CLIENT_SPEC.save();
    }

    /**
     * Plays a UI click at volume 0.7; callers vary the pitch to tell actions apart.
     */
    private void playClick(float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
            SoundEvents.f_144243_, pitch, 0.7f));
    }

    /**
     * Uses the translation when the key exists, otherwise the built-in fallback text.
     */
    private static Component tr(String key, String fallback) {
        return I18n.m_118936_(key)
            ? Component.m_237115_(key) : Component.m_237113_(fallback);
    }

    /**
     * A header holds no value; every other entry holds exactly one of boolVal or intVal, as set by
     * the public constructors.
     */
    private static class Option {
        final boolean isHeader;
        final String key;
        final String fallback;
        final ForgeConfigSpec.BooleanValue boolVal;
        final ForgeConfigSpec.IntValue intVal;

        Option(String key, String fallback) {
            this(true, key, fallback, null, null);
        }

        Option(String key, String fallback, ForgeConfigSpec.BooleanValue boolVal) {
            this(false, key, fallback, boolVal, null);
        }

        Option(String key, String fallback, ForgeConfigSpec.IntValue intVal) {
            this(false, key, fallback, null, intVal);
        }

        private Option(boolean isHeader, String key, String fallback,
                       ForgeConfigSpec.BooleanValue boolVal, ForgeConfigSpec.IntValue intVal) {
            this.isHeader = isHeader;
            this.key = key;
            this.fallback = fallback;
            this.boolVal = boolVal;
            this.intVal = intVal;
        }
    }
}
