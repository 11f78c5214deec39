// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ListTag (an NBT list; all elements share one type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    /** getElementType: the type id of the elements (TAG_END while empty) */
    public int m_7264_() {
        return type;
    }

    @Override
    public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) copy.add(t.m_6426_());
        return new ListTag(copy, type);
    }

    /** getCompound(i): the element if it is a compound, else an empty compound */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** getList(i) */
    public ListTag m_128744_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof ListTag l) return l;
        return new ListTag();
    }

    /** getInt(i) (0 when not an int) */
    public int m_128763_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof IntTag t) return t.m_7047_();
        return 0;
    }

    /** getDouble(i) */
    public double m_128772_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t) return t.m_7061_();
        return 0.0;
    }

    /** getFloat(i) */
    public float m_128775_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof FloatTag t) return t.m_7057_();
        return 0.0F;
    }

    /** getString(i): strings as is, other tags in text form, "" when out of range */
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag ? t.m_7916_() : t.toString();
    }

    private boolean accepts(Tag t) {
        if (t == null || t.m_7060_() == TAG_END) return false;
        if (type == TAG_END) {
            type = t.m_7060_();
            return true;
        }
        return type == t.m_7060_();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
