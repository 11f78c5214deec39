package it.callefen.etheria.magic.magemicon.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * A crafting page a chapter text embeds with {id}. With one item the page shows that item's recipe;
 * with several, item stays null and the page cycles through items. A tag (an item tag id) is used
 * when neither is set.
 */
@Getter
@Builder
public class RecipeData {
    private String id;
    private Item item;
    private Item upItem;
    private String tag;
    @Builder.Default private List<Item> items = new ArrayList<>();

    public static RecipeDataBuilder builder(String id, ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.m_5456_());
        return new RecipeDataBuilder().id(id).items(list).item(list.size() == 1 ? list.get(0) : null);
    }
}
