/*
 * Lets the player pick one inventory stack that passes a filter and shows it in an 18 by 18 slot
 * on the MageMicon. A click on the slot toggles a grid below it, listing the stacks in the
 * player's item list that pass the filter, and closes every other such slot among the micon's
 * listeners. A click on a grid cell copies that stack and records the first matching slot index,
 * which render then re-reads each frame so the shown stack follows the inventory. Tick eases the
 * hover scale from the hovered flag that render sets.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.magic.magemicon.MageMicon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class KorLunarSlotWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    /**
     * Applied to every stack of the player's item list both when drawing the grid and when
     * hit-testing clicks, so both see the same list.
     */
    public final Predicate<ItemStack> itemFilter;
    private final MageMicon micon;
    private float scale = 1f;
    private float xOff = 1f;
    public int id;
    public ItemStack selectedItem = ItemStack.f_41583_;
    /**
     * -1 means no slot is tracked; render then keeps showing the copy held in selectedItem.
     */
    public int selectedSlotIndex = -1;
    public boolean hovered = false;
    /**
     * Whether the choice grid is shown; toggled by clicks here and forced false when another slot
     * is clicked.
     */
    public boolean open;

    public KorLunarSlotWidget(int pX, int pY, MageMicon micon, int id, Predicate<ItemStack> itemFilter) {
        super(pX, pY, 18, 18);
        this.micon = micon;
        this.itemFilter = itemFilter;
        this.id = id;
    }

    @Override
    public void m_7435_(@NotNull SoundManager handler) {
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3f));
    }

    public void m_87963_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {

    }

    public boolean isItemValid(ItemStack stack) {
        return itemFilter.test(stack);
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int mouseX, int mouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), mouseX, mouseY);

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(((m_252754_() + f_93618_ / 2f) / scale), ((m_252907_() + f_93619_ / 2f) / scale), 0);
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), -9, -9, 0.0F, 0.0F, 18, 18, 18, 18);

        // Re-reading the tracked slot each frame means a used-up or swapped stack shows its new
        // contents.
        if (selectedSlotIndex != -1 && Minecraft.m_91087_().f_91074_ != null)
            selectedItem = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.get(selectedSlotIndex);

        if (!selectedItem.m_41619_()) {
            guiGraphics.m_280480_(selectedItem, -8, -8);
            if (selectedItem.m_41613_() > 1) {
                String countText = String.valueOf(selectedItem.m_41613_());
                // Centres the count on x 12 in scaled space: a string the font measures as 12
                // pixels wide starts at x 6.
                int xOffset = 12 - Minecraft.m_91087_().f_91062_.m_92895_(countText) / 2;
                int yOffset = 2;

                // Raising z by 200 draws the count above the item rendered just before.
                poseStack.m_252880_(0, 0, 200);

                GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, countText, xOffset, yOffset, 0xD5AB83, 0x966F4C);
            }
        }
        poseStack.m_85849_();

        // Drawn after the pop so the tooltip uses unscaled mouse coordinates.
        if (!selectedItem.m_41619_() && isHover()) {
            guiGraphics.m_280153_(Minecraft.m_91087_().f_91062_, selectedItem, mouseX, mouseY);
        }

        if (open)
            renderInventoryByItem(guiGraphics, mouseX, mouseY);
    }

    private void renderInventoryByItem(GuiGraphics guiGraphics, int pMouseX, int pMouseY) {
        List<ItemStack> filteredItems = new ArrayList<>();

        if (Minecraft.m_91087_().f_91074_ != null) {
            for (ItemStack item : Minecraft.m_91087_().f_91074_.m_150109_().f_35974_) {
                if (isItemValid(item)) {
                    filteredItems.add(item);
                }
            }
        }
        // With nothing matching, no frame or grid is drawn even while open.
        if (filteredItems.isEmpty()) {
            return;
        }


        int columns = Math.min(9, filteredItems.size()); // at most 9 columns (like the base inventory)
        // For 20 matching stacks: 9 columns and 3 rows, width 9*16+8 = 152 and height 3*16+2 = 50;
        // the grid starts 76 pixels left of the widget's x and directly below the widget.
        int rows = (int) Math.ceil(filteredItems.size() / (double) columns);
        int cellSize = 16;
        int padding = 1;

        int width = columns * cellSize + (columns - 1) * padding;
        int height = rows * cellSize + (rows - 1) * padding;

        int centerX = m_252754_();
        int centerY = m_252907_();

        int startX, startY;

        startX = centerX - width / 2;
        startY = centerY + m_93694_();

        // Passing width-8 and height-8 with x shifted by 4 gives a frame 10 pixels wider and
        // taller than the grid, 162 by 60 for the 20-stack example.
        drawTexturedTooltipBorder(guiGraphics, new ResourceLocation("etheria", "textures/gui/border_paper.png"), width - 8, height - 8, startX + 4, startY);

        for (int i = 0; i < filteredItems.size(); i++) {
            int row = i / columns;
            int col = i % columns;

            // Cells are 17 apart (16 plus 1 padding), offset 8 right and 3 down; the click handler
            // repeats this formula, so both must change together or clicks hit the wrong cell.
            int itemX = startX + col * (cellSize + padding) + 8;
            int itemY = startY + row * (cellSize + padding) + 3;

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), itemX, itemY + 1, 0.0F, 0.0F, 18, 18, 18, 18);

            GuiUtils.renderItemWithTooltip(guiGraphics, filteredItems.get(i), itemX + 1, itemY + 2, 1f, pMouseX, pMouseY, true, false);
        }
    }

    /**
     * Nine-slice from a 19×19 texture: 9×9 corners at offsets 0 and 10, 1-pixel edge strips at 9
     * and the fill pixel at (9, 9) stretched. width and height are the inner span, so the whole
     * frame is width+18 by height+18.
     */
    public static void drawTexturedTooltipBorder(GuiGraphics guiGraphics, ResourceLocation texture, int width, int height, int offsetX, int offsetY) {
        // Resets the shader tint to opaque white so a colour left by earlier drawing does not tint
        // the frame.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        Minecraft.m_91087_().m_91097_().m_174784_(texture);

        int texSize = 19;
        int cornerSize = 9;

        // Drawn row by row: top corners and edge, then side strips and the stretched centre, then
        // the bottom row; with width 144 the top edge stretches texture column 9 across 144
        // pixels.
        guiGraphics.m_280411_(texture, offsetX, offsetY, cornerSize, cornerSize, 0f, 0f, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + cornerSize, offsetY, width, cornerSize, cornerSize, 0f, 1, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + cornerSize + width, offsetY, cornerSize, cornerSize, cornerSize + 1, 0f, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX, offsetY + cornerSize, cornerSize, height, 0f, cornerSize, cornerSize, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + width + cornerSize, offsetY + cornerSize, cornerSize, height, cornerSize + 1, cornerSize, cornerSize, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + cornerSize, offsetY + cornerSize, width, height, cornerSize, cornerSize, 1, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX, offsetY + height + cornerSize, cornerSize, cornerSize, 0f, cornerSize + 1, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + cornerSize, offsetY + height + cornerSize, width, cornerSize, cornerSize, cornerSize + 1, 1, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, offsetX + cornerSize + width, offsetY + cornerSize + height, cornerSize, cornerSize, cornerSize + 1, cornerSize + 1, cornerSize, cornerSize, texSize, texSize);
    }

    @Override
    public void tick() {
        float max = 1.1f;
        float min = 1f;
        if (hovered) {
            if (xOff < max)
                xOff = Math.min(max, xOff + (max - xOff) * 0.55f);
        } else if (xOff != min) {
            xOff = Math.max(min, xOff - 0.5f);
        }

        scale = xOff;
    }

    private boolean isMouseOverItem(double mouseX, double mouseY, int itemX, int itemY, int cellSize) {
        // Half-open bounds: a cell at x 100 accepts 100 through 115, so cells 17 apart never both
        // match and the 1-pixel gap matches neither.
        return mouseX >= itemX && mouseX < itemX + cellSize && mouseY >= itemY && mouseY < itemY + cellSize;
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        List<ItemStack> filteredItems = new ArrayList<>();
        // A click on the slot itself closes every other KorLunarSlotWidget among the micon's
        // listeners and toggles this one, so at most one of them is left open by this click.
        if (isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), (int) pMouseX, (int) pMouseY)) {
            for (GuiEventListener listener : micon.m_6702_()) {
                if (listener instanceof AbstractButton button) {
                    if (button instanceof ICustomRenderWidget customWidget) {
                        if (customWidget instanceof KorLunarSlotWidget otherSlot) {
                            if (otherSlot != this) otherSlot.open = false;
                        }
                    }

                }
            }
            open = !open;
        }

        // Built in the same order as renderInventoryByItem, so index i here is the cell drawn at
        // index i as long as the inventory has not changed since the frame.
        if (Minecraft.m_91087_().f_91074_ != null) {
            for (ItemStack item : Minecraft.m_91087_().f_91074_.m_150109_().f_35974_) {
                if (isItemValid(item)) {
                    filteredItems.add(item);
                }
            }
        }
        // A closed grid takes no cell clicks; this method returns false on every path.
        if (!open) return false;

        // With an empty list, columns is 0 and the loop below never runs, so nothing is selected.
        int columns = Math.min(9, filteredItems.size()); // at most 9 columns (like the base inventory)
        int cellSize = 16;
        int padding = 1;

        int width = columns * cellSize + (columns - 1) * padding;

        int centerX = m_252754_();
        int centerY = m_252907_();

        int startX, startY;

        startX = centerX - width / 2;
        startY = centerY + m_93694_();

        for (int i = 0; i < filteredItems.size(); i++) {
            int row = i / columns;
            int col = i % columns;

            int itemX = startX + col * (cellSize + padding) + 8;
            int itemY = startY + row * (cellSize + padding) + 3;

            if (isMouseOverItem((int) pMouseX, (int) pMouseY, itemX, itemY, cellSize)) {
                for (GuiEventListener listener : micon.m_6702_()) {
                    if (listener instanceof AbstractButton button) {
                        if (button instanceof ICustomRenderWidget customWidget) {
                            if (customWidget instanceof KorLunarSlotWidget otherSlot) {
                                if (otherSlot != this) otherSlot.open = false;

                            }
                        }

                    }
                }

                // Stores a copy, then tracks the first slot that ItemStack.m_150942_ reports as
                // matching; with two such stacks the first in list order is tracked, which may not
                // be the cell clicked.
                selectedItem = filteredItems.get(i).m_41777_();
                selectedSlotIndex = findItemSlotIndex(selectedItem);
                // The grid was open to reach here, so this toggle closes it.
                open = !open;
            }

        }
        return false;
    }

    private int findItemSlotIndex(ItemStack item) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            for (int i = 0; i < Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.size(); i++) {
                ItemStack stackInSlot = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.get(i);
                if (ItemStack.m_150942_(item, stackInSlot)) {
                    return i;
                }
            }
        }
        // -1 when there is no player or nothing matches; render then keeps the stored copy instead
        // of reading a slot.
        return -1;
    }


    @Override
    public boolean isHover() {
        return hovered;
    }
}
