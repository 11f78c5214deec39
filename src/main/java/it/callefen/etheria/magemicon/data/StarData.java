package it.callefen.etheria.magemicon.data;

import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Per-player state of one star: unlocked or not, and the ids of the conditions already met.
 */
@Data
public class StarData implements INBTSerializable<CompoundTag> {
    @AutoSerialize
    private String id;

    @AutoSerialize
    private boolean active;

    @AutoSerialize
    private List<String> conditions = new ArrayList<>();

    @Override
    public CompoundTag serializeNBT() {
        return NbtUtils.serialize(this);
    }

    @Override
    public void deserializeNBT(CompoundTag compoundTag) {
        NbtUtils.deserialize(this, compoundTag);
    }
}
