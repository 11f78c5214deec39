/*
 * Describes one star: whether it is active, its id, parent ids, required level, conditions, hint
 * flag, x and y, image, linked Chapter, StarType and two icons. The no-arg constructor fills
 * fields from the $default$ methods, while the builder keeps its own defaults plus chapter
 * content. build() takes chapter data from a ChapterData builder, a ChapterData, or inline text
 * and helper fields, in that order. It registers that data in MageMiconStorage under each target
 * category and converts it with MageMiconUtils.dataToChapter. Without any of these, it can resolve
 * a chapter id from MageMiconStorage.ALL_CHAPTERS instead.
 */
package it.callefen.etheria.magemicon.data;

import com.google.common.collect.Lists;

import it.callefen.etheria.client.gui.data.MiconIcon;
import it.callefen.etheria.client.gui.widgets.StarType;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageInfo;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.magemicon.data.ChapterData;
import it.callefen.etheria.magic.magemicon.data.ItemsData;
import it.callefen.etheria.magic.magemicon.data.PageData;
import it.callefen.etheria.magic.magemicon.data.RecipeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class StarInfo {

    private Boolean active;
    private String id;
    private List<String> parents;
    private int reqLvl;
    private List<ConditionInfo> conditions;
    private boolean hint;
    private int x;
    private int y;
    private ImageInfo info;
    private Chapter chapter;
    private StarType type;
    private MiconIcon starIcon;
    private MiconIcon bookIcon;

    /**
     * Each $default$ method yields one field's value for the no-arg constructor; the
     * list-returning ones build a fresh list per call, so instances never share a default list.
     */
    private static Boolean $default$active() {
        return true;
    }

    private static String $default$id() {
        return "";
    }

    private static List<String> $default$parents() {
        return new ArrayList<>();
    }

    private static int $default$reqLvl() {
        return 0;
    }

    private static List<ConditionInfo> $default$conditions() {
        return new ArrayList<>();
    }

    private static boolean $default$hint() {
        return false;
    }

    private static int $default$x() {
        return 0;
    }

    private static int $default$y() {
        return 0;
    }

    private static ImageInfo $default$info() {
        return new ImageInfo("minecraft:air", ImageType.ITEM);
    }

    private static Chapter $default$chapter() {
        return null;
    }

    private static StarType $default$type() {
        return StarType.BASIC;
    }
    private static MiconIcon $default$starIcon() { return new MiconIcon(Items.f_41904_); }
    private static MiconIcon $default$bookIcon() { return new MiconIcon(Items.f_41904_); }

    public static StarInfoBuilder builder() { return new StarInfoBuilder(); }

    /**
     * Assigns every field from its $default$ method, so the values match what the builder's
     * build() produces when nothing is set, except the icons, which the builder leaves null.
     */
    public StarInfo() {
        this.active = $default$active();
        this.id = $default$id();
        this.parents = $default$parents();
        this.reqLvl = $default$reqLvl();
        this.conditions = $default$conditions();
        this.hint = $default$hint();
        this.x = $default$x();
        this.y = $default$y();
        this.info = $default$info();
        this.chapter = $default$chapter();
        this.type = $default$type();
        this.starIcon = $default$starIcon();
        this.bookIcon = $default$bookIcon();
    }

    /**
     * Stores every argument as given, with no null checks or copies; the fallbacks for a null
     * active, id or type exist only in StarInfoBuilder.build().
     */
    public StarInfo(Boolean active, String id, List<String> parents, int reqLvl, List<ConditionInfo> conditions,
            boolean hint, int x, int y, ImageInfo info, Chapter chapter, StarType type, MiconIcon starIcon,
            MiconIcon bookIcon) {
        this.active = active;
        this.id = id;
        this.parents = parents;
        this.reqLvl = reqLvl;
        this.conditions = conditions;
        this.hint = hint;
        this.x = x;
        this.y = y;
        this.info = info;
        this.chapter = chapter;
        this.type = type;
        this.starIcon = starIcon;
        this.bookIcon = bookIcon;
    }

    /**
     * Collects star fields and chapter content; build() turns the chapter helper fields into a
     * Chapter and registers chapter data in MageMiconStorage, so calling it has effects beyond
     * returning a StarInfo.
     */
    public static class StarInfoBuilder {
        private boolean activeSet;
        private Boolean active$value;
        private boolean idSet;
        private String id$value;
        private boolean parentsSet;
        private List<String> parents$value;
        private boolean reqLvlSet;
        private int reqLvl$value;
        private boolean conditionsSet;
        private List<ConditionInfo> conditions$value;
        private boolean hintSet;
        private boolean hint$value;
        private boolean xSet;
        private int x$value;
        private boolean ySet;
        private int y$value;
        private boolean infoSet;
        private ImageInfo info$value;
        private boolean chapterSet;
        private Chapter chapter$value;
        private boolean typeSet;
        private StarType type$value;
        private boolean starIconSet;
        private MiconIcon starIcon$value;
        private boolean bookIconSet;
        private MiconIcon bookIcon$value;

        // Builder fields
        private Boolean active = true;
        private String id = "";
        private List<String> parents = new ArrayList<>();
        private int reqLvl = 0;
        private List<ConditionInfo> conditions = new ArrayList<>();
        private boolean hint = false;
        private int x = 0;
        private int y = 0;
        private ImageInfo info = new ImageInfo("minecraft:air", ImageType.ITEM);
        private Chapter chapter = null;
        private StarType type = StarType.BASIC;
        /**
         * Category names the built chapter is registered under; if the list is left empty, build()
         * uses "basics".
         */
        private List<String> targetCategories = new ArrayList<>();

        // Chapter helper fields
        private ChapterData chapterData;
        private ChapterData.ChapterDataBuilder chapterDataBuilder;
        private String referencedChapterId;
        private String chapterText;
        /**
         * -1 marks the index as unset; build() then picks a ChapterData builder overload without
         * an index, unless a book icon item or texture is given.
         */
        private int chapterIndex = -1;
        private ItemLike bookIconItem;
        private String bookIconTexture;
        private boolean chapterLocked = false;
        private Item chapterHintItem;
        private String chapterHintString;
        private List<RecipeData> chapterRecipes;
        private Map<String, String> chapterRituals;
        private List<ItemsData> chapterItems;
        private List<PageData> chapterPages;
        /**
         * Both icons start null here, unlike the StarInfo defaults; if neither is set, build()
         * returns a star whose icons are null.
         */
        private MiconIcon starIcon;
        private MiconIcon bookIcon;

        StarInfoBuilder() {}

        public StarInfoBuilder active(Boolean active) { this.active = active; return this; }
        public StarInfoBuilder id(String id) { this.id = id; return this; }
        public StarInfoBuilder reqLvl(int reqLvl) { this.reqLvl = reqLvl; return this; }
        public StarInfoBuilder hint(boolean hint) { this.hint = hint; return this; }
        public StarInfoBuilder x(int x) { this.x = x; return this; }
        public StarInfoBuilder y(int y) { this.y = y; return this; }
        public StarInfoBuilder type(StarType type) { this.type = type; return this; }

        /**
         * Appends to the existing list, so repeated calls accumulate and duplicate ids are kept.
         */
        public StarInfoBuilder parents(String... parents) {
            this.parents.addAll(Lists.newArrayList(parents));
            return this;
        }

        /**
         * Adds a ConditionInfo with amount 1; conditions accumulate across calls in call order.
         */
        public StarInfoBuilder condition(ConditionType condition, String data) {
            this.conditions.add(new ConditionInfo(data, 1, condition));
            return this;
        }

        public StarInfoBuilder condition(ConditionType condition, String data, int amount) {
            this.conditions.add(new ConditionInfo(data, amount, condition));
            return this;
        }

        public StarInfoBuilder image(ImageType type, String data) {
            this.info = new ImageInfo(data, type);
            return this;
        }

        /**
         * Appends names, so category("a") followed by category("b") registers the chapter under
         * both; a repeated name leads to a repeated registration call in build().
         */
        public StarInfoBuilder category(String... categories) {
            Collections.addAll(targetCategories, categories);
            return this;
        }

        /**
         * Of the four chapter overloads, build() prefers a ChapterData builder, then ChapterData,
         * then inline text; a Chapter set directly is kept only if none of these exists and no
         * referenced id resolves.
         */
        public StarInfoBuilder chapter(ChapterData.ChapterDataBuilder builder) {
            this.chapterDataBuilder = builder;
            return this;
        }

        public StarInfoBuilder chapter(ChapterData data) {
            this.chapterData = data;
            return this;
        }

        public StarInfoBuilder chapter(Chapter chapter) {
            this.chapter = chapter;
            return this;
        }

        /**
         * The id is looked up in MageMiconStorage.ALL_CHAPTERS only at build() and only when no
         * chapter data was given; an unknown id leaves the chapter as it was, possibly null.
         */
        public StarInfoBuilder chapter(String chapterId) {
            this.referencedChapterId = chapterId;
            return this;
        }

        /**
         * Setting text is what makes build() create chapter data inline; the index, book icon item
         * or texture, lock, hint, and the recipe, ritual, item and page lists take effect only on
         * that path.
         */
        public StarInfoBuilder text(String text) { this.chapterText = text; return this; }
        public StarInfoBuilder chapterIndex(int index) { this.chapterIndex = index; return this; }
        /**
         * A single ItemLike argument binds to this overload rather than the varargs bookIcon, so
         * it feeds the inline chapter's icon and leaves the star's bookIcon field untouched.
         */
        public StarInfoBuilder bookIcon(ItemLike item) { this.bookIconItem = item; return this; }
        public StarInfoBuilder bookIcon(String texture) { this.bookIconTexture = texture; return this; }
        public StarInfoBuilder locked(boolean locked) { this.chapterLocked = locked; return this; }
        public StarInfoBuilder hintItem(Item item) { this.chapterHintItem = item; return this; }
        public StarInfoBuilder hintString(String hint) { this.chapterHintString = hint; return this; }

        /**
         * Lists are created on first use; null means nothing was added, and build() skips that
         * step.
         */
        public StarInfoBuilder recipe(RecipeData recipe) {
            if (this.chapterRecipes == null) this.chapterRecipes = new ArrayList<>();
            this.chapterRecipes.add(recipe);
            return this;
        }

        public StarInfoBuilder ritual(String id, String data) {
            // LinkedHashMap keeps rituals in insertion order for the chapter builder; reusing an
            // id replaces its data but keeps its first position.
            if (this.chapterRituals == null) this.chapterRituals = new LinkedHashMap<>();
            this.chapterRituals.put(id, data);
            return this;
        }

        public StarInfoBuilder item(ItemsData items) {
            if (this.chapterItems == null) this.chapterItems = new ArrayList<>();
            this.chapterItems.add(items);
            return this;
        }

        public StarInfoBuilder page(PageData page) {
            if (this.chapterPages == null) this.chapterPages = new ArrayList<>();
            this.chapterPages.add(page);
            return this;
        }

        /**
         * Each icon call replaces the previous star icon, whichever form it takes.
         */
        public StarInfoBuilder icon(ItemLike... items) {
            this.starIcon = new MiconIcon(items);
            return this;
        }

        public StarInfoBuilder icon(String texturePath) {
            this.starIcon = new MiconIcon(new ResourceLocation(texturePath));
            return this;
        }

        /**
         * Only this overload sets the star's own bookIcon; passing two or more items, or an array,
         * selects it.
         */
        public StarInfoBuilder bookIcon(ItemLike... items) {
            this.bookIcon = new MiconIcon(items);
            return this;
        }

        public StarInfo build() {
            ChapterData finalChapterData = null;

            // Only the first available source is used: a ChapterData builder wins over
            // ChapterData, which wins over inline text, so setting several ignores the rest.
            if (this.chapterDataBuilder != null) {
                finalChapterData = this.chapterDataBuilder.build();
            } else if (this.chapterData != null) {
                finalChapterData = this.chapterData;
            } else if (this.chapterText != null) {
                // Inline creation using helper builder
                ChapterData.ChapterDataBuilder cb;
                // Overload choice for the inline chapter is an icon item first, then a texture,
                // then a set index, else id only. For example, chapterIndex(3) with no icon gives
                // builder(id, 3), while bookIcon(item) with no index gives builder(id, item, -1).
                if (this.bookIconItem != null) cb = ChapterData.builder(this.id, this.bookIconItem, this.chapterIndex);
                else if (this.bookIconTexture != null) cb = ChapterData.builder(this.id, this.bookIconTexture, this.chapterIndex);
                else if (this.chapterIndex != -1) cb = ChapterData.builder(this.id, this.chapterIndex);
                else cb = ChapterData.builder(this.id);

                cb.text(this.chapterText);
                // The lock flag is passed even at its false default, while the hint item and hint
                // string are passed only when set.
                cb.locked(this.chapterLocked);
                if (this.chapterHintItem != null) cb.hintItem(this.chapterHintItem);
                if (this.chapterHintString != null) cb.hintString(this.chapterHintString);
                // Recipes, items and pages reach the chapter builder in the order they were added.
                if (this.chapterRecipes != null) this.chapterRecipes.forEach(cb::recipe);
                if (this.chapterRituals != null) this.chapterRituals.forEach(cb::ritual);
                if (this.chapterItems != null) this.chapterItems.forEach(cb::item);
                if (this.chapterPages != null) this.chapterPages.forEach(cb::page);

                finalChapterData = cb.build();
            }

            // Register chapter and convert to Chapter object
            if (finalChapterData != null) {
                // With no categories given, the chapter goes to "basics"; every build() call
                // repeats this registration.
                List<String> cats = this.targetCategories.isEmpty() ? List.of("basics") : this.targetCategories;
                for (String cat : cats) {
                    MageMiconStorage.registerChapterToCategory(cat, finalChapterData);
                }
                // The converted Chapter overwrites any chapter set through chapter(Chapter).
                this.chapter = MageMiconUtils.dataToChapter(finalChapterData);
            } else if (this.referencedChapterId != null) {
                // A referenced chapter is only looked up, not registered here, and only when the
                // builder produced no chapter data of its own.
                ChapterData cd = MageMiconStorage.ALL_CHAPTERS.get(this.referencedChapterId);
                if (cd != null) {
                    this.chapter = MageMiconUtils.dataToChapter(cd);
                }
            }

            // Book icon falls back to the star icon
            if (this.bookIcon == null) {
                // A star icon set through icon() or starIcon() therefore doubles as the book icon
                // unless bookIcon(ItemLike...) was called; both may still be null.
                this.bookIcon = this.starIcon;
            }

            // Only active, id and type get fallbacks for null; parents, conditions and info pass
            // through as the builder holds them, so the lists are shared with the built star and
            // later builder calls change it.
            return new StarInfo(
                this.active != null ? this.active : true,
                this.id != null ? this.id : "",
                this.parents,
                this.reqLvl,
                this.conditions,
                this.hint,
                this.x,
                this.y,
                this.info,
                this.chapter,
                this.type != null ? this.type : StarType.BASIC,
                this.starIcon,
                this.bookIcon
            );
        }

        /**
         * Replaces the list rather than adding to it, which discards earlier condition() entries;
         * later condition() calls then add to the caller's list.
         */
        public StarInfoBuilder conditions(List<ConditionInfo> conditions) {
            this.conditions = this.conditions$value = conditions;
            this.conditionsSet = true;
            return this;
        }

        public StarInfoBuilder info(ImageInfo info) {
            this.info = this.info$value = info;
            this.infoSet = true;
            return this;
        }

        public StarInfoBuilder starIcon(MiconIcon starIcon) {
            this.starIcon = this.starIcon$value = starIcon;
            this.starIconSet = true;
            return this;
        }

        /**
         * Lists the star's plain builder fields; categories and chapter helper fields are not
         * included.
         */
        public String toString() {
            return "StarInfo.StarInfoBuilder(active$value=" + this.active + ", id$value=" + this.id + ", parents$value=" + this.parents + ", reqLvl$value=" + this.reqLvl + ", conditions$value=" + this.conditions + ", hint$value=" + this.hint + ", x$value=" + this.x + ", y$value=" + this.y + ", info$value=" + this.info + ", chapter$value=" + this.chapter + ", type$value=" + this.type + ", starIcon$value=" + this.starIcon + ", bookIcon$value=" + this.bookIcon + ")";
        }
    }
}
