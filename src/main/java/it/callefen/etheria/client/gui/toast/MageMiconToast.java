package it.callefen.etheria.client.gui.toast;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

@Data
public class MageMiconToast implements Toast {

    public ResourceLocation TEXTURE = new ResourceLocation("etheria:textures/gui/toast.png");

    private ItemStack itemStack;

    private String icon;

    private String text;

    public MageMiconToast(ItemStack itemStack, String icon, String text) {
        this.icon = icon;
        this.itemStack = itemStack;
        this.text = text;
    }

    /**
     * This 140 is also the source texture width below, so the background draws without horizontal
     * scaling.
     */
    public int m_7828_() {
        return 140;
    }

    @NotNull
    public Visibility m_7172_(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280163_(TEXTURE, 0, 0, 0, 0, m_7828_(), m_94899_(), m_7828_(), 32);

        if(!itemStack.m_41619_()) {
            guiGraphics.m_280480_(itemStack, 4, 8);
        } else {
            // A namespaced icon is used as given; otherwise it resolves under etheria. Only used
            // when the stack is empty.
            if(icon.contains(":")) {
                guiGraphics.m_280163_(new ResourceLocation(icon), 4, 8, 0, 0, 16, 16, 16, 16);
            } else {
                guiGraphics.m_280163_(new ResourceLocation("etheria", icon), 4, 8, 0, 0, 16, 16, 16, 16);
            }

        }

        // Maximum width of the text area (in pixels).
        int maxWidth = 136;

        // Split by newlines (keep user-specified line breaks), then split each segment into
        // wrapped lines of at most `maxWidth` pixels using the client font.
        List<String> splitByNewline = List.of(this.text.split("\n"));
        List<FormattedText> lines = new ArrayList<>();

        for (String s : splitByNewline) {
            // The font splitter returns a List<FormattedText>
            // which preserves wrapping and style. Use the empty style as default style.
            List<FormattedText> wrapped = Minecraft.m_91087_().f_91062_.m_92865_()
                .m_92414_(Component.m_237113_(s), maxWidth, Style.f_131099_);
            lines.addAll(wrapped);
        }

        guiGraphics.m_280168_().m_85836_();
        // At 0.8 scale a 136 px wrapped line spans about 109 px. From scaled x 27 it ends near
        // 131, inside the 140 px toast.
        guiGraphics.m_280168_().m_85841_(0.8F, 0.8F, 0.8F);

        // Draw wrapped lines. Limit to available vertical space (3 lines max).
        int yOff = 1;
        for (FormattedText fText : lines) {
            // yOff runs from 1 to 3, so at most three lines draw and the rest are dropped.
            if (yOff >= 4) break; // don't draw beyond the toast bounds

            String lineText = fText.getString();
            // Simple heading detection: presence of the bold formatting code
            boolean isHeading = lineText.contains("\u00A7l");

            if (isHeading) {
                guiGraphics.m_280168_().m_85836_();
                // Heading coordinates are multiplied by 0.8: x 26 becomes 21, and y 15 at yOff 2
                // becomes 12.
                guiGraphics.m_280168_().m_85841_(1.2f, 1.2f, 1.2f);
            }

            int drawX = isHeading ? Math.round(26 * 0.8f) : 26;
            // Plain lines step 9 px, so y is 6, 15, 24 for yOff 1 to 3.
            int drawY = isHeading ? Math.round((6 + 9 * yOff - 9) / 1.25f) : 6 + 9 * yOff - 9;

            // Two passes one pixel apart draw a shadow colour, then the main colour, instead of
            // the font's own shadow.
            guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, lineText, drawX + 2, drawY + 2, 14003075, false);
            guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, lineText, drawX + 1, drawY + 1, 9858892, false);

            if (isHeading) {
                guiGraphics.m_280168_().m_85849_();
            }

            yOff++;
        }

        // This matches the push before the 0.8 scale. Heading push/pop pairs nest inside it.
        guiGraphics.m_280168_().m_85849_();

        // The toast hides once timeSinceLastVisible reaches 5000 times m_264542_.
        return timeSinceLastVisible >= (5000.0 * toastComponent.m_264542_()) ?
        Visibility.HIDE : Visibility.SHOW;
    }
}
