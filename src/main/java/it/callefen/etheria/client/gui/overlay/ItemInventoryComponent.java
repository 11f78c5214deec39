/*
 * Lays out a row of item icons centred in the width it is given, each with a one-pixel halo. An
 * entry with a count of zero or less is drawn dimmed as a "ghost" with count 1; other entries are
 * drawn with their count. getWidth sizes the row from the number of entries, and render reuses it
 * for centring. An empty list draws nothing and reports zero height but 90 px of width.
 */
package it.callefen.etheria.client.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.utils.ItemUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class ItemInventoryComponent extends OverlayComponent {

    /**
     * Pairs an item id string with the count to display; a count of 0 or less makes the entry a
     * ghost.
     */
    public static class ItemEntry {
        public final String itemId;
        public final int count;

        public ItemEntry(String itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }
    }

    private final List<ItemEntry> items;
    private static final int ITEM_SIZE = 16;
    private static final int GAP = 4;

    public ItemInventoryComponent(List<ItemEntry> items) {
        this.items = items;
    }

    @Override
    public int getWidth(Font font) {
        if (items.isEmpty()) return 90;

        // Ширина всех иконок + промежутки
        return items.size() * ITEM_SIZE + (items.size() - 1) * GAP;
    }

    @Override
    public int getHeight() {
        return items.isEmpty() ? 0 : ITEM_SIZE + 2;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int maxW, int color) {
        if (items.isEmpty()) return;
        Font font = Minecraft.m_91087_().f_91062_;

        int totalW = getWidth(font);
        // Example: maxW 90 and three items give startX = x + (90 - 56) / 2 = x + 17. A row wider
        // than maxW gives a negative offset and spills left.
        int startX = x + (maxW - totalW) / 2; // центрирование

        for (int i = 0; i < items.size(); i++) {
            ItemEntry entry = items.get(i);
            boolean isGhost = entry.count <= 0;

            ItemStack stack = ItemUtils.byIdString(entry.itemId).m_7968_();
            // A skipped entry keeps its slot, because itemX uses the list index i, so the row
            // shows a gap instead of closing up.
            if (stack.m_41619_()) continue;

            stack.m_41764_(isGhost ? 1 : entry.count);

            // Slots are 20 px apart: the 16 px icon plus the 4 px gap.
            int itemX = startX + i * (ITEM_SIZE + GAP);
            int itemY = y + 1;

            renderItemWithOutline(graphics, stack, itemX, itemY, isGhost);
        }
    }

    /**
     * Рендер предмета с тонкой обводкой.
     */
    private void renderItemWithOutline(GuiGraphics graphics, ItemStack stack, int x, int y, boolean ghost) {
        // The halo is the item drawn four times, each shifted one pixel in a different direction
        // under a tint. The real item is then drawn on top.
        if (stack.m_41619_()) return;

        float alpha = ghost ? 0.45f : 1.0f;

        // --- Обводка ---
        if(ghost) RenderSystem.setShaderColor(0.25f, 0.25f, 0.25f, 0.5f);
        else RenderSystem.setShaderColor(255.0f, 255.0f, 255.0f, 0.4f);
        // The tint set just above applies only to these four offset copies.
        graphics.m_280480_(stack, x - 1, y);
        graphics.m_280480_(stack, x + 1, y);
        graphics.m_280480_(stack, x, y - 1);
        graphics.m_280480_(stack, x, y + 1);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        // --- Основной предмет ---
        graphics.m_280168_().m_85836_();
        // Raising the main item 10 units in z puts it in front of the halo copies around it. The
        // push and pop keep that shift from carrying over to later drawing.
        graphics.m_280168_().m_252880_(0, 0, 10.0F);
        graphics.m_280480_(stack, x, y);
        graphics.m_280168_().m_85849_();
        // Shader colour is global render state, so it is reset to opaque white before returning.
        // Without this, later overlay elements would keep the ghost alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
