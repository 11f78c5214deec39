// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.util.INBTSerializable (saves to and loads from an NBT tag).
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
