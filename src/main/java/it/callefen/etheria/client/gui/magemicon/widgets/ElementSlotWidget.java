/*
 * Draws one element slot on the MageMicon and reacts to presses. Each frame, render reads the
 * player's capability to pick the frame, scroll, lock and active overlay to draw, and may queue
 * one glowing particle. Tick clears the particle flag and eases the hover scale from the hovered
 * flag that render last wrote, so the scale follows the latest drawn frame. Pressing a slot whose
 * element is held but not active sends its lowercased name to the server and refreshes the micon.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementSlotWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    private final MageMicon micon;
    private float scale = 1f;
    private float xOff = 1f;
    /**
     * Set when a particle may be queued and cleared only by tick, so however many frames render
     * within one tick, at most one particle is added.
     */
    private boolean particleSpawned = false;
    public boolean hovered = false;
    @Nullable
    public Element element;

    public ElementSlotWidget(int pX, int pY, MageMicon micon, @Nullable Element element) {
        super(pX, pY, 18, 18);
        this.micon = micon;
        this.element = element;
    }

    @Override
    public void m_7435_(@NotNull SoundManager handler) {
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3f));
    }

    public void m_87963_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {

    }

    @Override
    public void m_5691_() {
        // Acts only when an element is set, the capability lists it among held elements and it is
        // not yet active; any other press does nothing.
        if ((element != null) && CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getElements().contains(element) && !CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getActiveElements().contains(element)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("element", element.name().toLowerCase(Locale.ROOT));

            // The element name travels under the key "element" with packet id 1; the micon's pages
            // and screen are refreshed right after the send call.
            Networking.sendToServer(new C2SPacket(tag, 1));
            micon.updatePages();
            micon.resetScreen();
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int mouseX, int mouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), mouseX, mouseY);

        // Scale and draw
        poseStack.m_85836_();
        // Scaling first and then dividing the translation by scale puts the origin at the widget's
        // centre in screen units, so the textures drawn at -9 grow about the centre: at scale 1.1
        // a centre of 50 is translated by 45.45, which scales back to 50.
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(((m_252754_() + f_93618_ / 2f) / scale), ((m_252907_() + f_93619_ / 2f) / scale), 200.0f);

        EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);
        // True only on even client ticks before this tick has spawned; the flag is set even for an
        // empty slot, which spawns nothing.
        boolean spawnParticle = ClientTickHandler.clientTickCount % 2 == 0 && !particleSpawned;
        if (spawnParticle) particleSpawned = true;
        if (element != null && cap.getElements().contains(element)) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/locked_widget.png"), -9, -9, 0.0F, 0.0F, 18, 18, 18, 18);
            // The path comes from the lowercased enum name, so every element needs a matching
            // scroll_ texture.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/item/scroll_" + element.name().toLowerCase(Locale.ROOT) + ".png"), -8, -8, 0, 0, 16, 16, 16, 16);
            // Emits on every other client tick, jittered up to ±7 px horizontally, living 20 to 51
            // ticks; the branch for an unheld element below lives 20 to 45.
            if (spawnParticle) micon.getParticleContainer().addParticle(new ScreenGlowingParticle(m_252754_() - 8 + f_93618_ / 2f / scale + (new Random().nextFloat() - new Random().nextFloat()) * 7f, m_252907_() + f_93619_ / 2f / scale, 0, -0.3f, 0.3f, (int) (20 + new Random().nextFloat() * 32f), 3f, ElementsUtils.getColorByElement(element)));
        } else if (element != null && !cap.getElements().contains(element)) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/locked_widget.png"), -9, -9, 0, 0, 18, 18, 18, 18);
            if (spawnParticle) micon.getParticleContainer().addParticle(new ScreenGlowingParticle(m_252754_() - 8 + f_93618_ / 2f / scale + (new Random().nextFloat() - new Random().nextFloat()) * 7f, m_252907_() + f_93619_ / 2f / scale, 0, -0.3f, 0.3f, (int) (20 + new Random().nextFloat() * 26f), 3f, ElementsUtils.getColorByElement(element)));
        } else if (element == null) {
            // An empty slot gets the frame plus a 20 by 20 lock drawn over it.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/locked_widget.png"), -9, -9, 0.0F, 0.0F, 18, 18, 18, 18);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/lock.png"), -10, -10, 0.0F, 0.0F, 20, 20, 20, 20);
        }
        // Drawn last so the active overlay sits above whichever frame was drawn; only the active
        // list is checked here.
        if (element != null && cap.getActiveElements().contains(element))
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget_hover.png"), -10, -10, 0, 0, 20, 20, 20, 20);

        // Pops the pose pushed before scaling, so later widgets draw unscaled.
        poseStack.m_85849_();

    }

    @Override
    public void tick() {
        float max = 1.1f;
        float min = 1f;
        particleSpawned = false;
        // While hovered, xOff closes a quarter of the gap to 1.1 each tick: 1.0, then 1.025, then
        // 1.04375.
        if (hovered) {
            if (xOff < max)
                xOff = Math.min(max, xOff + (max - xOff) * 0.25f);
        } else if (xOff != min) {
            // A step of 0.5 against a span of at most 0.1 returns to 1 in a single tick once the
            // mouse leaves.
            xOff = Math.max(min, xOff - 0.5f);
        }

        scale = xOff;
    }

    @Override
    public boolean isHover() {
        return hovered;
    }
}
