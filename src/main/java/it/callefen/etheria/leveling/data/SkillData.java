/*
 * Stores the state of one skill: its id, purchase and active flags, and level. It converts to and
 * from NBT by handing itself to NbtUtils, and Lombok generates its accessors.
 */
package it.callefen.etheria.leveling.data;

import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import lombok.Data;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

@Data
public class SkillData implements INBTSerializable<CompoundTag> {
    @AutoSerialize
    private String id;

    @AutoSerialize
    private boolean purchased;

    @AutoSerialize
    private boolean active;

    /**
     * The login handler resets this to 0 when it refunds a purchased skill.
     */
    @AutoSerialize
    private int lvl;

    @Override
    public CompoundTag serializeNBT() {
        return NbtUtils.serialize(this);
    }

    @Override
    public void deserializeNBT(CompoundTag compoundTag) {
        NbtUtils.deserialize(this, compoundTag);
    }
}
