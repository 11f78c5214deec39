package it.callefen.etheria.magic.magemicon.data;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import net.minecraft.world.item.ItemStack;

/**
 * Definition of one book category: icon item, optional main page, chapters and loose pages, both
 * keyed by id in insertion order. The chapter map stays mutable after build.
 */
@Getter
@Builder
public class CategoryData {
    private String id;
    @Builder.Default private ItemStack item = ItemStack.f_41583_;
    private PageData mainPage;
    private Map<String, ChapterData> chapters;
    private Map<String, PageData> pages;

    public static class CategoryDataBuilder {
        private Map<String, ChapterData> chapters = new LinkedHashMap<>();
        private Map<String, PageData> pages = new LinkedHashMap<>();

        public CategoryDataBuilder chapter(ChapterData chapter) {
            this.chapters.put(chapter.getId(), chapter);
            return this;
        }
    }

    public static CategoryDataBuilder builder(String id) {
        return new CategoryDataBuilder().id(id);
    }
}
