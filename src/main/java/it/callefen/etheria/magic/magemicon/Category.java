package it.callefen.etheria.magic.magemicon;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.world.item.ItemStack;

/**
 * A category of the Mage Micon book: its id (index), its icon item, its chapters, its loose pages
 * and the page shown when the category is opened.
 */
@Getter
@Setter
public class Category {
    public String index;
    public ItemStack item;
    private List<Chapter> chapters;
    private List<Page> pages;
    private Page mainPage;

    public Category(String index, ItemStack item, List<Chapter> chapters) {
        this(index, item, chapters, new ArrayList<>(), new Page());
    }

    public Category(String index, ItemStack item, List<Chapter> chapters, List<Page> pages, Page mainPage) {
        this.index = index;
        this.item = item;
        this.chapters = chapters;
        this.pages = pages;
        this.mainPage = mainPage;
    }
}
