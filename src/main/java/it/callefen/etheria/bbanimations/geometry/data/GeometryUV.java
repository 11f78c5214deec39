/*
 * Holds one named UV entry, a string key plus the float arrays uv and uvSize, and converts it to
 * an NBT compound and back. Each array is stored as a list of float tags under its own name, and
 * reading rebuilds arrays whose length matches the stored list.
 */
package it.callefen.etheria.bbanimations.geometry.data;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.util.INBTSerializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeometryUV implements INBTSerializable<CompoundTag> {
    private String key;
    private float[] uv;
    private float[] uvSize;

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("key", key);
        ListTag uvTag = new ListTag();
        // uv and uvSize must be non-null before serializing, because the for-each loops
        // dereference them directly.
        for (float f : uv) {
            uvTag.add(FloatTag.m_128566_(f));
        }
        tag.m_128365_("uv", uvTag);
        ListTag uvSizeTag = new ListTag();
        for (float f : uvSize) {
            uvSizeTag.add(FloatTag.m_128566_(f));
        }
        tag.m_128365_("uvSize", uvSizeTag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        key = nbt.m_128461_("key");
        // 5 is the NBT type id of float tags
        ListTag uvTag = nbt.m_128437_("uv", 5);
        // The array is sized from the stored list, not from a fixed length, so whatever length was
        // written comes back unchanged, including zero.
        uv = new float[uvTag.size()];
        for (int i = 0; i < uvTag.size(); i++) {
            uv[i] = uvTag.m_128775_(i);
        }
        ListTag uvSizeTag = nbt.m_128437_("uvSize", 5);
        uvSize = new float[uvSizeTag.size()];
        for (int i = 0; i < uvSizeTag.size(); i++) {
            uvSize[i] = uvSizeTag.m_128775_(i);
        }
    }


}
