/*
 * Runs one clickable widget on the MiconScreen in either of two roles, chosen by isBase: a
 * numbered base slot, or a spell star that can be bound to a slot. Clicks, drags and releases edit
 * the player's active-spell map from CapabilityRegistry, which maps a spell id to a slot number.
 * After each edit the whole map goes to the server, and the screen is re-initialised through
 * m_6575_ so its widgets are rebuilt. A spell can be bound in two ways: left-click a base slot and
 * then a star, or drag a star and drop it near a slot. render draws the widget and records the
 * hover state each frame, tick eases the hover scale, and hovered draws the tooltip. The widget
 * shares the screen's targetSelectedSlot, zoom, listener list (m_6702_) and particle container.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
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

public class SpellSelectWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    /**
     * Client instance kept once per widget, used for the player capability, the font and re-init
     * calls.
     */
    private final Minecraft MC = Minecraft.m_91087_();
    private final MiconScreen screen;
    private final StarInfo info;
    /**
     * For a base slot this is the slot number stored as a value in the active-spell map; for a
     * star it only picks textures and the rotation speed.
     */
    private final int index;
    /**
     * Picks which branch runs in every input and render method; base slots never start a drag.
     */
    private final boolean isBase;

    // Layout Positional Metadata
    public int originX, originY;
    /**
     * worldX, worldY and inWorld are only read and written through the accessors here;
     * exactX/exactY hold the unrounded drawn position.
     */
    public float exactX, exactY, worldX, worldY;
    public boolean inWorld = false;

    // Rendered variables
    private boolean hovered = false;
    /**
     * Only reached through getSize/setSize in this class; the drawn scale comes from screen.zoom
     * and sizeOff instead.
     */
    public float size = 1.0F;
    /**
     * Hover growth added to the scale, kept between 0 and 0.2 by tick.
     */
    private float sizeOff = 0.0F;

    /**
     * When set, onDrag leaves the star where it is, although dragging still becomes true on click
     * and the drop is still checked on release.
     */
    public boolean isFixed = false;

    // Drag Interaction Data
    public boolean dragging = false;
    /**
     * Offset from the widget corner to the grab point, so the star does not jump to the cursor
     * when a drag starts.
     */
    public int dragOffsetX, dragOffsetY;

    public SpellSelectWidget(int x, int y, int width, int height, MiconScreen screen, StarInfo info, int index, boolean isBase) {
        super(x, y, width, height);
        this.screen = screen;
        this.index = index;
        this.isBase = isBase;
        this.info = info;
        this.originX = x;
        this.originY = y;
        this.exactX = x;
        this.exactY = y;
    }

    /**
     * Hit test against the float position exactX/exactY rather than a rounded one; both f_93623_
     * and f_93624_ must be set, and the right and bottom edges are exclusive.
     */
    public boolean m_93680_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= (double) this.exactX && mouseY >= (double) this.exactY && mouseX < (double) (this.exactX + (float) this.f_93618_) && mouseY < (double) (this.exactY + (float) this.f_93619_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Uses the hover flag from the last render, so a click counts only where the widget was
        // drawn under the cursor.
        if (!this.f_93623_ || !this.f_93624_ || !this.isHover()) return false;

        Map<String, Integer> activeSpells = CapabilityRegistry.getCap(MC.f_91074_).getActiveSpells();

        // Unequip spell from slot using Right-Click
        if (button == 1) {
            // A base slot clears its own number; a star clears the slot it is bound to, or gets -1
            // if it is not bound.
            int slotToClear = this.isBase ? this.index : activeSpells.getOrDefault(this.info.getId(), -1);
            // containsValue stops a right-click on an empty slot from sending a sync; that click
            // falls through to the checks below.
            if (slotToClear != -1 && activeSpells.containsValue(slotToClear)) {
                // Removes every spell bound to that slot, so the map changes in place before it is
                // sent.
                activeSpells.values().removeIf(s -> s == slotToClear);
                this.syncActiveSpells(activeSpells);
                playUnequipSound();
                this.screen.m_6575_(this.MC, this.screen.f_96543_, this.screen.f_96544_); // reinit to rebuild layout
                return true;
            }
        }

        // Selection of a slot using Left-Click
        if (button == 0 && this.isBase) {
            // Clicking the slot that is already selected sets the selection to -1, which means
            // none is selected.
            this.screen.targetSelectedSlot = (this.screen.targetSelectedSlot == this.index) ? -1 : this.index;
            playChime(1.1F);
            return true;
        }

        // Execute drag startup or instant-swap on Left-Click
        if (button == 0 && !this.isBase) {
            // Only 1 to 8 count as a selection, so -1 skips this branch and starts a drag.
            if (this.screen.targetSelectedSlot >= 1 && this.screen.targetSelectedSlot <= 8) {
                // Equip directly onto the pre-selected slot
                activeSpells.values().removeIf(s -> s == this.screen.targetSelectedSlot);
                activeSpells.put(this.info.getId(), this.screen.targetSelectedSlot);
                this.syncActiveSpells(activeSpells);
                playEquipChord();
                createParticleBurst();

                this.screen.targetSelectedSlot = -1; // Reset selection state
                this.screen.m_6575_(this.MC, this.screen.f_96543_, this.screen.f_96544_);
                return true;
            }

            this.dragging = true;
            // Example: a click at mouseX 105 on a star at exactX 100 stores 5, so a later drag to
            // 150 puts exactX at 145.
            this.dragOffsetX = (int) (mouseX - this.exactX);
            this.dragOffsetY = (int) (mouseY - this.exactY);
            playChime(1.3F);
            return true;
        }

        // Reached for other buttons, and for a right-click on a star that has no slot.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Returns true only when the star actually moved; the int position is rounded from the float
     * so both stay in step.
     */
    public boolean onDrag(double mouseX, double mouseY) {
        if (this.dragging && !this.isBase && !this.isFixed) {
            this.exactX = (float) mouseX - (float) this.dragOffsetX;
            this.exactY = (float) mouseY - (float) this.dragOffsetY;
            m_252865_(Math.round(this.exactX));
            m_253211_(Math.round(this.exactY));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only a release that ends this widget's own drag is handled here; any other release goes
        // to the superclass.
        if (this.dragging) {
            this.dragging = false;

            // Analyze screen coordinates to verify collision with Base Slots
            SpellSelectWidget targetSlot = null;
            double minDistance = 576.0; // 24 pixel radius, squared

            // Compares centres through m_252754_/m_252907_ plus half the size, and keeps the
            // closest base slot that is inside the radius.
            for (GuiEventListener listener : this.screen.m_6702_()) {
                if (listener instanceof SpellSelectWidget baseSlot && baseSlot.isBase()) {
                    double dx = (m_252754_() + f_93618_ / 2.0) - (baseSlot.m_252754_() + baseSlot.f_93618_ / 2.0);
                    double dy = (m_252907_() + f_93619_ / 2.0) - (baseSlot.m_252907_() + baseSlot.f_93619_ / 2.0);
                    double distSq = dx * dx + dy * dy;
                    // Strict less-than: a star exactly 24 pixels away (distSq 576) does not bind.
                    if (distSq < minDistance) {
                        minDistance = distSq;
                        targetSlot = baseSlot;
                    }
                }
            }

            Map<String, Integer> activeSpells = CapabilityRegistry.getCap(MC.f_91074_).getActiveSpells();

            if (targetSlot != null) {
                // Collision successful -> Swap Base Slot assignment
                final SpellSelectWidget finalTargetSlot = targetSlot;
                // Drops whatever spell held the target slot; put then moves this spell there even
                // if it was bound to another slot.
                activeSpells.values().removeIf(slotIdx -> slotIdx == finalTargetSlot.getIndex());
                activeSpells.put(this.info.getId(), targetSlot.getIndex());
                this.syncActiveSpells(activeSpells);
                playEquipChord();
                createParticleBurst();
            } else {
                // Snap back to original inventory coordinate
                this.exactX = (float) this.originX;
                this.exactY = (float) this.originY;
                m_252865_(this.originX);
                m_253211_(this.originY);
                playChime(0.8F);
            }

            // Runs on both drop and snap-back, so the layout is rebuilt either way.
            this.screen.m_6575_(MC, this.screen.f_96543_, this.screen.f_96544_);
            return true;
        }

        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Sends the whole map rather than a change: each entry is passed to m_128405_ with the spell
     * id as key and the slot as value, then sent with code 406 in a C2SPacket.
     */
    public void syncActiveSpells(Map<String, Integer> spells) {
        CompoundTag spellsTag = new CompoundTag();
        spells.forEach(spellsTag::m_128405_);
        Networking.sendToServer(new C2SPacket(spellsTag, 406));
    }

    // ================= SONIC EFFECTS =================
    public static void playEquipChord() {
        // Plays the same sound at pitch factors 1.0, 1.26 and 1.5, which stack like a major chord,
        // plus a quieter second sound.
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.0F, 0.6F));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.26F, 0.5F));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.5F, 0.4F));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11887_, 1.3F, 0.35F));
    }

    public static void playUnequipSound() {
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_276532_, 0.8F, 0.5F));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12016_, 0.9F, 0.4F));
    }

    public static void playChime(float pitch) {
        // The pitch parameter is passed as the second argument of m_119755_; the third is fixed at
        // 0.5.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, pitch, 0.5F));
    }

    @Override
    public boolean isHover() {
        return this.hovered;
    }

    @Override
    public void tick() {
        // Smoothly modulate visual scale size if it is hovered or hover exited
        if (this.hovered) {
            // Moves 0.04 per tick, so a full hover grows the star from +0 to +0.2 in 5 ticks and
            // shrinks it back at the same rate.
            sizeOff = Math.min(0.2F, sizeOff + 0.04F);
        } else {
            sizeOff = Math.max(0.0F, sizeOff - 0.04F);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        // Evaluate hover status
        this.hovered = isHovered((int) this.exactX, (int) this.exactY, m_5711_(), m_93694_(), pMouseX, pMouseY);

        var poseStack = guiGraphics.m_280168_();

        // --- Base slot rendering ---
        if (this.isBase) {
            boolean isSelected = (this.screen.targetSelectedSlot == this.index);

            poseStack.m_85836_();
            // Base slots are centred on their m_252754_/m_252907_ position, not on exactX/exactY,
            // so the textures below use offsets around 0,0.
            poseStack.m_252880_(m_252754_() + f_93618_ / 2.0F, m_252907_() + f_93619_ / 2.0F, 0.0F);

            // Check if the first dragged spell hovers over this Base Slot
            boolean isDragOver = false;
            for (GuiEventListener listener : this.screen.m_6702_()) {
                if (listener instanceof SpellSelectWidget pw && pw.dragging) {
                    // Only the first widget found dragging is tested, because of the break; the
                    // distance is corner to corner, with the same 24-pixel radius as the drop
                    // test.
                    double distSq = Math.pow(pw.m_252754_() - m_252754_(), 2) + Math.pow(pw.m_252907_() - m_252907_(), 2);
                    if (distSq < 576.0) isDragOver = true;
                    break;
                }
            }

            // Render Active Target highlight glow
            if (isDragOver || isSelected) {
                // Shader colour is global render state; it is reset to white before the return
                // below, or it would tint whatever is drawn next.
                RenderSystem.setShaderColor(0.86F, 0.75F, 0.98F, 0.8F);
                guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/active_star.png"), -14, -14, 0.0F, 0.0F, 28, 28, 28, 28);
            }

            // Render Slot Item Frame
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, hovered ? 0.9F : 0.6F);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/star_enigma.png"), -11, -11, 0.0F, 0.0F, 22, 22, 22, 22);

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.2F);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/star_item_widget.png"), -9, -9, 0.0F, 0.0F, 18, 18, 18, 18);

            // Render index indicator
            String numStr = String.valueOf(this.index);
            // Selected beats drag-over, which beats the plain colour.
            int color = isSelected ? 0xECC185 : (isDragOver ? 0xF0D2FF : 0xDCB8F9);
            guiGraphics.m_280056_(MC.f_91062_, numStr, -MC.f_91062_.m_92895_(numStr) / 2, 13, color, true);

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
            return;
        }

        // --- Spell star rendering ---
        poseStack.m_85836_();

        // Dragged star is drawn above everything else
        if (this.dragging) {
            // Applied before the move to the star's centre, so only depth changes and the dragged
            // star draws over other stars.
            poseStack.m_252880_(0.0F, 0.0F, 2000.0F);
        }

        poseStack.m_252880_(this.exactX + (float)f_93618_ / 2.0F, this.exactY + (float)f_93619_ / 2.0F, 0.0F);

        // Example: zoom 1.0 on a fully hovered star gives 1.0*1.35 + 0.2 = 1.55.
        float currentScale = screen.zoom * 1.35F + this.sizeOff;
        poseStack.m_85841_(currentScale, currentScale, 1.0F);

        // Procedural floating motion rotation oscillation
        long time = System.currentTimeMillis();
        // Sway of ±20 degrees with a period of 100000/index ms; index 5 gives 20 s, and index 0
        // does not sway.
        float rot = (float) (Math.sin(time * Math.PI * 2 * ((double) index * 0.1) / 10000.0D) * 20.0);
        // Even indices get a further -45 degree tilt, which also affects index 0.
        if (index % 2 == 0) rot -= 45f;

        poseStack.m_252781_(Axis.f_252403_.m_252977_(rot));

        boolean isEquipped = CapabilityRegistry.getCap(MC.f_91074_).getActiveSpells().containsKey(info.getId());
        ResourceLocation starTex;

        if (isEquipped) {
            // Bound spells use active_star for even indices and active_star2 for odd ones.
            starTex = new ResourceLocation("etheria", "textures/gui/widget/active_star" + (index % 2 == 0 ? "" : "2") + ".png");
        } else {
            // Select varied theme based on modulus
            int[] numbers = {1, 2, 3, 4};
            // Example: index 1 gives 0 (star1), index 4 gives 3 (star4), and index 0 gives |-1| =
            // 1 (star2), because Java % keeps the sign of the dividend.
            int cyclicIndex = Math.abs((this.index - 1) % numbers.length);
            starTex = new ResourceLocation("etheria", "textures/gui/widget/star" + numbers[cyclicIndex] + ".png");
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, this.dragging ? 0.85F : 1.0F);
        guiGraphics.m_280163_(starTex, -11, -11, 0.0F, 0.0F, 22, 22, 22, 22);

        // Render spell scroll art item inside
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-rot));
        // Inner art is drawn only when the info id is etheria:spell_scroll; its texture path is
        // built from the spell id, at half the star's scale.
        if (info.getInfo() != null && "etheria:spell_scroll".equals(info.getInfo().getId())) {
            ResourceLocation spellTex = new ResourceLocation("etheria", "textures/item/spells/" + info.getId() + ".png");
            poseStack.m_85841_(0.5F, 0.5F, 1.0F);
            if (!isEquipped) {
                // Unbound spells get a faint purple tint; the colour is reset after drawing.
                RenderSystem.setShaderColor(0.9F, 0.85F, 1.0F, 0.9F);
            }
            guiGraphics.m_280163_(spellTex, -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    @Override
    public void hovered(GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        if (this.dragging) return; // No tooltip while actively dragging

        Map<String, Integer> activeSpells = CapabilityRegistry.getCap(MC.f_91074_).getActiveSpells();
        // A filled base slot shows no tooltip; an empty one shows how to select it.
        if (this.isBase && activeSpells.containsValue(this.index)) return;

        List<MutableComponent> tooltip = new ArrayList<>();
        int titleColor = 0xE3C9FA;

        // Styles builders
        Style titleStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(titleColor)).m_131136_(true).m_131162_(true);
        Style textStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(0xB7B7B7));
        Style goldStyle = Style.f_131099_.m_131148_(TextColor.m_131266_(0xECC185));

        if (this.isBase) {
            // Slot Title Header
            MutableComponent slotTitle = Component.m_237110_("mage_micon.slot.title", this.index);
            // If the resolved text still starts with the key's prefix, it is treated as
            // untranslated and the next key is tried, ending in the literal "Slot N".
            if (slotTitle.getString().startsWith("mage_micon.")) {
                slotTitle = Component.m_237110_("etheria.slot", this.index);
                if (slotTitle.getString().startsWith("etheria.")) {
                    slotTitle = Component.m_237113_("Slot " + this.index);
                }
            }
            tooltip.add(slotTitle.m_130948_(titleStyle));

            // Slot Hints
            tooltip.add(Component.m_237110_("mage_micon.tooltip.slot_select", Component.m_237115_("mage_micon.key.lmb").m_130940_(ChatFormatting.WHITE)).m_130948_(textStyle));
            tooltip.add(Component.m_237110_("mage_micon.tooltip.slot_clear", Component.m_237115_("mage_micon.key.rmb").m_130940_(ChatFormatting.WHITE)).m_130948_(textStyle));
        } else {
            // Spell title
            MutableComponent spellTitle = Component.m_237115_("mage_micon.spell." + this.info.getId());
            tooltip.add(spellTitle.m_130948_(titleStyle));

            // Spell Description
            MutableComponent desc = Component.m_237115_("mage_micon.spell." + this.info.getId() + ".desc");
            // Tries the .desc key first and then .description; if neither resolves, no description
            // line is added.
            if (desc.getString().startsWith("mage_micon.")) {
                desc = Component.m_237115_("mage_micon.spell." + this.info.getId() + ".description");
            }
            if (!desc.getString().startsWith("mage_micon.")) {
                tooltip.add(desc.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xD0B4E6)).m_131155_(true)));
            }

            // Active assignments
            if (activeSpells.containsKey(this.info.getId())) {
                int slot = activeSpells.get(this.info.getId());
                tooltip.add(Component.m_237110_("mage_micon.tooltip.assigned", slot).m_130948_(goldStyle));
                tooltip.add(Component.m_237115_("mage_micon.tooltip.rmb_to_remove").m_130948_(textStyle));
            } else {
                tooltip.add(Component.m_237115_("mage_micon.tooltip.hotkey_bind").m_130948_(textStyle));
            }
        }

        // Calculate layout
        List<FormattedCharSequence> splitLines = new ArrayList<>();
        // The tooltip text is drawn at half scale, so a wrap width of 320 font units takes up 160
        // screen pixels.
        int maxWidthScaled = 320;
        for (MutableComponent entry : tooltip) {
            splitLines.addAll(MC.f_91062_.m_92923_(entry, maxWidthScaled));
        }

        int maxLineWidth = 0;
        for (FormattedCharSequence seq : splitLines) {
            maxLineWidth = Math.max(maxLineWidth, MC.f_91062_.m_92724_(seq));
        }

        // Halved because of the half-scale text; for example, a widest line of 200 gives 200/2 +
        // 14 = 114.
        int tooltipWidth = maxLineWidth / 2 + 14;
        int lineHeight = 11;
        // lineHeight/2 is integer division and gives 5; for example, 3 lines give 3*5 + 8 = 23.
        int tooltipHeight = splitLines.size() * (lineHeight / 2) + 8;

        // Place popup near mouse cursor
        int tipX = pMouseX + 10;
        int tipY = pMouseY - (tooltipHeight / 2);

        // Protect screen edges bounds
        if (tipX + tooltipWidth > this.screen.f_96543_) tipX = pMouseX - tooltipWidth - 10;
        if (tipY < 4) tipY = 4;
        if (tipY + tooltipHeight > this.screen.f_96544_) tipY = this.screen.f_96544_ - tooltipHeight - 4;

        // Draw tooltip high over items
        var pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // Pushes the tooltip above dragged stars, which sit at depth 2000.
        pose.m_252880_(0, 0, 3000.0F);

        TooltipRenderUtil.renderTooltipBackground(guiGraphics, tipX, tipY, tooltipWidth, tooltipHeight, 0, 0xF0100010, 0xF0100010, 0xFFF9F6FF, 0xFFDC96F7);

        pose.m_252880_(0, 0, 400.0F);
        pose.m_85836_();
        pose.m_85841_(0.5F, 0.5F, 1.0F);

        // Coordinates are doubled to undo the 0.5 scale; for example, tipX 100 gives curX 212,
        // which lands at screen x 106.
        int curY = (tipY + 4) * 2;
        int curX = (tipX + 6) * 2;

        for (FormattedCharSequence seq : splitLines) {
            // titleColor is used only for text whose style sets no colour of its own.
            guiGraphics.m_280649_(MC.f_91062_, seq, curX, curY, titleColor, false);
            curY += lineHeight;
        }

        // Two pops match the pushes for the depth shift and for the half-scale text.
        pose.m_85849_();
        pose.m_85849_();
    }

    public void createParticleBurst() {
        // Starts from the float centre, so a burst after a drop appears where the star was
        // released.
        float cx = exactX + (float) f_93618_ / 2.0F;
        float cy = exactY + (float) f_93619_ / 2.0F;
        Color color = new Color(0xDC96F7);
        for (int i = 0; i < 20; i++) {
            // Each of the 20 particles gets a random direction and a speed from 1 to 3, split into
            // x and y velocity by cos and sin.
            float angle = (float) (Math.random() * Math.PI * 2.0);
            float speed = 1.0F + (float) Math.random() * 2.0F;
            this.screen.getScreenParticleContainer().addParticle(new ScreenGlowingParticle(
                    cx, cy,
                    (float) Math.cos(angle) * speed,
                    (float) Math.sin(angle) * speed,
                    0.3F, 20, -0.05F, color
            ));
        }
    }

    /**
     * Draws nothing; drawing for this widget happens in render and hovered.
     */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) {
    }

    // Lombok-equivalent accessors
    public Minecraft getMC() { return MC; }
    public MiconScreen getScreen() { return screen; }
    public StarInfo getInfo() { return info; }
    public int getIndex() { return index; }
    public boolean isBase() { return isBase; }
    public int getOriginX() { return originX; }
    public int getOriginY() { return originY; }
    public float getExactX() { return exactX; }
    public float getExactY() { return exactY; }
    public float getWorldX() { return worldX; }
    public float getWorldY() { return worldY; }
    public boolean isInWorld() { return inWorld; }
    /**
     * Returns the same hover flag as isHover, last set in render.
     */
    public boolean m_274382_() { return hovered; }
    public float getSize() { return size; }
    public float getSizeOff() { return sizeOff; }
    public boolean isFixed() { return isFixed; }
    public boolean isDragging() { return dragging; }
    public int getDragOffsetX() { return dragOffsetX; }
    public int getDragOffsetY() { return dragOffsetY; }

    public void setOriginX(int originX) { this.originX = originX; }
    public void setOriginY(int originY) { this.originY = originY; }
    public void setExactX(float exactX) { this.exactX = exactX; }
    public void setExactY(float exactY) { this.exactY = exactY; }
    public void setWorldX(float worldX) { this.worldX = worldX; }
    public void setWorldY(float worldY) { this.worldY = worldY; }
    public void setInWorld(boolean inWorld) { this.inWorld = inWorld; }
    /**
     * The next render overwrites whatever value is set here.
     */
    public void setHovered(boolean hovered) { this.hovered = hovered; }
    public void setSize(float size) { this.size = size; }
    public void setSizeOff(float sizeOff) { this.sizeOff = sizeOff; }
    /**
     * Setting this stops onDrag from moving the star, but a drop near a slot can still bind it.
     */
    public void setFixed(boolean isFixed) { this.isFixed = isFixed; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }
    public void setDragOffsetX(int dragOffsetX) { this.dragOffsetX = dragOffsetX; }
    public void setDragOffsetY(int dragOffsetY) { this.dragOffsetY = dragOffsetY; }
}
