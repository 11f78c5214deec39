package it.callefen.etheria.magic.magemicon.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * A row of items a chapter text embeds with {id}, with an optional item shown above them.
 */
@Getter
@Builder
public class ItemsData {
    private String id;
    private Item upItem;
    @Builder.Default private List<Item> items = new ArrayList<>();

    public static ItemsDataBuilder builder(String id, ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.m_5456_());
        return new ItemsDataBuilder().id(id).items(list);
    }

    /** Entries that are not items or blocks are skipped. */
    public static ItemsDataBuilder builder(ItemLike upItem, String id, Object... items) {
        List<Item> list = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ItemLike itemLike) list.add(itemLike.m_5456_());
        }
        return new ItemsDataBuilder().id(id).upItem(upItem.m_5456_()).items(list);
    }
}
