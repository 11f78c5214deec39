// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.SkillData (one player's state of one skill).
package it.callefen.esotera.leveling.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class SkillData implements INBTSerializable<CompoundTag> {

    private String id;
    private boolean purchased;
    private boolean active;
    private int lvl;
    /** Points spent on this skill so far (purchase plus upgrades). */
    private int spent;

    public SkillData() {
        this("");
    }

    public SkillData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public int getSpent() {
        return spent;
    }

    public void setSpent(int spent) {
        this.spent = spent;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128379_("purchased", purchased);
        tag.m_128379_("active", active);
        tag.m_128405_("lvl", lvl);
        tag.m_128405_("spent", spent);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        id = tag.m_128461_("id");
        purchased = tag.m_128471_("purchased");
        active = tag.m_128471_("active");
        lvl = tag.m_128451_("lvl");
        spent = tag.m_128451_("spent");
    }
}
