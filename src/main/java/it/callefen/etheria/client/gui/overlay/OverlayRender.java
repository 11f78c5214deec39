/*
 * Each frame after the hotbar layer, renderOverlay takes the block entity or entity under the hit
 * result in f_91077_ and looks for an IOverlayProvider there. A chest whose position is a key in
 * ENIGMA_BLOCKS gets a provider built on the spot. renderProviderOverlay measures the provider's
 * components, notes and drops, then draws a main framed box to the right of screen centre, an
 * optional notes box below it, and a side column with a Magemicon badge and a drop badge.
 * drawFrame and withAlpha are shared by all these boxes. getChapter decides whether the badge is
 * drawn and whether TooltipsHandler is notified afterwards.
 */
package it.callefen.etheria.client.gui.overlay;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.OverlayDrop;
import it.callefen.etheria.client.handlers.TooltipsHandler;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.utils.ColorUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria", value = Dist.CLIENT)
public class OverlayRender {
    @SubscribeEvent
    public static void renderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only the Post event for the hotbar layer continues, so the overlay is drawn once per
        // frame rather than once for every GUI layer.
        if (!VanillaGuiOverlay.HOTBAR.id().equals(event.getOverlay().id())) return;

        Minecraft mc = Minecraft.m_91087_();
        // Both values are needed below: f_91073_ for the block entity lookup and f_91074_ for
        // shouldShowOverlay and the drops.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Nothing is drawn while f_91080_ is set.
        if (mc.f_91080_ != null) return;

        HitResult hit = mc.f_91077_;
        if (hit == null) return;
        // Misses and any other hit type end here.
        if (hit.m_6662_() != HitResult.Type.BLOCK && hit.m_6662_() != HitResult.Type.ENTITY) return;

