/*
 * Holds a branch category with its skills keyed by skill id, built through a Lombok builder whose
 * skill map is customised.
 */
package it.callefen.etheria.leveling.data;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CategoryInfo {
    private String id;
    private Branches category;
    private Map<String, SkillInfo> skills;

    public static class CategoryInfoBuilder {
        private Map<String, SkillInfo> skills = new HashMap<>();

        // adds a single skill keyed by its id
        public CategoryInfoBuilder skill(SkillInfo skill) {
            // Duplicate ids overwrite, so the last skill added with an id wins.
            skills.put(skill.getId(), skill);
            return this;
        }

        public CategoryInfoBuilder skills(Map<String, SkillInfo> skills) {
            // Merges into the builder's map instead of replacing it, so earlier skill() calls are
            // kept.
            this.skills.putAll(skills);
            return this;
        }
    }
}
