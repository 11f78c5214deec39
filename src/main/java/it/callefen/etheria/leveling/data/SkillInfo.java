package it.callefen.etheria.leveling.data;

import com.google.common.collect.Lists;

import it.callefen.etheria.config.SkillConfig;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Definition of one legacy skill: its place in the tree, its cost, its levels and its unlock
 * conditions. Level values come from levelValues when given (one per level), otherwise each level
 * is worth initialValue, so level 3 of a skill with initialValue 2 gives 6.
 */
@Getter
@Builder
public class SkillInfo {
    private String id;
    private int x;
    private int y;
    @Builder.Default private Branches category = Branches.NONE;
    @Builder.Default private float initialValue = 1f;
    @Builder.Default private int maxLvl = 1;
    @Builder.Default private int reqPoints = 1;
    @Builder.Default private int reqUpPoints = 1;
    @Builder.Default private String description = "";
    private boolean echo;
    private boolean blocked;
    private ImageInfo info;
    private List<String> parents;
    private float[] levelValues;
    private List<ConditionInfo> conditions;

    public static class SkillInfoBuilder {
        private ImageInfo info = new ImageInfo("minecraft:air", ImageType.ITEM);
        private List<String> parents = new ArrayList<>();
        private float[] levelValues = new float[0];
        private List<ConditionInfo> conditions = new ArrayList<>();

        public SkillInfoBuilder image(ImageType type, String data) {
            this.info = new ImageInfo(data, type);
            return this;
        }

        /** Each call appends. */
        public SkillInfoBuilder parents(String... parents) {
            this.parents.addAll(Lists.newArrayList(parents));
            return this;
        }

        /** Value of level 1, 2, ... in order. */
        public SkillInfoBuilder levelValues(float... values) {
            this.levelValues = values.clone();
            return this;
        }

        public SkillInfoBuilder condition(ConditionType condition, String data) {
            this.conditions.add(new ConditionInfo(data, 1, condition));
            return this;
        }

        public SkillInfoBuilder condition(ConditionType condition, String data, int amount) {
            this.conditions.add(new ConditionInfo(data, amount, condition));
            return this;
        }
    }

    /** Level 0 or below is worth 0; levels past the last level value keep the last one. */
    public float getValueForLevel(int lvl) {
        if (lvl <= 0) return 0f;
        if (levelValues != null && levelValues.length > 0)
            return levelValues[Math.min(lvl, levelValues.length) - 1];
        return initialValue * lvl;
    }

    /** Takes the configurable numbers from a skills config entry. */
    public void applyConfig(SkillConfig.SkillConfigData config) {
        this.maxLvl = config.getMaxLvl();
        this.reqPoints = config.getReqPoints();
        this.reqUpPoints = config.getReqUpPoints();
        this.initialValue = config.getInitialValue();
    }
}
