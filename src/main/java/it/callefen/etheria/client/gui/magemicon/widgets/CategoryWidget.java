/*
 * A 24x18 tab that selects a MageMicon category. Clicking it points the micon at the category,
 * clears the chapter, resets page indices, rebuilds pages and clears particles. Render sets
 * hovered each frame. It also draws the scaled background, the category item and, when hovered, a
 * tooltip, all shifted left by xOff plus xOffset. Tick reads hovered to slide xOff toward 8 while
 * hovered and back to 1 otherwise, so the slide follows the most recent render.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Category;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.NotNull;

public class CategoryWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    private final MageMicon micon;
    private final Category category;
    /**
     * Hover slide distance, animated by tick between 1 and 8.
     */
    private float xOff = 1f;
    private boolean hovered = false;
    /**
     * Set by render: 2 for the selected category, -2 for the others.
     */
    private float xOffset = 0;

    public CategoryWidget(int x, int y, MageMicon micon, String category) {
        super(x, y, 24, 18);

        this.micon = micon;
        this.category = MageMiconUtils.getCategory(category);
    }

    public void m_87963_(@NotNull GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {

    }

    @Override
    public void m_5691_() {
        // The category and chapter must be set before updatePages so the pages are rebuilt for the
        // new category.
        micon.category = this.category;
        micon.chapter = null;
        micon.indexPage1 = 0;
        micon.indexPage2 = 1;
        micon.pagesIndex = 0;
        micon.updatePages();
        micon.resetScreen();
        micon.getParticleContainer().clear();
    }

    @Override
    public void m_7435_(SoundManager handler) {
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11714_, 5.0F));
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        float scale = 1.1f;

        // Stored so tick and isHover see the state from the last frame.
        hovered = isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);

        // Both offsets are subtracted, so the selected tab sits 4 units further left than the
        // others.
        if (micon.category.index.equals(category.index)) {
            xOffset = 2;
        } else {
            xOffset = -2;
        }

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        // Translating after scaling works in scaled units, so the position is divided by 1.1 to
        // keep the widget centre. The offsets are scaled too: unselected and idle gives -1+2=+1,
        // about 1.1 px right; selected and fully hovered gives -8-2=-10, about 11 px left.
        poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / scale - xOff - xOffset, (this.m_252907_() + this.f_93619_ / 2f) / scale, 0);

        // Drawn from -12 to +20 around the centre, so the 32-wide texture runs past the 24-wide
        // widget on the right.
        guiGraphics.m_280163_(new ResourceLocation("etheria","textures/gui/category.png"), -12, -9, 0, 0, 32, 18, 32, 18);

        poseStack.m_85849_();

        poseStack.m_85836_();
        // Unscaled, so the item moves exactly by -xOff - xOffset pixels.
        poseStack.m_252880_(-xOff - xOffset, 0, 0);
        guiGraphics.m_280480_(category.item, this.m_252754_() + 1, this.m_252907_() + 1);
        guiGraphics.m_280302_(Minecraft.m_91087_().f_91062_, category.item, this.m_252754_() + 1, this.m_252907_() + 1, null);
        poseStack.m_85849_();

        poseStack.m_85836_();
        // A depth of 950 places the tooltip in front of what was drawn earlier.
        poseStack.m_252880_(-xOff - xOffset, 0, 950);

        if (hovered) {
            // The label is the translated key mage_micon.category.<index> between » and «,
            // coloured with the ETHER element colour.
            MutableComponent categoryComponent = (Component.m_237113_("» " + GuiUtils.translate("mage_micon.category." + category.index).getString() + " «"))
                    .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(Element.ETHER).getRGB()));
            GuiUtils.renderCustomTooltip(guiGraphics, Minecraft.m_91087_().f_91062_, categoryComponent.m_240407_(), pMouseX + 3, pMouseY + 9, ElementsUtils.getColorByElement(Element.ETHER).getRGB(), ElementsUtils.getEndColorByElement(Element.ETHER).getRGB());
        }

        poseStack.m_85849_();
    }

    @Override
    public void tick() {
        float maxScale = 8f;
        float minScale = 1f;

        if (hovered) {
            if (xOff < maxScale) {
                // Each tick covers 35% of the remaining gap: 1, 3.45, 5.04, 6.08, approaching 8,
                // with Math.min as the cap.
                xOff = Math.min(maxScale, xOff + ((maxScale - xOff) * 0.35f));
            }
        } else {
            if (xOff != minScale) {
                // The return is linear, 0.75 per tick, so going from 8 back to 1 takes 10 ticks;
                // Math.max stops it at 1.
                xOff = Math.max(minScale, xOff - 0.75f);
            }
        }
    }

    @Override
    public boolean isHover() {
        return hovered;
    }
}
