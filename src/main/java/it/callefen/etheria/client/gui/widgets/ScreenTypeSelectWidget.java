/*
 * Draws a 19x19 button that picks which kind of view a MiconScreen shows, and switches the screen
 * to that view when pressed. Rendering records whether the mouse is over the widget. Tick then
 * uses that flag to ease a scale factor up or down, and the next render draws the frame and icon
 * at that scale. The selected type and constellation are static fields of MiconScreen, so every
 * widget of this kind reads the same choice when deciding whether to draw its highlight.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.particles.ScreenSmokeParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.magemicon.data.ConstellationInfo;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ScreenTypeSelectWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    /**
     * Written by render and read by tick.
     */
    private boolean hovered = false;
    private float scale = 1.0F;
    /**
     * Animated value that tick moves toward its target and copies into scale once per tick.
     */
    private float xOff = 1.0F;
    private MiconScreen screen;
    private ConstellationInfo info;

    private int i = 0;

    public ScreenTypeSelectWidget(int x, int y, MiconScreen screen, ConstellationInfo info, int i) {
        super(x, y, 19, 19);
        this.screen = screen;
        this.info = info;
        this.i = i;
    }

    @Override
    public boolean isHover() {
        return hovered;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void m_5691_() {
        super.m_5691_();
        // Selecting a type resets the constellation only for the ids magemicon and player. Any
        // other id keeps the previous constellation.
        MiconScreen.type = info.getId();
        if (info.getId().equals("magemicon")) {
            MiconScreen.constellation = "basics_path";
        } else if (info.getId().equals("player")) {
            MiconScreen.constellation = "elements";
        }
        screen.m_232761_();
        screen.m_232761_();
        // Walks a copy of the particle list and marks every particle removed except smoke
        // particles.
        for (AbstractParticle particle : new ArrayList<>(screen.getParticleContainer().getParticles())) {
            if (particle instanceof ScreenSmokeParticle) {
                continue;
            }
            particle.setRemoved(true);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float ticks, int mouseX, int mouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();
        hovered = isHovered(m_252754_(), m_252907_(), m_5711_(), m_93694_(), mouseX, mouseY);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        // Scaling first and dividing the shift by scale puts the origin at the widget centre on
        // screen. With x 100, width 19 and scale 1.03, the shift is 109.5 / 1.03 ≈ 106.31, which
        // scales back to 109.5.
        poseStack.m_252880_((m_252754_() + f_93618_ / 2.0f) / scale,
                (m_252907_() + f_93619_ / 2.0f) / scale, 0);

        // Drawn at -9,-9 so the 19-pixel frame is centred on the origin. The highlight is added
        // only when this widget's id is the selected type.
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/border_wood.png"), -9, -9, 0, 0, 19, 19, 19, 19);

        if (MiconScreen.type.equals(info.getId())) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget_hover.png"), -9, -9, 0, 0, 19, 19, 19, 19);
        }

        poseStack.m_85849_();

        poseStack.m_85836_();
        // Icon pass at half the frame scale, centred the same way.
        poseStack.m_85841_(scale / 2.0f, scale / 2.0f, 1.0f);
        poseStack.m_252880_((m_252754_() + f_93618_ / 2.0f) / (scale / 2.0f),
                (m_252907_() + f_93619_ / 2.0f) / (scale / 2.0f), 0);


        // Shifts by -7.5 and lifts in z so the item sits above the frame.
        poseStack.m_85837_(-7.5, -7.5, 150);

        if (info.getImage().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getImage().getId()))));

            // The item is drawn four times with a light tint, each one pixel off in a different
            // direction, forming an outline behind the item drawn in the last pass.
            RenderSystem.setShaderColor(227f / 255f, 201f / 255f, 250f / 255f, 1.0f);

            guiGraphics.m_280480_(stack, 1, 0);
            guiGraphics.m_280480_(stack, -1, 0);
            guiGraphics.m_280480_(stack, 0, 1);
            guiGraphics.m_280480_(stack, 0, -1);
        }

        // Undoes most of the -7.5 shift so a 16x16 texture drawn at -8,-8 sits roughly centred.
        poseStack.m_252880_(8.0f, 8.0f, 150.0F);

        if (info.getImage().getType().equals(ImageType.TEXTURE)) {
            guiGraphics.m_280163_(new ResourceLocation(info.getImage().getId()), -8, -8, 0, 0, 16, 16, 16, 16);
        }

        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_85841_(scale / 2.0f, scale / 2.0f, 1.0f);
        poseStack.m_252880_((m_252754_() + f_93618_ / 2.0f) / (scale / 2.0f),
                (m_252907_() + f_93619_ / 2.0f) / (scale / 2.0f), 0);
        // Higher z than the outline pass, so the brightened item covers it.
        poseStack.m_85837_(-7.5, -7.5, 181);
        if (info.getImage().getType().equals(ImageType.ITEM)) {
            ItemStack stack = new ItemStack(Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation(info.getImage().getId()))));

            RenderSystem.setShaderColor(1.5f, 1.5f, 1.5f, 1.0f);

            guiGraphics.m_280480_(stack, 0, 0);
        }

        poseStack.m_85849_();
    }

    @Override
    public void tick() {
        // Each tick closes a quarter of the gap to the target. Hovering from 1.0 gives 1.0075,
        // then 1.013125, approaching 1.03. Leaving hover shrinks the value back toward 1.0 the
        // same way.
        float maxScale = 1.03F;
        float minScale = 1.0F;
        if (hovered) {
            if (xOff < maxScale) {
                xOff = Math.min(maxScale, xOff + (maxScale - xOff) * 0.25F);
            }
        } else {
            if (xOff > minScale) {
                xOff = Math.max(minScale, xOff + (minScale - xOff) * 0.25F);
            }
        }
        scale = xOff;
    }

}
