/*
 * Holds a static list of tips stacked near the bottom-right of the screen: showTip merges into or
 * appends to the list, clientTick ages, eases and removes tips, and renderOverlay draws each icon
 * with a signed amount and label. List index decides the row, so removing a tip makes the rows
 * after it slide down.
 */
package it.callefen.etheria.magic.tip;

import it.callefen.etheria.leveling.data.ImageInfo;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class TipManager {

    private static final List<TipData> activeTips = new ArrayList<>();


    /**
     * A repeat id adds to the total and restarts life and pulse instead of adding a row, and its
     * icon and text are ignored; three calls of +1 show one tip counting to +3.
     */
    public static void showTip(String id, ImageInfo icon, Component postfix, int amount) {
        for (TipData tip : activeTips) {
            if (tip.id.equals(id)) {
                tip.targetAmount += amount;
                tip.lifeTime = tip.maxLifeTime;
                tip.pulseTime = 10;
                return;
            }
        }

        activeTips.add(new TipData(id, icon, postfix, amount, activeTips.size()));
    }


    public static void clientTick() {
        Iterator<TipData> iterator = activeTips.iterator();

        while (iterator.hasNext()) {
            TipData tip = iterator.next();

            // The prev copies are taken before any change, so rendering can span last tick and
            // this one.
            tip.prevAmount = tip.currentAmount;
            tip.prevPulse = tip.pulseTime;
            tip.prevYOffset = tip.currentYOffset;

            // A tip lasts 60 calls of this method from its last refresh, and the iterator allows
            // removing it mid-loop.
            tip.lifeTime--;
            if (tip.lifeTime <= 0) {
                iterator.remove();
                continue;
            }

            // The amount closes 30% of the gap each tick and snaps once it is within 0.1: from 5
            // toward 10 it goes 6.5, 7.55, 8.29.
            if (Math.abs(tip.targetAmount - tip.currentAmount) > 0.1f) {
                tip.currentAmount += (tip.targetAmount - tip.currentAmount) * 0.3f;
            } else {
                tip.currentAmount = tip.targetAmount;
            }

            if (tip.pulseTime > 0) {
                tip.pulseTime -= 1.0f;
            }
        }

        // This runs after removals, so targets use the new indices, and each tip moves a quarter
        // of the way to row i * 20.
        for (int i = 0; i < activeTips.size(); i++) {
            TipData tip = activeTips.get(i);
            float targetY = i * 20;
            tip.currentYOffset += (targetY - tip.currentYOffset) * 0.25f;
        }
    }

    public static void renderOverlay(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (activeTips.isEmpty()) return;

        var mc = Minecraft.m_91087_();

        // The icon is 16 pixels wide with a 1-pixel right margin, and tips with larger offsets
        // draw higher above baseY.
        int iconX = width - 16 - 1;
        int baseY = height - 50;

        for (int i = 0; i < activeTips.size(); i++) {
            TipData tip = activeTips.get(i);

            float renderAmount = Mth.m_14179_(partialTick, tip.prevAmount, tip.currentAmount);
            float renderPulse = Mth.m_14179_(partialTick, tip.prevPulse, tip.pulseTime);
            float renderY = baseY - Mth.m_14179_(partialTick, tip.prevYOffset, tip.currentYOffset);


            // Fade in during the first 10 ticks and fade out during the last 10
            float alpha = 1.0f;
            // With maxLifeTime 60, lifeTime above 50 fades in and below 10 fades out, and the
            // clamp keeps alpha within 0 to 1.
            if (tip.lifeTime > tip.maxLifeTime - 10) {
                alpha = (tip.maxLifeTime - tip.lifeTime + partialTick) / 10.0f;
            } else if (tip.lifeTime < 10) {
                alpha = (tip.lifeTime - partialTick) / 10.0f;
            }
            alpha = Mth.m_14036_(alpha, 0.0f, 1.0f);


            int roundedAmount = Math.round(renderAmount);
            // Zero and positive amounts get an explicit plus sign, so zero shows as +0.
            String amountPath = (roundedAmount < 0) ? "" + roundedAmount : "+" + roundedAmount;

            Component fullText = Component.m_237113_(amountPath + " ")
                    .m_7220_(tip.getText());

            int textWidth = mc.f_91062_.m_92852_(fullText);


            int textX = iconX - textWidth - 1;
            int textY = (int) renderY + 4;

            float scale = 1.0f;
            if (renderPulse > 0) {
                // The pulse peaks midway: renderPulse 5 gives sin(π/2) = 1 and scale 1.2, while 10
                // and 0 give 1. Fading then shrinks the icon through alpha.
                scale = 1.0f + (float) Math.sin((renderPulse / 10.0f) * Math.PI) * 0.2f;
            }
            if (alpha < 1.0f) {
                scale *= alpha;
            }

            graphics.m_280168_().m_85836_();
            // The +8 and -8 offsets around the scale are half the 16-pixel icon, so scaling
            // centres on the icon rather than its corner.
            graphics.m_280168_().m_252880_(iconX + 8, renderY + 8, 0);
            graphics.m_280168_().m_85841_(scale, scale, 1.0f);
            graphics.m_280168_().m_252880_(-8, -8, 0);

            // Icon types other than ITEM and TEXTURE draw no icon, but the text is still drawn.
            if (tip.icon.getType().equals(ImageType.ITEM)) {
                Item item = ItemUtils.byIdString(tip.icon.getId());
                graphics.m_280480_(item.m_7968_(), 0, 0);
            } else if (tip.icon.getType().equals(ImageType.TEXTURE)) {
                ResourceLocation rl = new ResourceLocation(tip.icon.getId());
                graphics.m_280163_(rl, 0, 0, 0, 0, 16, 16, 16, 16);
            }

            graphics.m_280168_().m_85849_();


            int alphaInt = (int)(alpha * 255);
            // Alpha goes in the top byte over white.
            int textColor = (alphaInt << 24) | 0xFFFFFF;

            if (alphaInt >= 4) {
                graphics.m_280614_(mc.f_91062_, fullText, textX, textY, textColor, true);
            }
        }
    }
}