        IOverlayProvider provider = null;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hit).m_82425_();
            BlockEntity be = mc.f_91073_.m_7702_(pos);
            // A block entity that implements IOverlayProvider is used directly; otherwise only
            // chests whose position is a key in ENIGMA_BLOCKS get an overlay.
            if (be instanceof IOverlayProvider p) provider = p;
            else if (be instanceof ChestBlockEntity && EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.containsKey(pos)) {
                // This provider is rebuilt every frame and always shows. It ignores the list and
                // flag it is given and returns a fixed two-entry list: a title and the enigma
                // level read from ENIGMA_BLOCKS at pos.
                provider = new IOverlayProvider() {
                    @Override
                    public boolean shouldShowOverlay(Player player) {
                        return true;
                    }

                    @Override
                    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> list, boolean b) {
                        return List.of(
                                new TitleOverlayComponent(Component.m_237115_("etheria.element.enigma").getString()),
                                new EnigmaLevelComponent(EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.get(pos))
                        );
                    }

                    @Override
                    public Element getElement() {
                        return Element.ENIGMA;
                    }
                };
            }
        } else if (hit.m_6662_() == HitResult.Type.ENTITY) {
            Entity entity = ((EntityHitResult) hit).m_82443_();
            if (entity instanceof IOverlayProvider p) provider = p;
        }

        // A provider can still decline to show for this player.
        if (provider == null || !provider.shouldShowOverlay(mc.f_91074_)) return;

        // The chapter is resolved before drawing because renderProviderOverlay uses it to decide
        // whether to draw the Magemicon badge.
        Chapter chapter = getChapter(provider, hit, mc);

        renderProviderOverlay(event.getGuiGraphics(), mc.f_91062_, mc.f_91074_, provider, chapter);

        // The badge key is "overlay:" followed by the chapter index, e.g. index "abc" gives
        // "overlay:abc". A null or empty index sends no notification.
        if (chapter != null && chapter.index != null && !chapter.index.isEmpty()) {
            TooltipsHandler.notifyBadge(chapter, "overlay:" + chapter.index);
        }
    }

    /**
     * When the component list is null or empty, the method returns before anything is drawn, so
     * notes and drops never appear on their own. Both builder calls get a fresh list and false.
     */
    public static void renderProviderOverlay(GuiGraphics gfx, net.minecraft.client.gui.Font font, Player player, IOverlayProvider provider, Chapter chapter) {
        List<OverlayComponent> rawList = provider.addOverlayComponents(new ArrayList<>(), false);
        if (rawList == null || rawList.isEmpty()) return;
        List<OverlayComponent> noteList = provider.addNoteComponents(new ArrayList<>(), false);
        List<OverlayDrop> dropList = provider.getDrops(player);

        int screenW = gfx.m_280182_();
        int screenH = gfx.m_280206_();

        int boxPad = 6;
        int gap = 3;
        int plateGap = 4;

        // The box starts 14 px right of horizontal centre, e.g. a 480 px wide screen gives startX
        // 254.
        int startX = screenW / 2 + 14;

        int maxCompW = 0;
        int totalH = 0;

        // Each width includes padding on both sides. Each height adds padding and one gap, and the
        // trailing gap is removed afterwards, so n components are separated by n-1 gaps.
        for (OverlayComponent c : rawList) {
            int w = c.getWidth(font) + c.padX * 2;
            if (w > maxCompW) maxCompW = w;
            totalH += c.getHeight() + c.padY * 2 + gap;
        }
        totalH -= gap;

        // With screenW 480 and startX 254, maxAvailable = 480 - 254 - 12 - 8 = 206. Content is at
        // least 90 wide and is capped only when maxAvailable exceeds 90, so on narrow screens the
        // clamp below shifts the box left instead of shrinking it.
        int maxAvailable = screenW - startX - boxPad * 2 - 8;
        int contentW = Math.max(90, maxCompW);
        if (maxAvailable > 90 && contentW > maxAvailable) contentW = maxAvailable;

        int finalW = contentW + boxPad * 2;
        int finalH = totalH + boxPad * 2;

        boolean hasNotes = noteList != null && !noteList.isEmpty();
        int noteFinalH = 0;

        if (hasNotes) {
            int noteTotalH = 0;
            for (OverlayComponent c : noteList) {
                // Notes are measured at the width they will wrap to (content width minus padding,
                // at least 10), so their height depends on the final contentW, unlike the main
                // components.
                int compAvailW = Math.max(10, contentW - c.padX * 2);
                noteTotalH += c.getHeight(font, compAvailW) + c.padY * 2 + gap;
            }
            noteTotalH -= gap;
            noteFinalH = noteTotalH + boxPad * 2;
        }

        // The combined height, including plateGap between the two boxes, is what gets centred
        // vertically.
        int totalGroupH = finalH + (hasNotes ? plateGap + noteFinalH : 0);

        int boxX = startX;
        int boxY = (screenH / 2) - (totalGroupH / 2);

        // Horizontal clamping checks the right edge first and the left edge second, so the left
        // margin wins when the box is wider than the screen.
        if (boxX + finalW > screenW - 4) boxX = screenW - finalW - 4;
        if (boxX < 4) boxX = 4;

        if (boxY < 4) boxY = 4;
        // The bottom check runs last and wins over the top one. For example, screenH 200 and
        // totalGroupH 250 give boxY -25, then 4, then 200 - 250 - 4 = -54.
        if (boxY + totalGroupH > screenH - 4) boxY = screenH - totalGroupH - 4;

        Element element = provider.getElement();
        Color color = ElementsUtils.getColorByElement(element);
        Color endColor = ElementsUtils.getEndColorByElement(element);

        // For ENIGMA, the start colour is recomputed on every call from Blaze3D.m_83640_() scaled
        // by 20, and the end colour is fixed to EnigmaUtils.endColor.
        if (element.equals(Element.ENIGMA)) {
            color = EnigmaUtils.getEnigmaStartColor((int)(Blaze3D.m_83640_() * 20));
            endColor = EnigmaUtils.endColor;
        }

        // withAlpha replaces the alpha byte: the outer border uses 0xEE and the inner border 0x77.
        int outer = withAlpha(color.getRGB(), 0xEE);
        int inner = withAlpha(endColor.getRGB(), 0x77);

        int bgTop = 0xF50F0E18;
        int bgBottom = 0xF51A1829;

        // Every draw call up to the matching m_85849_ happens inside this bracket, with 400
        // applied on the third axis.
        gfx.m_280168_().m_85836_();

        gfx.m_280168_().m_252880_(0, 0, 400);

        drawFrame(gfx, boxX, boxY, finalW, finalH, bgTop, bgBottom, outer, inner);

        int currentY = boxY + boxPad;

        for (OverlayComponent component : rawList) {
            int px = boxX + boxPad + component.padX;
            int py = currentY + component.padY;
            int compActualW = Math.max(0, contentW - (component.padX * 2));

            // Text components get a fixed colour; ether bars and item components get the element's
            // end colour instead.
            int compColor = 0xE3C9FA;
            if (component instanceof EtherBarComponent || component instanceof ItemOverlayComponent) {
                compColor = endColor.getRGB();
            }

            component.render(gfx, px, py, compActualW, compColor);

            // This advance must stay equal to the per-component height used when measuring, or
            // components overlap or run past the frame.
            currentY += component.getHeight() + component.padY * 2 + gap;
        }

        if (hasNotes) {
            // The notes box sits plateGap below the main box, at the same x and width.
            int noteY = boxY + finalH + plateGap;
            drawFrame(gfx, boxX, noteY, finalW, noteFinalH, bgTop, bgBottom, outer, inner);

            int currentNoteY = noteY + boxPad;
            for (OverlayComponent component : noteList) {
                int px = boxX + boxPad + component.padX;
                int py = currentNoteY + component.padY;
                // The minimum of 10 and the width here match the measuring loop, so the wrapped
                // height agrees with the height of the notes frame.
                int compActualW = Math.max(10, contentW - (component.padX * 2));

                component.render(gfx, px, py, compActualW, 0xE3C9FA);

                currentNoteY += component.getHeight(font, compActualW) + component.padY * 2 + gap;
            }
        }

        int badgeW = 22;
        int badgeH = 26;

        // The side column goes 6 px right of the box. If a 32 px column would cross the right
        // margin, it moves to the left of the box. For example, boxX 254 and finalW 102 give 362,
        // which fits on a 480 px screen.
        int sideColX = boxX + finalW + 6;
        if (sideColX + 32 > screenW - 4) sideColX = boxX - 6 - 32;
        if (sideColX < 4) sideColX = 4;

        int sideCurrentY = boxY;

        // When the Magemicon badge is drawn, the drop badge below it moves down by 26 + 4 = 30 px.
        if (chapter != null) {
            renderMiconBadge(gfx, font, sideColX, sideCurrentY, badgeW, badgeH, endColor);
            sideCurrentY += badgeH + 4;
        }

        if (dropList != null && !dropList.isEmpty()) {
            renderDropBadge(gfx, font, sideColX, sideCurrentY, dropList, screenH, bgTop, bgBottom, outer, inner);
        }

        gfx.m_280168_().m_85849_();
    }

    /**
     * The title falls back to "Drop:" when the key comes back unchanged. More than three drops use
     * two columns. For example, 5 drops give cols 2, rows 3 and badgeH = 4 + 9 + 3 + 54 + 4 = 74.
     * Only the bottom edge is clamped, by moving y up.
     */
    private static void renderDropBadge(GuiGraphics gfx, net.minecraft.client.gui.Font font, int x, int y, List<OverlayDrop> drops, int screenH, int bgTop, int bgBottom, int outer, int inner) {
        String dropTitle = Component.m_237115_("etheria.overlay.drop").getString();
        if (dropTitle.equals("etheria.overlay.drop")) dropTitle = "Drop:";

        int titleW = font.m_92895_(dropTitle);
        int cols = drops.size() > 3 ? 2 : 1;
        int rows = (drops.size() + cols - 1) / cols;
        int itemAreaW = cols * 18;
        int contentW = Math.max(titleW, itemAreaW);

        int padX = 4;
        int padY = 4;
        int badgeW = contentW + padX * 2;
        int badgeH = padY + 9 + 3 + (rows * 18) + padY;

        if (y + badgeH > screenH - 4) y = screenH - badgeH - 4;

        drawFrame(gfx, x, y, badgeW, badgeH, bgTop, bgBottom, outer, inner);

        int textX = x + (badgeW - titleW) / 2;
        int textY = y + padY;
        gfx.m_280056_(font, dropTitle, textX, textY, 0xE3C9FA, true);

        int startItemsY = textY + 9 + 3;

        for (int i = 0; i < drops.size(); i++) {
            OverlayDrop drop = drops.get(i);
            int c = i % cols;
            int r = i / cols;

            int colWidth = contentW / cols;

            // Each 16 px item is centred within its column, which is contentW divided by cols.
            int itemX = x + padX + (c * colWidth) + (colWidth - 16) / 2;
            int itemY = startItemsY + (r * 18);

            // Over-saturated, translucent copies offset by one pixel form a bright outline around the item
            RenderSystem.setShaderColor(255f, 255f, 255f, 0.4f);

            gfx.m_280480_(drop.getStack(), itemX - 1, itemY);
            gfx.m_280480_(drop.getStack(), itemX + 1, itemY);
            gfx.m_280480_(drop.getStack(), itemX, itemY - 1);
            gfx.m_280480_(drop.getStack(), itemX, itemY + 1);

            // The colour is reset before the main copy is drawn, otherwise the main item and all
            // later drawing stay tinted.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // The main copy and its count are drawn after the outline copies, inside their own
            // bracket with 10 on the third axis.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 10);
            gfx.m_280480_(drop.getStack(), itemX, itemY);
            // A custom count string, when present, replaces the call used otherwise.
            if (drop.getCountDisplay() != null) {
                gfx.m_280302_(font, drop.getStack(), itemX, itemY, drop.getCountDisplay());
            } else {
                gfx.m_280370_(font, drop.getStack(), itemX, itemY);
            }
            gfx.m_280168_().m_85849_();
        }
    }

    private static void renderMiconBadge(GuiGraphics gfx, net.minecraft.client.gui.Font font, int badgeX, int badgeY, int badgeW, int badgeH, Color endColor) {
        // progress is animTick / 20, clamped to 0..1, and negative ticks count as 0. For example,
        // animTick 10 gives 0.5, so the background sits halfway between 0x100010 and endColor and
        // both borders halfway between the ether colours and white.
        float progress = Math.min(Math.max(0, TooltipsHandler.animTick) / 20f, 1f);
        int bgColor = ColorUtils.interpolateColor(0x100010, endColor.getRGB(), progress);
        int borderColor1 = ColorUtils.interpolateColor(ElementsUtils.getColorByElement(Element.ETHER).getRGB(), 0xFFFFFFFF, progress);
        int borderColor2 = ColorUtils.interpolateColor(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB(), 0xFFFFFFFF, progress);

        int badgeBg = withAlpha(bgColor, 0xF0);
        drawFrame(gfx, badgeX, badgeY, badgeW, badgeH, badgeBg, badgeBg, borderColor1, borderColor2);

        int iconX = badgeX + (badgeW - 16) / 2;
        int iconY = badgeY + 2;

        gfx.m_280163_(new ResourceLocation("etheria", "textures/item/magemicon.png"),
                iconX, iconY,
                0, 0, 16, 16, 16, 16);

        String altText = "Alt";
        int textW = font.m_92895_(altText);
        // The "Alt" label is centred on the badge and then shifted 8 px right.
        int textX = badgeX + (badgeW - textW) / 2 + 8;
        int textY = badgeY + 16;

        GuiUtils.drawStringWithShadow(gfx, font, altText, textX, textY,
                ElementsUtils.getEndColorByElement(Element.ETHER).getRGB(),
                ElementsUtils.getColorByElement(Element.ETHER).getRGB());
    }


    /**
     * Fills the whole rectangle with bgTop/bgBottom, then draws a 1 px outer border on the edges
     * and a 1 px inner border inset by 2, leaving a 1 px gap between them.
     */
    private static void drawFrame(GuiGraphics gfx, int x, int y, int w, int h,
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

    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 bits of color and puts alpha in the top byte, e.g.
        // withAlpha(0x12345678, 0xEE) gives 0xEE345678.
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /**
     * Checks in order: the provider itself, the block under a provider block entity, the block at
     * the hit position (this covers the chest providers built on the spot), and the hit entity.
     * The first match wins, and null means no badge and no notification.
     */
    private static Chapter getChapter(IOverlayProvider provider, HitResult hit, Minecraft mc) {
        if (provider instanceof IMageMiconEntryItem item) return item.getChapter();
        if (provider instanceof BlockEntity entity) {
            if (entity.m_58900_().m_60734_() instanceof IMageMiconEntryItem item) return item.getChapter();
        }
        if (hit instanceof BlockHitResult bhr) {
            if (mc.f_91073_ != null) {
                BlockEntity entity = mc.f_91073_.m_7702_(bhr.m_82425_());
                if (entity != null && entity.m_58900_().m_60734_() instanceof IMageMiconEntryItem item) {
                    return item.getChapter();
                }
            }
        }
        if (hit instanceof EntityHitResult ehr) {
            if (ehr.m_82443_() instanceof IMageMiconEntryItem item) return item.getChapter();
        }
        return null;
    }
}
