// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.CategoryInfo (one skill tree of a branch, built with CategoryInfo.builder()).
package it.callefen.esotera.leveling.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryInfo {

    private final String id;
    /** The branch id this tree belongs to, e.g. "etheria:magic". */
    private final String category;
    private final Map<String, SkillInfo> skills;

    private CategoryInfo(String id, String category, Map<String, SkillInfo> skills) {
        this.id = id;
        this.category = category;
        this.skills = Collections.unmodifiableMap(new LinkedHashMap<>(skills));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    /** Skills by id, in the order they were added. */
    public Map<String, SkillInfo> getSkills() {
        return skills;
    }

    public static class Builder {
        private String id = "";
        private String category = "";
        private final Map<String, SkillInfo> skills = new LinkedHashMap<>();

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        /** Adds a skill; a later skill with the same id replaces the earlier one. */
        public Builder skill(SkillInfo skill) {
            skills.put(skill.getId(), skill);
            return this;
        }

        public CategoryInfo build() {
            return new CategoryInfo(id, category, skills);
        }
    }
}
