// Replacement for the esotera skills mod: it.callefen.esotera.capability.EsoteraCapability (per-player skill points, XP modifier, skills and XP/level per branch; a Forge capability).
package it.callefen.esotera.capability;

import it.callefen.esotera.leveling.data.SkillData;
import it.callefen.esotera.registry.CapabilityRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class EsoteraCapability implements INBTSerializable<CompoundTag> {

    private int skillPoints;
    /** Factor applied to gained XP when the caller asks for it; 1 = unchanged. */
    private float xpModifier = 1.0f;
    private final List<SkillData> skills = new ArrayList<>();
    /** XP towards the next level, by branch id. */
    private final Map<String, Integer> xp = new LinkedHashMap<>();
    /** Level, by branch id. */
    private final Map<String, Integer> levels = new LinkedHashMap<>();

    public int getSkillPoints() {
        return skillPoints;
    }

    public void setSkillPoints(int skillPoints) {
        this.skillPoints = skillPoints;
    }

    public float getXpModifier() {
        return xpModifier;
    }

    public void setXpModifier(float xpModifier) {
        this.xpModifier = xpModifier;
    }

    /** The player's skill entries (live list). */
    public List<SkillData> getSkills() {
        return skills;
    }

    /** The entry of a skill, or null if the player has none. */
    public SkillData getSkill(String id) {
        for (SkillData skill : skills) {
            if (skill != null && id.equals(skill.getId())) {
                return skill;
            }
        }
        return null;
    }

    public int getXp(String branchId) {
        return xp.getOrDefault(branchId, 0);
    }

    public void setXp(String branchId, int value) {
        xp.put(branchId, value);
    }

    public int getLevel(String branchId) {
        return levels.getOrDefault(branchId, 0);
    }

    public void setLevel(String branchId, int value) {
        levels.put(branchId, value);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("skillPoints", skillPoints);
        tag.m_128350_("xpModifier", xpModifier);
        ListTag skillList = new ListTag();
        for (SkillData skill : skills) {
            if (skill != null) {
                skillList.add(skill.serializeNBT());
            }
        }
        tag.m_128365_("skills", skillList);
        CompoundTag xpTag = new CompoundTag();
        xp.forEach(xpTag::m_128405_);
        tag.m_128365_("xp", xpTag);
        CompoundTag levelTag = new CompoundTag();
        levels.forEach(levelTag::m_128405_);
        tag.m_128365_("levels", levelTag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        skillPoints = tag.m_128451_("skillPoints");
        xpModifier = tag.m_128441_("xpModifier") ? tag.m_128457_("xpModifier") : 1.0f;
        skills.clear();
        ListTag skillList = tag.m_128437_("skills", 10);
        for (int i = 0; i < skillList.size(); i++) {
            SkillData skill = new SkillData();
            skill.deserializeNBT(skillList.m_128728_(i));
            skills.add(skill);
        }
        xp.clear();
        CompoundTag xpTag = tag.m_128469_("xp");
        for (String key : xpTag.m_128431_()) {
            xp.put(key, xpTag.m_128451_(key));
        }
        levels.clear();
        CompoundTag levelTag = tag.m_128469_("levels");
        for (String key : levelTag.m_128431_()) {
            levels.put(key, levelTag.m_128451_(key));
        }
    }

    /** Attached to players; saving and loading go through the one instance it owns. */
    public static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        private final EsoteraCapability backend = new EsoteraCapability();
        private final LazyOptional<EsoteraCapability> optional = LazyOptional.of(() -> backend);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return CapabilityRegistry.ESOTERA.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return backend.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            backend.deserializeNBT(nbt);
        }
    }
}
