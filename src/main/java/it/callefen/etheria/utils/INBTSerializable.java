/*
 * Contract for converting an object to and from an NBT tag of type T.
 */
package it.callefen.etheria.utils;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {

    T serializeNBT();

    void deserializeNBT(T tag);
}
