/*
 * Draws one element star on the magic screen, sends the player's element choice to the server when
 * clicked, and grows and gives off glowing particles while hovered. Each frame, render records the
 * hover state from the float position and reads this widget's size from micon.widgetSize, which is
 * keyed by index. tick eases that size toward 1.4 or back to 1.0 and writes it back, so render
 * uses the value from the latest tick. The player capability picks the look: active, learned,
 * unlearned or empty slot. Clicks and ticks add particles to the screen's particle container
 * instead of drawing them here.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementSlotWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    private final MiconScreen micon;
    /**
     * Draw scale, recomputed on every render as zoom * 1.5 + size offset - 1; with zoom 1 and a
     * fully grown offset of 1.4 it is 1.9.
     */
    private float scale = 1.5f;
    /**
     * Hover growth factor, kept between 1.0 and 1.4 by tick and copied into micon.widgetSize under
     * this widget's index.
     */
    private float sizeOff = 1.0f;
    public boolean hovered = false;

    @Nullable
    public Element element;

    public int index;

    /**
     * Float position used for drawing, hit-testing and particle origins in place of the integer
     * widget position, so the star can sit between pixels.
     */
    public float exactX;
    public float exactY;

    public ElementSlotWidget(int x, int y, MiconScreen micon, @Nullable Element element, int index) {
        super(x, y, 18, 18);
        this.micon = micon;
        this.element = element;
        this.index = index;

        this.exactX = x;
        this.exactY = y;
    }

    @Override
    public void m_7435_(SoundManager pHandler) {
        // Plays the UI sound at pitch 1.3 when the widget is pressed.
        pHandler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
    }

    /**
     * Left empty so the standard widget drawing adds nothing; all drawing is done in render.
     */
    public void m_87963_(@NotNull GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {

    }

    @Override
    public void m_5691_() {
        EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);

        // While the player has learned no element, any non-null slot is offered as the first
        // choice. Packet 806 carries its lowercase name, and the return stops the learned-element
        // branch below from also running.
        if (cap.getLearnedElements().isEmpty() && element != null) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("element", element.name().toLowerCase(Locale.ROOT));
            Networking.sendToServer(new C2SPacket(tag, 806));

            this.createParticleBurst();
            return;
        }

        // For a learned element the click toggles it: packet 1 when it is inactive, packet 847
        // when it is active. Clicks on an empty slot, or on an unlearned element once something is
        // learned, send nothing and make no burst.
        if(element != null && cap.isElementLearned(element)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("element", element.name().toLowerCase(Locale.ROOT));
            if(!cap.isActiveElement(element)) {
                Networking.sendToServer(new C2SPacket(tag, 1));
            } else {
                Networking.sendToServer(new C2SPacket(tag, 847));
            }
            this.createParticleBurst();
        }
    }

    public void createParticleBurst() {
        // The burst starts at the star centre; the -9 and -11 offsets below match those used for
        // the ambient particles in tick.
        float centerX = this.exactX + this.f_93618_ / 2f;
        float centerY = this.exactY + this.f_93619_ / 2f;

        // Empty slots fall back to a fixed warm colour.
        Color particleColor = this.element != null ? ElementsUtils.getColorByElement(this.element) : new Color(0xECC185);

        // Forty particles at random angles with speeds from 1.5 to 4.0, so each burst spreads
        // outward as a ring; lifetimes run from 20 to 49.
        for (int i = 0; i < 40; i++) {
            float angle = RandomUtils.random().nextFloat() * 2 * (float) Math.PI;
            float speed = 1.5f + RandomUtils.random().nextFloat() * 2.5f;
            float velX = (float) Math.cos(angle) * speed;
            float velY = (float) Math.sin(angle) * speed;

            micon.getParticleContainer().addParticle(new ScreenGlowingParticle(
                    centerX - 9, centerY - 11, velX, velY,
                    0.3f + RandomUtils.random().nextFloat() * 0.4f,
                    20 + RandomUtils.random().nextInt(30),
                -0.1f, particleColor)
            );
        }
    }

    public boolean m_93680_(double pMouseX, double pMouseY) {
        // Hit test on the float position. The left and top edges count as inside, the right and
        // bottom edges do not: exactX 10.5 with width 18 accepts x from 10.5 up to, but not
        // including, 28.5. Both f_93623_ and f_93624_ must also be true.
        return this.f_93623_ && this.f_93624_ && pMouseX >= this.exactX && pMouseY >= this.exactY && pMouseX < (this.exactX + this.f_93618_) && pMouseY < (this.exactY + this.f_93619_);
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        // Hover is computed from the position truncated to int and stored here, where tick and
        // isHover read it.
        this.hovered = this.isHovered((int) this.exactX, (int) this.exactY, this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);

        float offSize = 1.0f;

        // Uses the size tick last stored for this index; a stored 1.0 counts the same as no entry,
        // leaving offSize at 1.0.
        if(micon.widgetSize.containsKey(index+"") && micon.widgetSize.get(index+"") != 1.0f) {
            offSize = micon.widgetSize.get(index+"");
        }

        scale = micon.zoom * 1.5f + offSize - 1.0f;

        EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);

        RenderSystem.enableBlend();

        RenderSystem.defaultBlendFunc();

        RenderSystem.setShaderColor(1, 1, 1, 1);

        poseStack.m_85836_();
        // Moves to the star centre before scaling and rotating, so the 22-pixel texture drawn at
        // -11,-11 grows and spins about its middle.
        poseStack.m_252880_(this.exactX + this.f_93618_ / 2f,this.exactY  +this.f_93619_ / 2f, 0.0f);
        poseStack.m_85841_(scale, scale, 1f);

        long currentTimeMillis = System.currentTimeMillis();
        long period = 10000;

        // Swings up to 30 degrees with a period of 10000 / (index * 0.1) ms, for example 20000 ms
        // for index 5; at index 0 the star does not swing. Even indices are turned a further 45
        // degrees.
        float rotation = (float) (30 * Math.sin((2 * Math.PI * currentTimeMillis * (index * 0.1)) / period));

        if(this.index% 2 == 0) {
            rotation -= 45;
        }

        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));

        // Texture follows the capability state: active star, numbered star when learned, tinted
        // gray when unlearned, darker gray for an empty slot.
        if(element != null && cap.isActiveElement(element)) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/active_star.png"), -11, -11, 0, 0, 22, 22, 22, 22);
        } else if(element != null && cap.isElementLearned(element)) {
            final int[] numbers = {1, 2, 3, 4};
            // Cycles the four learned-star textures by index: index 5 gives (5 - 1) % 4 = 0, so
            // star1.
            int cyclicIndex = (this.index - 1) % numbers.length;

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/star"+numbers[cyclicIndex]+".png"), -11, -11, 0, 0, 22, 22, 22, 22);
        } else if(element != null && !cap.isElementLearned(element)) {
            if(cap.getLearnedElements().isEmpty()) {
                // Pulsing tint while no element has been chosen yet
                final long time = System.currentTimeMillis() / 50;
                final double min = 1 * 2;
                // time advances every 50 ms and the sine's argument grows by 0.15 per step, so the
                // tint swings between 0.55 and 1.15 about every 2.1 seconds.
                final float alpha = (float) (0.85f + Math.sin(time * (Math.ceil(min)) * 0.075f) * 0.3f);

                RenderSystem.setShaderColor(alpha, alpha, alpha, 1f);
            } else {
                // Once something is learned, unlearned stars stay at a steady 0.75 gray.
                RenderSystem.setShaderColor(0.75f, 0.75f, 0.75f, 1f);
            }

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/star_gray.png"), -11, -11, 0, 0, 22, 22, 22, 22);
        } else if(element == null) {
            RenderSystem.setShaderColor(0.65f, 0.65f, 0.65f, 1f);

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/star_gray.png"), -11, -11, 0, 0, 22, 22, 22, 22);
        }

        poseStack.m_85849_();

        // Shader colour is global state and is not restored by the pose pop, so the icon keeps
        // whatever tint the star branch set. In the first-choice case the pulse is set again here.
        if(cap.getLearnedElements().isEmpty() && element != null) {
            final long time = System.currentTimeMillis() / 50;
            final double min = 1 * 2;
            final float alpha = (float) (0.85f + Math.sin(time * (Math.ceil(min)) * 0.075f) * 0.3f);

            RenderSystem.setShaderColor(alpha, alpha, alpha, 1f);
        }

        poseStack.m_85836_();
        // Icon layer at z 200, above the star, at half the star's scale and without rotation.
        poseStack.m_252880_(this.exactX + this.f_93618_ / 2f,this.exactY  +this.f_93619_ / 2f, 200);
        poseStack.m_85841_(scale / 2f, scale / 2f, 1f);

        if(element != null) {
            // The element's icon is its scroll item texture; empty slots show a 10-pixel lock
            // instead.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/scroll_" + element.name().toLowerCase(Locale.ROOT) + ".png"), -8, -8, 0, 0, 16, 16, 16, 16);
        } else {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/lock.png"), -5, -5, 0, 0, 10, 10, 10, 10);
        }

        poseStack.m_85849_();

        // Resets the global tint so later drawing is not darkened.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void hovered(GuiGraphics guiGraphics, int mX, int mY, float partTicks) {

        // Default title colour. Empty slots instead take the animated enigma start colour for the
        // current client tick and get the enigma border below.
        int color = 0xE3C9FA;
        boolean isEnigma = false;

        if (this.element == null) {
            isEnigma = true;
            color = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB();
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        final List<MutableComponent> tooltip = new ArrayList<>();


        // The title style adds two formatting flags to the colour; after the title, the style is
        // rebuilt with only the colour for the remaining lines.
        var style = Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true).m_131162_(true);

        MutableComponent titleComponent;

        if(this.element != null) {
            titleComponent = Component.m_237115_("etheria.element."+this.element.name().toLowerCase(Locale.ROOT));
        } else {
            titleComponent = Component.m_237113_("Soon");
        }

        tooltip.add(titleComponent.m_130948_(style));
        style = Style.f_131099_.m_131148_(TextColor.m_131266_(color));

        // Body lines depend on state. With nothing learned: an unlock prompt and a blank line. For
        // a learned element: a gray separator and an activate or deactivate hint naming the
        // left-mouse key. For an unlearned element: only a coloured separator.
        if(this.element != null) {
            final var cap = CapabilityRegistry.getCap(MC.f_91074_);

            if(cap.getLearnedElements().isEmpty()) {
                tooltip.add(Component.m_237115_("mage_micon.tooltip.ready_to_unlock").m_130948_(style));
                tooltip.add(Component.m_237113_(" "));
            } else {
                if(cap.isElementLearned(this.element)) {
                    tooltip.add(Component.m_237115_("mage_micon.tooltip.separator").m_130940_(ChatFormatting.DARK_GRAY));

                    final var lmbKey = Component.m_237115_("mage_micon.key.lmb").m_130944_(ChatFormatting.WHITE,
                            ChatFormatting.BOLD);
                    
                    if(!cap.isActiveElement(element)) {
                        tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.activate", lmbKey).m_130940_(ChatFormatting.DARK_GRAY));
                    } else {
                        tooltip.add(Component.m_237110_("mage_micon.tooltip.hint.deactivate", lmbKey).m_130940_(ChatFormatting.DARK_GRAY));
                    }

                } else {
                    tooltip.add(Component.m_237115_("mage_micon.tooltip.separator").m_130948_(style));
                }
            }
        }

        final List<FormattedCharSequence> result = new ArrayList<>();

        for(final var entry : tooltip) {
            // Each line is wrapped at 210 pixels, so one component can become several rows.
            result.addAll(MC.f_91062_.m_92923_(entry, 210));
        }

        final int tooltipWidth = 210;
        // Each wrapped row counts as the font line height plus 2 pixels of spacing.
        final int tooltipHeight = result.size() * (MC.f_91062_.f_92710_ + 2);
        final int tooltipX = mX - (tooltipWidth / 2);
        final int tooltipY = mY;

        // The tooltip is drawn at half scale, so positions are doubled
        var currentY = tooltipY * 2;

        guiGraphics.m_280168_().m_85836_();

        guiGraphics.m_280168_().m_85841_(0.5f, 0.5f,0.5f);

        final int realX = tooltipX * 2;
        final int realY = tooltipY * 2;
        final int realW = tooltipWidth * 2;
        final int realH = tooltipHeight * 2;

        if(!isEnigma) {
            // The box is drawn at realX + realW/4 with width realW/2, which centres it on the
            // cursor in the half-scale space. For mX 100, realX is -10 and the box spans 95 to
            // 305, centred at 200 = 2 * mX. Its height is realH/2 and its z is 1300.
            TooltipRenderUtil.renderTooltipBackground(guiGraphics, realX + (realW / 4), realY, realW / 2, realH / 2, 1300,
                    0xF0100010, 0xF0100010, 0xFFF9F6FF, 0xFFDC96F7);
        } else {
            final int startEnigmaColor = EnigmaUtils.getEnigmaStartColor(ClientTickHandler.clientTickCount).getRGB();
            final int endEnigmaColor = EnigmaUtils.getEnigmaEndColor(ClientTickHandler.clientTickCount).getRGB();

            TooltipRenderUtil.renderTooltipBackground(guiGraphics, realX + (realW / 4), realY, realW / 2, realH / 2, 1300,
                0xF0100010, 0xF0100010, startEnigmaColor, endEnigmaColor);
        }

        // Text is pushed to z 3500 so it draws above the background.
        guiGraphics.m_280168_().m_252880_(0, 0, 3500);

        for(final FormattedCharSequence entry : result) {
            final var w = MC.f_91062_.m_92724_(entry);
            // Each row is centred by its own width w at x = realX + 210 - w/2. With mX 100 (realX
            // -10) the centre falls at 200, matching the box.
            guiGraphics.m_280648_(MC.f_91062_, entry, realX + (tooltipWidth - (w / 2)), currentY, color);
            currentY += MC.f_91062_.f_92710_ + 2;
        }

        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    public void tick() {
        final float maxScale = 1.4f, minScale = 1.0f;

        // Starts from the size stored for this index; as in render, a stored 1.0 is ignored and
        // the local value is kept.
        if(micon.widgetSize.containsKey(index+"") && micon.widgetSize.get(index+"") != 1.0f) {
            sizeOff = micon.widgetSize.get(index+"");
        }

        // Growth closes a quarter of the gap to 1.4 each tick (1.0, 1.1, 1.175, ...) and only
        // approaches it. Shrinking drops a flat 0.05 per tick, with a floor of 1.0.
        if (this.hovered) {
            if (sizeOff < maxScale) {
                sizeOff = Math.min(maxScale, sizeOff + (maxScale - sizeOff) * 0.250f);
            }
        } else if (sizeOff != minScale) {
            sizeOff = Math.max(minScale, sizeOff - 0.05f);
        }

        micon.widgetSize.put(index+"", sizeOff);

        // Ambient particles need a player. Learned elements emit every second client tick with up
        // to 7 pixels of horizontal jitter. Others emit every third tick with fainter particles
        // whose jitter (-5 to 5 steps) and size scale with the current draw scale.
        if(this.element != null && Minecraft.m_91087_().f_91074_ != null) {
            EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);
            Color elemColor = ElementsUtils.getColorByElement(this.element);
            float currentScale = (micon.zoom * 1.5f + sizeOff - 1.0f);

            if(cap.isElementLearned(this.element)) {
                if(ClientTickHandler.clientTickCount % 2 == 0) {
                    micon.getParticleContainer().addParticle(new ScreenGlowingParticle(
                            this.exactX + this.f_93618_/2f - 9 + (RandomUtils.random().nextFloat() - RandomUtils.random().nextFloat()) * 7f,
                            this.exactY + this.f_93619_/2f - 11,
                        0,
                    -0.3f,
                    0.3f,
                    (int) (20 + RandomUtils.random().nextFloat() * 32),
                    3f,
                        elemColor
                    ));
                }
            }
            else {
                if(ClientTickHandler.clientTickCount % 3 == 0) {
                    micon.getParticleContainer().addParticle(new ScreenGlowingParticle(
                            this.exactX + this.f_93618_/2f - 9 + (RandomUtils.random().nextInt( 6) - RandomUtils.random().nextInt( 6)) * currentScale,
                            this.exactY + this.f_93619_/2f - 11,
                            0,
                            -0.15f,
                            0.2f * currentScale,
                            10 + RandomUtils.random().nextInt( 40),
                            2.5f,
                            elemColor
                    ));
                }
            }
        }
    }

    @Override
    public boolean isHover() {
        return this.hovered;
    }
}
