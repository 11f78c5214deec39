/*
 * Holds a spell's id, level, xp, unlock and active flags, elements and two stat maps, and converts
 * them to and from a CompoundTag. NbtUtils handles the @AutoSerialize fields. The two maps carry
 * no annotation, so they are written and read by hand as lists of StatType/Value compounds under
 * the etheria$main_stats and etheria$stats keys.
 */
package it.callefen.etheria.magic.spells;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.util.INBTSerializable;

@Data
@NoArgsConstructor
public class Spell implements INBTSerializable<CompoundTag> {

  @AutoSerialize private String id;
  @AutoSerialize private int level;
  @AutoSerialize private int xp;

  @AutoSerialize private boolean unlock;
  @AutoSerialize private boolean active;

  @AutoSerialize private String element;
  @AutoSerialize private String element2;

  public Map<StatType, Float> mainStats;
  public Map<StatType, Float> stats;

  /**
   * Starts with xp 0 and empty mutable stat maps. The Lombok no-argument constructor creates no
   * maps, so in that case deserializeNBT is what fills them.
   */
  public Spell(String ids, int lvl, boolean purchase, boolean activate, String element) {
    this.id = ids;
    this.level = lvl;
    this.unlock = purchase;
    this.active = activate;
    this.element = element;
    this.element2 = "";
    this.xp = 0;
    this.mainStats = new HashMap<>();
    this.stats = new HashMap<>();
  }

  @Override
  public CompoundTag serializeNBT() {
    CompoundTag nbt = NbtUtils.serialize(this);

    // Serializzare mainStats
    ListTag mainStatsList = new ListTag();
    for (Map.Entry<StatType, Float> entry : mainStats.entrySet()) {
      CompoundTag statTag = new CompoundTag();
      // Names are upper-cased here and again when read back, so StatType.valueOf in deserializeNBT
      // receives the same form that was written.
      statTag.m_128359_("StatType", entry.getKey().name().toUpperCase());
      statTag.m_128350_("Value", entry.getValue());
      mainStatsList.add(statTag);
    }
    nbt.m_128365_("etheria$main_stats", mainStatsList);

    // Serializzare stats
    ListTag secondaryStatsList = new ListTag();
    for (Map.Entry<StatType, Float> entry : stats.entrySet()) {
      CompoundTag statTag = new CompoundTag();
      statTag.m_128359_("StatType", entry.getKey().name().toUpperCase());
      statTag.m_128350_("Value", entry.getValue());
      secondaryStatsList.add(statTag);
    }
    nbt.m_128365_("etheria$stats", secondaryStatsList);

    return nbt;
  }

  @Override
  public void deserializeNBT(CompoundTag nbt) {
    NbtUtils.deserialize(this, nbt);

    // Once the fields are loaded, the element is overwritten with the lower-cased name of
    // SpellsUtils.getElement(id) whenever the stored one differs ignoring case. The id therefore
    // decides the element, not the saved value.
    if (!this.element.equalsIgnoreCase(SpellsUtils.getElement(this.id).name())) {
      this.element = SpellsUtils.getElement(this.id).name().toLowerCase(Locale.ROOT);
    }

    // Deserializzare mainStats
    this.mainStats = new HashMap<>();
    if (nbt.m_128425_("etheria$main_stats", 9)) { // 9 = ListTag
      ListTag mainStatsList = nbt.m_128437_("etheria$main_stats", 10); // 10 = CompoundTag
      for (int i = 0; i < mainStatsList.size(); i++) {
        CompoundTag statTag = mainStatsList.m_128728_(i);
        StatType type = StatType.valueOf(statTag.m_128461_("StatType").toUpperCase());
        float value = statTag.m_128457_("Value");
        this.mainStats.put(type, value);
      }
    }

    // Deserializzare stats
    this.stats = new HashMap<>();
    if (nbt.m_128425_("etheria$stats", 9)) { // 9 = ListTag
      ListTag statsList = nbt.m_128437_("etheria$stats", 10); // 10 = CompoundTag
      for (int i = 0; i < statsList.size(); i++) {
        CompoundTag statTag = statsList.m_128728_(i);
        StatType type = StatType.valueOf(statTag.m_128461_("StatType").toUpperCase());
        float value = statTag.m_128457_("Value");

        this.stats.put(type, value);
      }
    }
  }
}
