/*
 * A 14-pixel button for MiconScreen and MageMicon screens that, on a left click, picks low-tier
 * artifacts from the player's inventory list f_35974_ and loads them into the screen's SlotWidget
 * instances. The chapter id selects the mode: "anvil_artifacts_transmutation" fills slots 1 to 3
 * with one artifact each, and "anvil_salvage_essence" gathers every qualifying artifact into slot
 * 1. render recomputes the hovered flag, and both tick (pulse scaling) and the click handler read
 * it. A click therefore only lands after a frame has drawn the button under the cursor.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotWidget;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.magic.magemicon.MageMicon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoFillWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    /**
     * Screen the widget lives in; its type decides where the chapter id comes from, and its
     * listeners are searched for target slots.
     */
    private final Screen screen;

    /**
     * Set on every render from the cursor position; tick and the click handler read it, so it
     * reflects the last drawn frame.
     */
    private boolean hovered = false;
    /**
     * Current scale factor of the button, kept within [1, 1.15] by tick.
     */
    private float pulse = 1f;

    public AutoFillWidget(int x, int y, Screen screen) {
        super(x, y, 14, 14);
        this.screen = screen;
    }

    // ─────────────────────────────────────────────────────────────
    // Utils
    // ─────────────────────────────────────────────────────────────

    private String getChapterId() {
        // Every branch returns an empty string rather than null, so callers can compare with
        // equals directly; a MiconScreen reads the static MiconScreen.constellation, not a
        // per-instance value.
        if (screen instanceof MiconScreen miconScreen) {
            return MiconScreen.constellation != null ? MiconScreen.constellation : "";
        } else if (screen instanceof MageMicon mageMicon) {
            return (mageMicon.chapter != null && mageMicon.chapter.index != null) ? mageMicon.chapter.index : "";
        }
        return "";
    }

    @Nullable
    private SlotWidget getSlotById(int id) {
        // Returns the first SlotWidget whose id matches, or null when the screen has none, which
        // makes both click modes give up.
        for (GuiEventListener listener : screen.m_6702_()) {
            if (listener instanceof SlotWidget sw && sw.id == id) return sw;
        }
        return null;
    }

    // ─────────────────────────────────────────────────────────────
    // Render
    // ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_198029_() {
        // Lets the hover computed in render count even when the base check disagrees.
        return hovered || super.m_198029_();
    }

    /**
     * Empty: all drawing for this widget happens in the four-argument render below.
     */
    @Override
    public void m_87963_(@NotNull GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        // Hover is recomputed before anything is drawn, so the frame colors, tint and tooltip
        // below match this frame's cursor.
        hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);
        this.f_93622_ = hovered;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();

        // Scale pulse and transform
        pose.m_252880_(this.m_252754_() + this.f_93618_ / 2F, this.m_252907_() + this.f_93619_ / 2F, 650F);
        // Translating to the button center first makes the scale grow around the center; at the
        // 1.15 cap the 14-pixel frame spans about 16.1 pixels.
        pose.m_85841_(pulse, pulse, 1F);

        // 1) Background frame
        int outerColor = hovered ? 0xFFFCD050 : 0xFF7A45B8;
        int innerColor = hovered ? 0x88FCD050 : 0x447A45B8;
        // Coordinates are relative to the translated center, so -7 to 7 covers the whole 14x14
        // button.
        MiconScreen.drawOverlayFrame(guiGraphics, -7, -7, 14, 14, hovered ? 220 : 170, outerColor, innerColor);

        // 2) Purple Plus Icon
        ResourceLocation PLUS_TEX = new ResourceLocation("etheria", "textures/gui/purple_plus.png");
        RenderSystem.enableBlend();
        if (hovered) {
            RenderSystem.setShaderColor(1.0f, 0.95f, 0.6f, 1.0f);
        } else {
            RenderSystem.setShaderColor(0.85f, 0.70f, 1.0f, 0.85f);
        }

        // Center the plus texture inside a 14x14 button.
        int plusW = 8;
        int plusH = 8;
        // An 8x8 texture drawn at -4, -4 sits centered on the pulse origin.
        guiGraphics.m_280163_(PLUS_TEX, -plusW / 2, -plusH / 2, 0.0f, 0.0f, plusW, plusH, plusW, plusH);
        // Restores the shader color so draws after this widget are not tinted.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Popped before the tooltip so the tooltip sits at the real mouse position without the
        // pulse scale.
        pose.m_85849_();

        // ───── Tooltip ─────
        if (hovered) {
            Component text = Component.m_237115_("etheria.tooltip.autofill_transmutation");
            // The salvage chapter gets its own tooltip key; every other chapter, including an
            // empty id, shows the transmutation text.
            if ("anvil_salvage_essence".equals(getChapterId())) {
                text = Component.m_237115_("etheria.tooltip.autofill_salvage");
            }
            pose.m_85836_();
            // Raised to z 700, above the button's 650 layer.
            pose.m_252880_(0, 0, 700);
            guiGraphics.m_280557_(Minecraft.m_91087_().f_91062_, text, pMouseX, pMouseY);
            pose.m_85849_();
        }
    }

    @Override
    public void tick() {
        // Steps 0.05 per tick, so the button grows from 1 to 1.15 in three hovered ticks and
        // shrinks back at the same rate.
        if (hovered) {
            pulse = Math.min(1.15f, pulse + 0.05f);
        } else {
            pulse = Math.max(1f, pulse - 0.05f);
        }
    }

    // ─────────────────────────────────────────────────────────────
    // Click
    // ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int button) {
        // Only left clicks count, and only while the last render saw the cursor on the button.
        if (button == 0 && hovered) {
            if (Minecraft.m_91087_().f_91074_ == null) return false;

            NonNullList<ItemStack> inventory = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_;
            String chapter = getChapterId();

            // Any chapter other than the two named ids falls through and returns false.
            if (chapter.equals("anvil_artifacts_transmutation")) {
                SlotWidget s1 = getSlotById(1);
                SlotWidget s2 = getSlotById(2);
                SlotWidget s3 = getSlotById(3);

                // Transmutation needs all three target slots on the screen; otherwise nothing
                // changes.
                if (s1 == null || s2 == null || s3 == null) return false;

                List<Integer> availableSlots = new ArrayList<>();

                // Collects, in ascending inventory order, the indices of artifacts whose level and
                // stars are both at most 1.
                for (int i = 0; i < inventory.size(); i++) {
                    ItemStack stack = inventory.get(i);

                    if (!(stack.m_41720_() instanceof ArtifactItem)) continue;
                    if (ArtifactStatsManager.getLevel(stack) > 1) continue;
                    if (ArtifactStatsManager.getStars(stack) > 1) continue;

                    availableSlots.add(i);
                }

                // With fewer than three candidates the slots keep their previous contents and the
                // click is not consumed. Example: candidates at 4, 9, 20 and 31 fill slots 1, 2
                // and 3 with 4, 9 and 20, and 31 is left out.
                if (availableSlots.size() >= 3) {
                    s1.selectedSlotIndex = availableSlots.get(0);
                    s1.selectedItem = inventory.get(availableSlots.get(0)).m_41777_();

                    s2.selectedSlotIndex = availableSlots.get(1);
                    s2.selectedItem = inventory.get(availableSlots.get(1)).m_41777_();

                    s3.selectedSlotIndex = availableSlots.get(2);
                    s3.selectedItem = inventory.get(availableSlots.get(2)).m_41777_();

                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.3f, 0.9f)
                    );
                    return true;
                }
            }

            else if (chapter.equals("anvil_salvage_essence")) {
                SlotWidget s1 = getSlotById(1);
                if (s1 == null) return false;

                // The previous multi-selection is cleared before the scan, so it ends up empty
                // when no artifact qualifies, even though the click then returns false.
                s1.multiSelectedSlots.clear();

                for (int i = 0; i < inventory.size(); i++) {
                    ItemStack stack = inventory.get(i);

                    if (!(stack.m_41720_() instanceof ArtifactItem)) continue;
                    if (ArtifactStatsManager.getLevel(stack) > 1) continue;
                    if (ArtifactStatsManager.getStars(stack) > 1) continue;

                    // Unlike transmutation, every qualifying index is taken, under the same level
                    // and star limits.
                    s1.multiSelectedSlots.add(i);
                }

                if (!s1.multiSelectedSlots.isEmpty()) {
                    // Slot 1 shows the first selected stack, and the number of selected slots is
                    // passed to m_41764_; for selections at 2, 5 and 7 it uses index 2 and the
                    // value 3.
                    s1.selectedSlotIndex = s1.multiSelectedSlots.get(0);
                    s1.selectedItem = inventory.get(s1.selectedSlotIndex).m_41777_();
                    s1.selectedItem.m_41764_(s1.multiSelectedSlots.size());

                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.3f, 0.9f)
                    );
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHover() {
        return hovered;
    }
}
