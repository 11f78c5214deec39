/*
 * Tracks one spell's cooldown by id together with a cap, and saves all three fields through
 * NbtUtils.
 */
package it.callefen.etheria.magic.spells;

import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

@Data
@NoArgsConstructor
public class SpellsCooldown implements INBTSerializable<CompoundTag> {

  @AutoSerialize private String id;
  @AutoSerialize private int cooldown;
  @AutoSerialize private int cap;

  public SpellsCooldown(String id) {
    this.id = id;
    this.cooldown = 0;
    this.cap = 0;
  }

  /**
   * Both cooldown and cap take the given value, while the one-argument constructor sets both to 0.
   */
  public SpellsCooldown(String id, int cooldown) {
    this.id = id;
    this.cooldown = cooldown;
    this.cap = cooldown;
  }

  @Override
  public CompoundTag serializeNBT() {
    return NbtUtils.serialize(this);
  }

  @Override
  public void deserializeNBT(CompoundTag compoundTag) {
    NbtUtils.deserialize(this, compoundTag);
  }
}
