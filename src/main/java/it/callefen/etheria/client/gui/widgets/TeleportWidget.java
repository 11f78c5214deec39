/*
 * Draws one star-shaped island marker for the Micon screen, centred on its slot and scaled by the
 * screen zoom plus a per-slot hover size. render rotates and picks the star texture, then draws
 * the element's scroll icon and emits particles if active, or a lock if not. hovered builds a
 * centred, half-scale tooltip, and tick eases the hover size. The hover size is shared with render
 * through the screen's widgetSize map, keyed by the index as a string: tick writes the eased value
 * and render reads it.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeleportWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    private final MiconScreen micon;
    private float scale = 1.5F;
    private float sizeOff = 1F;
    /**
     * Client tick of the last particle spawn, so that several frames in one tick add at most one
     * particle.
     */
    private long lastParticleTick = -1;
    public boolean hovered = false;
    public boolean isActive = false;
    @Nullable public Element element;
    public int index;

    public TeleportWidget(int x, int y, MiconScreen micon, @Nullable Element element, int index) {
        super(x, y, 18, 18);
        this.micon = micon;
        this.element = element;
        this.index = index;
    }

    @Override
    public void m_7435_(@NotNull SoundManager pHandler) {
        pHandler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
    }

    public void m_87963_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void m_5691_() {}

    @Override
    public void render(GuiGraphics guiGraphics, float partialTicks, int mX, int mY) {
        PoseStack poseStack = guiGraphics.m_280168_();
        // The hover flag set here is what tick reads on the next tick to grow or shrink the star.
        hovered = isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), mX, mY);

        //teletrasporto
        if (element != null && element.equals(Element.HYDRO)) {
            isActive = true;
        }

        //size
        float offSize = 1;
        // A stored size of exactly 1 counts as the resting size, so offSize stays at 1.
        if (micon.widgetSize.containsKey(index+"") && micon.widgetSize.get(index+"")!=1) {
            offSize = micon.widgetSize.get(index+"");
        }
        // With zoom 1 and resting size 1 the scale is 1.5; a fully hovered slot at 1.4 gives 1.9.
        scale = ((micon.zoom*1.5f) + offSize) - 1;

        CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);

        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        //rotazione della stella
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        // The centre is divided by scale because it is applied after scaling, so the product lands
        // back on the widget centre.
        poseStack.m_252880_((this.m_252754_() + f_93618_/2f)/(scale), (this.m_252907_() + f_93619_/2f)/(scale), 0);
        long actualTime = System.currentTimeMillis();
        long duration = 10000L;
        // Each index swings its own way by up to 30 either side; index 2 has a period of 10000 /
        // 0.2 = 50000 ms, and a higher index swings faster.
        float rotationAngle = (float) (30 * Math.sin(2 * Math.PI * actualTime * (index*0.1) / duration));
        // Even indices are also turned by a fixed -45, so neighbouring stars sit at different
        // angles.
        if (index % 2 == 0) { rotationAngle -= 45; }
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationAngle));

        //stelle
        int color = 14456567;
        if (element != null && isActive) {
            // The 22-pixel texture is drawn from -11 so that it is centred on the translated
            // origin.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/" + "active_star.png"),  -11, -11, 0F, 0F, 22, 22, 22, 22);
            color = 15516037;
        } else if (element != null){
            int[] vars = {1, 2, 3, 4};
            // Cycles through the four inactive star textures: index 5 gives (5 - 1) % 4 = 0, so
            // star1.
            int cyclicIndex = (index-1) % vars.length;
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/" + "star"+vars[cyclicIndex]+".png"),  -11, -11, 0F, 0F, 22, 22, 22, 22);
        }
        poseStack.m_85849_();

        //luminosità pulsante su tutti
        if (CapabilityRegistry.getCap(MC.f_91074_).getElements().isEmpty() && element != null) {
            long time = System.currentTimeMillis()/50L;
            float color2 = (float) (0.85F + Math.sin(time * Math.ceil(2.0) * 0.075F) * 0.30F);
            RenderSystem.setShaderColor(color2, color2, color2, 1F);
        }

        //zoom sull'icona
        poseStack.m_85836_();
        poseStack.m_85841_(scale/2,  scale/2,  scale/2);
        // The icon uses half the star's scale and is pushed forward by 200 on z, so it draws over
        // the star.
        poseStack.m_252880_((this.m_252754_() + f_93618_/2f)/(scale/2), (this.m_252907_() + f_93619_/2f)/(scale/2), 200);
        
        //render texture
        if (element != null && isActive) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/" + "scroll_"+element.name().toLowerCase(Locale.ROOT) + ".png"),  -8, -8, 0F, 0F, 16, 16, 16, 16);

            //particelle
            if (ClientTickHandler.clientTickCount % 2 == 0 && ClientTickHandler.clientTickCount != lastParticleTick) {
                lastParticleTick = ClientTickHandler.clientTickCount;
                // The x jitter is the difference of two uniform floats times 7, so within -7 to 7.
                // The lifetime is between 20 and 51. The colour is the star colour chosen above.
                micon.getParticleContainer().addParticle(new ScreenGlowingParticle(
                        this.m_252754_() + f_93618_/2f - 9 - this.micon.getOffX() + (new Random().nextFloat() - new Random().nextFloat()) * 7f,
                        this.m_252907_() + f_93619_/2f - 11 - this.micon.getOffY(),
                        0, -0.3f, 0.3f,
                        (int) (20 + new Random().nextFloat() * 32),
                        3,
                        new Color(color)
                ));
            }
        } else if(element != null) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/lock.png"),  -5, -5, 0F, 0F, 10, 10, 10, 10);
        }
        // After this pop, the reset below stops the pulse tint from carrying over to later
        // widgets.
        poseStack.m_85849_();

        //reset shader color
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    @Override
    public void hovered(GuiGraphics guiGraphics, int mX, int mY, float partTicks) {
        int color = 14928378;
        boolean isEnigma = false;
        // Inactive slots use the animated enigma colours, taken from the client tick count, for
        // both the text and the border.
        if (!isActive) { isEnigma = true; color = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB(); }

        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        // STRUTTURA TOOLTIP
        List<MutableComponent> tooltip = new ArrayList<>();
        Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true).m_131162_(true);
        MutableComponent titleComponent;
        if (element != null) {
            titleComponent = Component.m_237115_("etheria.island." + element.name().toLowerCase(Locale.ROOT));
        } else {
            titleComponent = Component.m_237113_("Soon");
        }
        tooltip.add(titleComponent.m_130948_(style));
        tooltip.add(Component.m_237115_("mage_micon.tooltip.separator").m_130948_(style));
        if (!isActive) {
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237113_("Work in progress"));
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237115_("mage_micon.tooltip.separator").m_130948_(style));
        }

        final List<FormattedCharSequence> result = new ArrayList<>();
        // Each line is wrapped at 270 pixels, so a long title can take more than one row.
        tooltip.forEach((entry) -> result.addAll(MC.f_91062_.m_92923_(entry, 270)));
        int tooltipWidth = 270;
        int tooltipHeight = result.size() * (MC.f_91062_.f_92710_ + 2);
        int tooltipX = mX - tooltipWidth / 2;
        int tooltipY = mY;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(0.5F, 0.5F, 0.5F);
        // Drawing is at half scale, so all coordinates are doubled. tooltipX becomes 2*mX - 270
        // here.
        tooltipX = tooltipX * 2;
        tooltipY = tooltipY * 2;
        tooltipWidth = tooltipWidth * 2;
        tooltipHeight = tooltipHeight * 2;
        if (!isEnigma) {
            // The background starts at tooltipX + 135 and is 270 wide, so its centre is at 2*mX,
            // which is the mouse x on screen. Height is halved back to one text-row step per line.
            TooltipRenderUtil.renderTooltipBackground(guiGraphics, tooltipX+135, tooltipY, tooltipWidth/2, tooltipHeight/2, 1300, 0xF0100010, 0xF0100010, 0xFFF9F6FF, 0xFFDC96F7);
        } else {
            int start = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB();
            int end = EnigmaUtils.getEnigmaEndColor(ClientTickHandler.clientTickCount).getRGB();
            TooltipRenderUtil.renderTooltipBackground(guiGraphics, tooltipX+135, tooltipY, tooltipWidth/2, tooltipHeight/2, 1300, 0xF0100010, 0xF0100010, start, end);
        }
        // Pushes the text to z 3500, in front of the background drawn at 1300.
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 3500.0F);
        for (final FormattedCharSequence entry : result) {
            tooltipWidth = MC.f_91062_.m_92724_(entry);
            // Each row is centred on tooltipX + 270, the background centre, whatever its own
            // width.
            guiGraphics.m_280648_(MC.f_91062_, entry, tooltipX+(265-tooltipWidth/2)+5, tooltipY, color);
            tooltipY += MC.f_91062_.f_92710_ + 2;
        }
        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    public void tick() {
        float maxScale = 1.4F;
        float minScale = 1.0F;
        float animationSpeed = 0.25F;
        // A stored non-default size overrides the field, so the eased value carries over between
        // ticks.
        if (micon.widgetSize.containsKey(index+"") && micon.widgetSize.get(index+"")!=1) {
            sizeOff = micon.widgetSize.get(index+"");
        }
        if (! hovered) {
            if (! (sizeOff == minScale)) {
                // Shrinking is linear, 0.05 per tick, and is clamped to exactly 1.0 so that the
                // equality test above stops it.
                sizeOff -= 0.05F;
                if (sizeOff < minScale) sizeOff = minScale;
            }
        } else {
            if (!(sizeOff >= maxScale)) {
                float delta;
                // Growing closes a quarter of the remaining gap each tick: 1.0, 1.1, 1.175, 1.23
                // and so on toward 1.4.
                delta = (maxScale - sizeOff) * animationSpeed;
                sizeOff = sizeOff + delta;
                if (sizeOff > maxScale) sizeOff = maxScale;
            }
        }
        // Writes back under the same string key that render reads on the next frame.
        micon.widgetSize.put(index+"", sizeOff);
    }

    @Override
    public boolean isHover() {return hovered;}
}
