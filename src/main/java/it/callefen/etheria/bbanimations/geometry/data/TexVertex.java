/*
 * Stores a mesh vertex as a Vector3f position plus one u/v texture pair, and saves and loads it as
 * NBT. The position goes into a nested compound through NbtUtils, and the two coordinates are
 * plain float entries beside it.
 */
package it.callefen.etheria.bbanimations.geometry.data;

import it.callefen.etheria.utils.NbtUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

import org.joml.Vector3f;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TexVertex implements INBTSerializable<CompoundTag> {
    private Vector3f pos;
    private float texU;
    private float texV;

    /**
     * Convenience constructor that builds a fresh position and starts the texture coordinates at
     * 0,0.
     */
    public TexVertex(float x, float y, float z) {
        this.pos = new Vector3f(x, y, z);
        this.texU = 0;
        this.texV = 0;
    }

    public TexVertex setUv(float u, float v) {
        // Returns a new vertex and leaves this one unchanged, but the new vertex gets the same
        // Vector3f instance, so changing the position of either one also moves the other.
        return new TexVertex(pos, u,v);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("pos", NbtUtils.writeVector3f(pos));
        tag.m_128350_("texU", texU);
        tag.m_128350_("texV", texV);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        pos = NbtUtils.readVector3f(nbt.m_128469_("pos"));
        texU = nbt.m_128457_("texU");
        texV = nbt.m_128457_("texV");
    }

}
