/*
 * Describes an icon that is either a texture or one or more items. A texture icon has no items, so
 * getCurrentStack returns ItemStack.f_41583_. With several items, each call asks
 * GuiUtils.getObjectByTime to pick one, using a 30-tick interval.
 */
package it.callefen.etheria.client.gui.data;

import it.callefen.etheria.client.utils.GuiUtils;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class MiconIcon {

    private final List<ItemLike> items;
    private final ResourceLocation texture;
    private final int intervalTicks;

    public MiconIcon(ItemLike... items) {
        this.items = List.of(items);
        this.texture = null;
        this.intervalTicks = 30;
    }

    public MiconIcon(ResourceLocation texture) {
        this.items = List.of();
        this.texture = texture;
        this.intervalTicks = 0;
    }

    public boolean isTexture() {
        return texture != null;
    }

    public ItemStack getCurrentStack() {
        if (items.isEmpty()) return ItemStack.f_41583_;
        // A single item needs no timed choice. Every call builds a new stack.
        if (items.size() == 1) return new ItemStack(items.get(0));

        ItemLike current = (ItemLike) GuiUtils.getObjectByTime(intervalTicks, items.toArray());
        return new ItemStack(current);
    }

    public ResourceLocation getTexture() {
        return texture;
    }

}
