package it.callefen.etheria.magic.magemicon;

import it.callefen.etheria.utils.INBTSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.nbt.CompoundTag;

/**
 * One chapter of the Mage Micon book: its id (index), its pages and its raw text key. Two chapters
 * are equal when their ids are, so a player's unlocked list can be searched with new Chapter(id).
 * Only the id is saved to NBT; pages and text come back from the book data.
 */
@Getter
@Setter
public class Chapter implements INBTSerializable<CompoundTag> {
    public String index;
    private List<Page> pages;
    public String text;

    public Chapter() {
        this("", new ArrayList<>(), "");
    }

    public Chapter(String index) {
        this(index, new ArrayList<>(), "");
    }

    public Chapter(String index, List<Page> pages, String text) {
        this.index = index;
        this.pages = pages;
        this.text = text;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", index != null ? index : "");
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.index = tag.m_128461_("id");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chapter chapter)) return false;
        return Objects.equals(index, chapter.index);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(index);
    }

    @Override
    public String toString() {
        return "Chapter(" + index + ")";
    }
}
