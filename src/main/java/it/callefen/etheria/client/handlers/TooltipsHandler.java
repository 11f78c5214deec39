/*
 * Replaces the normal tooltip of items that carry element or enigma colors with a custom frame,
 * recolors their first tooltip line, and may draw a badge beside the frame linking the item to a
 * chapter. The render pass cancels the normal drawing, measures and places the box, draws the
 * frame and components, then calls notifyBadge when the player holds a magemicon and the item has
 * a chapter. onTick reads the state shared through the static fields: while the badge was drawn
 * recently and the Screen key check stays true, animTick climbs to ALT_HOLD_TICKS and
 * handleMiconAltOpen opens a screen for that chapter. Losing the key or the badge decays the
 * animation and clears the state.
 */
package it.callefen.etheria.client.handlers;

import com.mojang.datafixers.util.Either;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.magemicon.widgets.ChapterWidget;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Category;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.utils.ColorUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector2ic;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class TooltipsHandler {

    /**
     * Number of client ticks the key must be held with the badge visible before the chapter opens,
     * at one increment per tick.
     */
    public static final int ALT_HOLD_TICKS = 20;

    /**
     * Hold progress shared between onTick, which raises and decays it, notifyBadge, which resets
     * it on a new key, and renderMiconBadge, which fades the badge by it.
     */
    public static int animTick = 0;
    /**
     * Set after an open so that a key still held does not open again; cleared once the key check
     * turns false or a new badge key arrives.
     */
    public static boolean altTriggered = false;
    /**
     * Wall-clock milliseconds of the latest badge draw; onTick counts the badge as visible only
     * within 120 ms of it, so the tooltip must keep being redrawn.
     */
    private static long lastBadgeTime = 0L;
    /**
     * Chapter of the badge last drawn; onTick takes it and nulls it when opening.
     */
    private static Chapter lastChapter = null;
    /**
     * Identifies the item and chapter pair; when it changes, the hold animation restarts from
     * zero.
     */
    private static String lastBadgeKey = "";

    /**
     * Items without element colors return before the cancel, so they keep the normal tooltip.
     */
    @SubscribeEvent
    public static void onRenderTooltipPre(RenderTooltipEvent.Pre event) {
        ItemStack stack = event.getItemStack();
        Color[] colors = getElementColors(stack);
        if (colors == null) return;

        // Cancelled before the empty check, so an item with colors but no components shows no
        // tooltip at all.
        event.setCanceled(true);
        GuiGraphics gfx = event.getGraphics();
        Font font = event.getFont();
        List<ClientTooltipComponent> components = event.getComponents();
        if (components.isEmpty()) return;

        int contentW = 0;
        int contentH = 0;
        // The first measure of each component is kept as the widest width, and the second is
        // summed as the height.
        for (ClientTooltipComponent comp : components) {
            int w = comp.m_142069_(font);
            if (w > contentW) contentW = w;
            contentH += comp.m_142103_();
        }
        // Trims trailing spacing: two components of height 10 give 18, and one component of height
        // 10 gives 7.
        contentH -= 2;
        if (components.size() == 1) contentH -= 1;

        // Six pixels of padding per side, so content of 100 by 18 becomes a 112 by 30 box.
        int boxPad = 6;
        int totalW = contentW + boxPad * 2;
        int totalH = contentH + boxPad * 2;

        ClientTooltipPositioner positioner = event.getTooltipPositioner();
        int screenW = event.getScreenWidth();
        int screenH = event.getScreenHeight();
        // The positioner proposes a spot from the mouse, which is then clamped to a 4 px screen
        // margin. With screen width 320, box width 112 and a proposed x of 250, 362 exceeds 316,
        // so x becomes 204. The left clamp runs last, so a box wider than the screen sticks to the
        // left edge.
        Vector2ic pos = positioner
                .m_262814_(screenW, screenH, event.getX(), event.getY(), totalW, totalH);
        int boxX = pos.x();
        int boxY = pos.y();
        if (boxX + totalW > screenW - 4) boxX = screenW - totalW - 4;
        if (boxX < 4) boxX = 4;
        if (boxY + totalH > screenH - 4) boxY = screenH - totalH - 4;
        if (boxY < 4) boxY = 4;

        Color startColor = colors[0];
        Color endColor = colors[1];

        // Outer border is the start color almost opaque, inner line the end color half
        // transparent, over a fixed dark gradient.
        int outer = withAlpha(startColor.getRGB(), 0xEE);
        int inner = withAlpha(endColor.getRGB(), 0x77);
        int bgTop = 0xF50F0E18;
        int bgBottom = 0xF51A1829;

        // The transform state is saved and offset by 1500 on the third axis so the tooltip draws
        // in front of other GUI; the restore at the end must stay paired with this.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0.0F, 0.0F, 1500.0F);

        drawFrame(gfx, boxX, boxY, totalW, totalH, bgTop, bgBottom, outer, inner);

        int textX = boxX + boxPad;
        int textY = boxY + boxPad;
        int currentY = textY;
        // Two passes share the same y stepping, so each component's second drawing call lines up
        // with its first.
        for (ClientTooltipComponent comp : components) {
            comp.m_142440_(font, textX, currentY, gfx.m_280168_().m_85850_().m_252922_(), gfx.m_280091_());
            currentY += comp.m_142103_();
        }

        currentY = textY;
        for (ClientTooltipComponent comp : components) {
            comp.m_183452_(font, textX, currentY, gfx);
            currentY += comp.m_142103_();
        }

        // Micon alt badge for items linked to a chapter
        Player player = Minecraft.m_91087_().f_91074_;
        // No badge without a player or without a magemicon in the inventory.
        if (player != null && hasMagemicon(player)) {
            Item item = stack.m_41720_();
            Chapter chapter = null;
            // The chapter comes from the item itself or from the block behind a BlockItem.
            if (item instanceof IMageMiconEntryItem entry) {
                chapter = entry.getChapter();
            } else if (item instanceof BlockItem bi && bi.m_40614_() instanceof IMageMiconEntryItem entry) {
                chapter = entry.getChapter();
            }
            if (chapter != null && chapter.index != null && !chapter.index.isEmpty()) {
                // The key joins the item's description id with the chapter index, so moving to
                // another item restarts the animation even when the chapter is the same.
                notifyBadge(chapter, "item:" + item.m_5524_() + ":" + chapter.index);

                int badgeW = 22;
                int badgeH = 26;
                // The badge sits 4 px right of the box and flips to the left when it would cross
                // the margin. With box x 204 and width 112, x 320 plus 22 passes 316, so it
                // becomes 204 - 22 - 4 = 178.
                int badgeX = boxX + totalW + 4;
                if (badgeX + badgeW > screenW - 4) {
                    badgeX = boxX - badgeW - 4;
                }
                int badgeY = boxY;

                // The badge background fades toward the tooltip's end color as the key is held.
                Color ethColor = endColor;
                renderMiconBadge(gfx, font, badgeX, badgeY, badgeW, badgeH, ethColor);
            }
        }

        gfx.m_280168_().m_85849_();
    }

    /**
     * Chapters without an index are ignored. Repeating the same key keeps the animation, while the
     * time and chapter are refreshed on every draw.
     */
    public static void notifyBadge(Chapter chapter, String key) {
        if (chapter == null || chapter.index == null || chapter.index.isEmpty()) return;
        if (!key.equals(lastBadgeKey)) {
            lastBadgeKey = key;
            animTick = 0;
            altTriggered = false;
        }
        lastBadgeTime = System.currentTimeMillis();
        lastChapter = chapter;
    }

    /**
     * Scans the inventory's item list, then checks one more stack taken from the player.
     */
    private static boolean hasMagemicon(Player player) {
        Item miconItem = BlockRegistry.MAGEMICON.get().m_5456_();
        for (ItemStack invStack : player.m_150109_().f_35974_) {
            if (invStack.m_150930_(miconItem)) return true;
        }
        return player.m_21206_().m_150930_(miconItem);
    }

    private static void renderMiconBadge(GuiGraphics gfx, Font font,
                                         int badgeX, int badgeY, int badgeW, int badgeH,
                                         Color endColor) {
        // animTick 10 gives progress 0.5, halfway from near-black to endColor and from the ether
        // colors to white; 20 or more clamps to 1.
        float progress = Math.min(Math.max(0, animTick) / 20.0f, 1.0f);
        int bgColor = ColorUtils.interpolateColor(0x00100010, endColor.getRGB(), progress);
        int borderColor1 = ColorUtils.interpolateColor(ElementsUtils.getColorByElement(Element.ETHER).getRGB(), 0xFFFFFFFF, progress);
        int borderColor2 = ColorUtils.interpolateColor(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB(), 0xFFFFFFFF, progress);

        // Alpha is forced to 0xF0 so the interpolated alpha does not make the badge vary in
        // transparency.
        bgColor = withAlpha(bgColor, 0xF0);
        drawFrame(gfx, badgeX, badgeY, badgeW, badgeH, bgColor, bgColor, borderColor1, borderColor2);

        // The 16 px icon is centered: a badge width of 22 gives an offset of 3.
        int iconX = badgeX + (badgeW - 16) / 2;
        int iconY = badgeY + 2;
        gfx.m_280163_(new ResourceLocation("etheria", "textures/item/magemicon.png"),
                iconX, iconY, 0.0F, 0.0F, 16, 16, 16, 16);

        String altText = "Alt";
        int textW = font.m_92895_(altText);
        int textX = badgeX + (badgeW - textW) / 2;
        int textY = badgeY + 16;
        GuiUtils.drawStringWithShadow(gfx, font, altText, textX + 8, textY,
                ElementsUtils.getEndColorByElement(Element.ETHER).getRGB(),
                ElementsUtils.getColorByElement(Element.ETHER).getRGB());
    }

    /**
     * Opens the chapter's screen, or the constellation screen focused on it when its star is still
     * locked.
     */
    public static void handleMiconAltOpen(Chapter rawChapter) {
        Minecraft mc = Minecraft.m_91087_();
        if (rawChapter == null || rawChapter.index == null || rawChapter.index.isEmpty()) return;
        String chapterId = rawChapter.index;

        if (!StarUtils.isStarUnlocked(mc.f_91074_, chapterId)) {
            MiconScreen screen = new MiconScreen(
                    new HashMap<>(MageMiconStorage.DATA.getConstellations()));
            screen.pendingFocusId = chapterId;
            mc.m_91152_(screen);
            return;
        }

        // The first category holding the chapter id wins; storage and then rawChapter are
        // fallbacks, so resolvedChapter is never null afterwards.
        Chapter resolvedChapter = null;
        Category resolvedCategory = null;
        for (String catId : MageMiconUtils.getCategories()) {
            Chapter ch = MageMiconUtils.getChapter(catId, chapterId);
            if (ch != null) {
                resolvedCategory = MageMiconUtils.getCategory(catId);
                resolvedChapter = ch;
                break;
            }
        }
        if (resolvedChapter == null) {
            resolvedChapter = MageMiconStorage.getChapter(chapterId);
        }
        if (resolvedChapter == null) {
            resolvedChapter = rawChapter;
        }

        // A placeholder empty category stands in when none matched, and pages are rebuilt only
        // when the chapter has text.
        MageMicon micon = new MageMicon(String::isEmpty, false);
        micon.setReturnFocusId(chapterId);
        micon.category = resolvedCategory != null ? resolvedCategory
                : new Category("", ItemStack.f_41583_, List.of());
        if (resolvedChapter.text != null && !resolvedChapter.text.isEmpty()) {
            resolvedChapter.setPages(ChapterWidget.constructPages(micon, resolvedChapter));
        }
        micon.chapter = resolvedChapter;
        // The book opens on its first spread, showing pages 0 and 1.
        micon.pagesIndex = 0;
        micon.indexPage1 = 0;
        micon.indexPage2 = 1;
        mc.m_91152_(micon);
    }

    /**
     * Draws a gradient background, a 1 px outer border, and a 1 px inner line inset by 2 px that
     * leaves a 1 px gap. With x 0 and w 22, outer columns are 0 and 21 and inner columns are 2 and
     * 19.
     */
    public static void drawFrame(GuiGraphics gfx, int x, int y, int w, int h,
                                  int bgTop, int bgBottom,
                                  int outer, int inner) {
        gfx.m_280024_(x, y, x + w, y + h, bgTop, bgBottom);
        gfx.m_280509_(x, y, x + w, y + 1, outer);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, outer);
        gfx.m_280509_(x, y + 1, x + 1, y + h, outer);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, outer);
        gfx.m_280509_(x + 2, y + 2, x + w - 2, y + 3, inner);
        gfx.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, inner);
        gfx.m_280509_(x + 2, y + 2, x + 3, y + h - 2, inner);
        gfx.m_280509_(x + w - 3, y + 2, x + w - 2, y + h - 2, inner);
    }

    /**
     * Replaces the top byte: 0x80FF0000 with alpha 0xEE becomes 0xEEFF0000.
     */
    public static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Picks colors in priority order: the stack's element tag, then an element item, then an
     * element block, then a paradoxical artifact, and an enigma stack overrides all of them.
     * Returns null unless both colors are set.
     */
    private static Color[] getElementColors(ItemStack stack) {
        Color startColor = null, endColor = null;
        if (stack.m_41783_() != null && stack.m_41783_().m_128441_("etheria$element")) {
            String element = stack.m_41783_().m_128461_("etheria$element").toUpperCase(Locale.ROOT);
            // An unknown tag name leaves the colors null; a second element then sets only the end
            // color, so the result stays null unless the paradoxical check sets both.
            try {
                Element el = Element.valueOf(element);
                startColor = ElementsUtils.getColorByElement(el);
                endColor = ElementsUtils.getEndColorByElement(el);
            } catch (Exception ignored) {
            }

            if (stack.m_41783_().m_128441_("etheria$element2")) {
                endColor = ElementsUtils.getEndColorByElement(Element.ofString(stack.m_41783_().m_128461_("etheria$element2")));
            }

            // Paradoxical colors animate with the client tick, running from source to enigma.
            if (element.equalsIgnoreCase("paradoxical")) {
                startColor = ElementsUtils.getStartColor(Element.SOURCE, ClientTickHandler.clientTickCount);
                endColor = ElementsUtils.getEndColor(Element.ENIGMA, ClientTickHandler.clientTickCount);
            }
        } else if (stack.m_41720_() instanceof IElementItem item) {
            Element el = item.getElement(stack);
            startColor = ElementsUtils.getColorByElement(el);
            endColor = ElementsUtils.getEndColorByElement(el);
            // Source animates both colors; other elements keep static colors.
            if (el.equals(Element.SOURCE)) {
                startColor = ElementsUtils.getStartColor(el, ClientTickHandler.clientTickCount);
                endColor = ElementsUtils.getEndColor(el, ClientTickHandler.clientTickCount);
            } else if (el.equals(Element.PARADOXICAL)) {
                startColor = ElementsUtils.getStartColor(Element.SOURCE, ClientTickHandler.clientTickCount);
                endColor = ElementsUtils.getEndColor(Element.ENIGMA, ClientTickHandler.clientTickCount);
            }
        } else if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof IElementItem item) {
            Element el = item.getElement(stack);
            startColor = ElementsUtils.getColorByElement(el);
            endColor = ElementsUtils.getEndColorByElement(el);
        } else if (stack.m_41720_() instanceof ArtifactItem item && ArtifactStatsManager.isParadoxical(stack)) {
            startColor = ElementsUtils.getStartColor(item.getElement(stack), ClientTickHandler.clientTickCount);
            endColor = ElementsUtils.getEndColor(Element.ENIGMA, ClientTickHandler.clientTickCount);
        }

        if (EnigmaUtils.isEnigma(stack)) {
            startColor = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount);
            endColor = EnigmaUtils.getEnigmaEndColor(ClientTickHandler.clientTickCount);
        }

        if (startColor == null || endColor == null) return null;
        return new Color[]{startColor, endColor};
    }

    /**
     * Resolves the element in a different order than getElementColors, checking the element item
     * before the stack tag, then rewrites the first tooltip line.
     */
    @SubscribeEvent
    public static void onTooltipGatherComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        Element element = null;
        boolean isEnigma = EnigmaUtils.isEnigma(stack);

        if (stack.m_41720_() instanceof IElementItem item) {
            element = item.getElement(stack);
        } else if (stack.m_41783_() != null && stack.m_41783_().m_128441_("etheria$element")) {
            try {
                element = Element.valueOf(stack.m_41783_().m_128461_("etheria$element").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        } else if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof IElementItem item) {
            element = item.getElement(stack);
        }

        // An enigma stack proceeds without an element because its branch below never reads one.
        if (element == null && !isEnigma) return;

        List<Either<FormattedText, TooltipComponent>> tooltips = event.getTooltipElements();
        if (!tooltips.isEmpty()) {
            Either<FormattedText, TooltipComponent> firstElement = tooltips.get(0);

            if (firstElement.left().isPresent()) {
                String originalText = firstElement.left().get().getString();
                Component newComponent;

                if (isEnigma) {
                    // Enigma names get a fixed color instead of element text.
                    newComponent = Component.m_237113_(originalText).m_130938_(style -> style.m_178520_(0xBC5BE8));
                } else {
                    newComponent = ElementsUtils.getElementText(originalText, element).m_130948_(Style.f_131099_.m_131162_(true));
                }

                // The line is rebuilt from its plain string, so any earlier styling of the name is
                // replaced.
                tooltips.set(0, Either.left(newComponent));
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the end phase runs, so the logic steps once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // 120 ms means the badge counts as gone within a few frames of the tooltip closing.
        boolean badgeVisible = lastChapter != null && (System.currentTimeMillis() - lastBadgeTime) < 120;

        if (!Screen.m_96639_()) {
            altTriggered = false;
        }

        if (badgeVisible && Screen.m_96639_() && !altTriggered) {
            // Clears the chapter and key before opening so the new screen cannot trigger again,
            // and the next badge starts fresh.
            if (animTick < ALT_HOLD_TICKS) animTick++;
            if (animTick >= ALT_HOLD_TICKS) {
                altTriggered = true;
                animTick = 0;
                Chapter target = lastChapter;
                lastChapter = null;
                lastBadgeKey = "";
                handleMiconAltOpen(target);
            }
        } else {
            if (animTick > 0) {
                // Decays 4 per tick, so a full 20 drains in 5 ticks.
                animTick = Math.max(0, animTick - 4);
            }
            // Releasing the key alone keeps the chapter; only a vanished badge clears it.
            if (!badgeVisible) {
                lastChapter = null;
                lastBadgeKey = "";
            }
        }
    }
}
