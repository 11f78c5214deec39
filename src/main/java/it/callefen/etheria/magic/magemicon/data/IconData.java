package it.callefen.etheria.magic.magemicon.data;

import lombok.Getter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A chapter's icon in the book list: an item (the icon is an ItemStack) or a texture path under the
 * etheria namespace (the icon is a String).
 */
@Getter
public class IconData {
    public enum Type {
        ITEM,
        TEXTURE
    }

    private final Type type;
    private final Object icon;

    public IconData(ItemLike item) {
        this.type = Type.ITEM;
        this.icon = new ItemStack(item);
    }

    public IconData(String texture) {
        this.type = Type.TEXTURE;
        this.icon = texture;
    }
}
