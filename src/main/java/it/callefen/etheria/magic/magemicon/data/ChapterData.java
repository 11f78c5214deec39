package it.callefen.etheria.magic.magemicon.data;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Definition of one book chapter: text key, pages, embedded recipes, rituals and item rows (keyed
 * by the {id} markers of the text), lock state with its hint, list position (-1 means none) and
 * icon. Maps keep insertion order.
 */
@Getter
@Builder
public class ChapterData {
    private String id;
    @Builder.Default private int index = -1;
    @Builder.Default private String text = "";
    private boolean locked;
    /** The empty stack's item means no hint item. */
    @Builder.Default private Item hintItem = ItemStack.f_41583_.m_41720_();
    @Builder.Default private String hintString = "";
    private IconData iconData;
    private Map<String, PageData> pages;
    private Map<String, RecipeData> recipes;
    private Map<String, ItemsData> items;
    private Map<String, String> rituals;

    public static class ChapterDataBuilder {
        private Map<String, PageData> pages = new LinkedHashMap<>();
        private Map<String, RecipeData> recipes = new LinkedHashMap<>();
        private Map<String, ItemsData> items = new LinkedHashMap<>();
        private Map<String, String> rituals = new LinkedHashMap<>();

        /** A page with an id already present replaces it. */
        public ChapterDataBuilder page(PageData page) {
            this.pages.put(page.getId(), page);
            return this;
        }

        public ChapterDataBuilder recipe(RecipeData recipe) {
            this.recipes.put(recipe.getId(), recipe);
            return this;
        }

        public ChapterDataBuilder item(ItemsData items) {
            this.items.put(items.getId(), items);
            return this;
        }

        /** id is the text marker, data the ritual id. */
        public ChapterDataBuilder ritual(String id, String data) {
            this.rituals.put(id, data);
            return this;
        }
    }

    public static ChapterDataBuilder builder(String id) {
        return new ChapterDataBuilder().id(id);
    }

    public static ChapterDataBuilder builder(String id, int index) {
        return builder(id).index(index);
    }

    public static ChapterDataBuilder builder(String id, ItemLike icon) {
        return builder(id).iconData(new IconData(icon));
    }

    public static ChapterDataBuilder builder(String id, ItemLike icon, int index) {
        return builder(id, icon).index(index);
    }

    public static ChapterDataBuilder builder(String id, String texture, int index) {
        return builder(id).iconData(new IconData(texture)).index(index);
    }
}
