/*
 * Converts the stored book data in MageMiconStorage into Category, Chapter and Page objects.
 * Converters build fresh objects on every call, going from a category into its chapter map, page
 * map and main page. Lookups read the static CATEGORIES and ALL_CHAPTERS maps. isChapterLocked
 * checks ALL_CHAPTERS against the player's capability data.
 */
package it.callefen.etheria.magic.magemicon;

import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magic.magemicon.data.CategoryData;
import it.callefen.etheria.magic.magemicon.data.ChapterData;
import it.callefen.etheria.magic.magemicon.data.PageData;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

public class MageMiconUtils {
    public static Category dataToCategory(CategoryData data) {
        // Null gives null here and in dataToChapter, whereas dataToPage(PageData) turns null into
        // an empty Page.
        if(data == null) return null;
        return new Category(data.getId(), data.getItem(), MageMiconUtils.chapterList(data.getChapters()), pageList(data.getPages()), dataToPage(data.getMainPage()));
    }

    public static Chapter dataToChapter(ChapterData data) {
        if(data == null) return null;
        return new Chapter(data.getId(), pageList(data.getPages()), data.getText());
    }

    public static List<Chapter> chapterList(Map<String, ChapterData> pagesMap) {
        List<Chapter> chapters = new ArrayList<>();

        if(pagesMap != null) {
            for (Map.Entry<String, ChapterData> entry : pagesMap.entrySet()) {
                // The map key, not the ChapterData's own id, becomes the chapter id. List order
                // follows the map's iteration order.
                chapters.add(new Chapter(entry.getKey(), pageList(entry.getValue().getPages()), entry.getValue().getText()));
            }
        }

        return chapters;
    }

    public static List<Page> dataToPage(List<PageData> data) {
        List<Page> pageList = new ArrayList<>();
        // A null list gives an empty list, and null entries become empty Pages through the
        // single-item overload.
        if(data != null) {
            for (PageData pageData : data) {
                pageList.add(dataToPage(pageData));
            }
        }
        return pageList;
    }

    public static Page dataToPage(PageData data) {
        if(data == null) return new Page();

        Page page = new Page(data.getId(), data.getType(), data.getText(), data.getEntity(), data.getItem());
        // Source order is kept; the index is only copied into sortIndex, not used to sort.
        page.sortIndex = data.getIndex();
        return page;
    }

    public static List<Page> pageList(Map<String, PageData> pagesMap) {
        List<Page> pagesList = new ArrayList<>();

        if(pagesMap != null) {
            for (Map.Entry<String, PageData> entry : pagesMap.entrySet()) {
                // Unlike chapterList, the page id comes from the PageData, not the map key, and
                // the result keeps the map's iteration order.
                Page page = new Page(entry.getValue().getId(), entry.getValue().getType(), entry.getValue().getText(), entry.getValue().getEntity(), entry.getValue().getItem());
                page.sortIndex = entry.getValue().getIndex();

                pagesList.add(page);
            }
        }

        return pagesList;
    }


    public static List<String> getCategories() {
        return new ArrayList<>(MageMiconStorage.CATEGORIES.keySet());
    }

    public static List<String> getChapters(String categoryName) {
        CategoryData cat = MageMiconStorage.CATEGORIES.get(categoryName);
        // An unknown category yields an immutable empty list; a known one yields a mutable copy of
        // its chapter ids.
        return cat != null ? new ArrayList<>(cat.getChapters().keySet()) : Collections.emptyList();
    }

    public static List<String> getAllChapters() {
        return new ArrayList<>(MageMiconStorage.ALL_CHAPTERS.keySet());
    }

    public static Map<String, ChapterData> getAllChaptersWithIds() {
        // The storage map itself is returned, so changes made through the result alter
        // ALL_CHAPTERS.
        return MageMiconStorage.ALL_CHAPTERS;
    }

    @Nullable
    public static Category getCategoryByChapterId(String chapterId) {
        // The first category in CATEGORIES iteration order whose chapter map holds the id wins.
        for (CategoryData category : MageMiconStorage.CATEGORIES.values()) {
            if (category.getChapters().containsKey(chapterId)) {
                return MageMiconUtils.dataToCategory(category);
            }
        }

        return null;
    }

    public static Category getCategory(String category) {
        return MageMiconUtils.dataToCategory(MageMiconStorage.CATEGORIES.get(category));
    }

    @Nullable
    public static Chapter getChapter(String chapter) {
        return MageMiconStorage.getChapter(chapter);
    }

    @Nullable
    public static Chapter getChapter(String category, String chapter) {
        return MageMiconStorage.getChapter(category, chapter);
    }

    @Nullable
    public static ChapterData getChapterData(String category, String chapter) {
        CategoryData cat = MageMiconStorage.CATEGORIES.get(category);
        // Falls back to ALL_CHAPTERS when the category is unknown or lacks the chapter, so
        // ("missing", "intro") returns ALL_CHAPTERS.get("intro"), possibly null.
        if (cat != null && cat.getChapters().containsKey(chapter)) {
            return cat.getChapters().get(chapter);
        }

        return MageMiconStorage.ALL_CHAPTERS.get(chapter);
    }

    public static Chapter getEmptyChapter(String chapter) {
        return new Chapter(chapter, new ArrayList<>(), "");
    }

    public static boolean isChapterLocked(Player player, String id) {
        ChapterData cd = MageMiconStorage.ALL_CHAPTERS.get(id);

        // True only when the chapter is in ALL_CHAPTERS, is flagged locked, and the player's
        // capability chapters do not contain a Chapter built from the id. Unknown ids count as
        // unlocked.
        return cd != null &&
                cd.isLocked() &&
                !CapabilityRegistry.getCap(player).getChapters().contains(new Chapter(id));
    }
}
