// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.saveddata.SavedData (data saved with a level; writes itself to NBT when dirty).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into the tag and returns it */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        m_77760_(true);
    }

    /** setDirty(value) */
    public void m_77760_(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty */
    public boolean m_77764_() {
        return dirty;
    }

    /** The file form: {"data": save(...), "DataVersion": 3465}; clears the dirty flag. */
    public CompoundTag saveToFileTag() {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        m_77760_(false);
        return root;
    }
}
