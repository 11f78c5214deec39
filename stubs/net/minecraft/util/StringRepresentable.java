// Stand-in for Minecraft 1.20.1: net.minecraft.util.StringRepresentable (a value with a serialized name).
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
