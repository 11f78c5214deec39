// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ShortTag (a short NBT value).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;

    /**
     * This constructor is public here, unlike Minecraft, where instances come from
     * ShortTag.valueOf.
     */
    public ShortTag(short value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public Number m_8103_() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
