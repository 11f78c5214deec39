// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.SkillInfo (definition of one skill in a tree, built with SkillInfo.builder()).
package it.callefen.esotera.leveling.data;

public class SkillInfo {

    private final String id;
    private final int x;
    private final int y;
    private final String category;
    private final SkillType type;
    private final String[] parents;
    private final int reqPoints;
    private final int reqUpPoints;
    private final int maxLvl;
    private final Float[] levelValues;
    private final ImageType imageType;
    private final String image;
    private final String[] description;

    private SkillInfo(Builder builder) {
        this.id = builder.id;
        this.x = builder.x;
        this.y = builder.y;
        this.category = builder.category;
        this.type = builder.type;
        this.parents = builder.parents;
        this.reqPoints = builder.reqPoints;
        this.reqUpPoints = builder.reqUpPoints;
        this.maxLvl = builder.maxLvl;
        this.levelValues = builder.levelValues;
        this.imageType = builder.imageType;
        this.image = builder.image;
        this.description = builder.description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    /** Points needed to buy the skill. */
    public int getReqPoints() {
        return reqPoints;
    }

    /** Points needed for each upgrade above level 1. */
    public int getReqUpPoints() {
        return reqUpPoints;
    }

    /**
     * The skill's value at a level: level 1 reads the first entry. Levels past the last entry
     * read the last one; level 0 or below, or no values, give 0.
     */
    public float getValueForLevel(int lvl) {
        if (lvl <= 0 || levelValues.length == 0) {
            return 0f;
        }
        Float value = levelValues[Math.min(lvl, levelValues.length) - 1];
        return value == null ? 0f : value;
    }

    public static class Builder {
        private String id = "";
        private int x;
        private int y;
        private String category = "";
        private SkillType type = SkillType.BASIC;
        private String[] parents = new String[0];
        private int reqPoints = 1;
        private int reqUpPoints = 1;
        private int maxLvl = 1;
        private Float[] levelValues = new Float[0];
        private ImageType imageType = ImageType.ITEM;
        private String image = "";
        private String[] description = new String[0];

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder x(int x) {
            this.x = x;
            return this;
        }

        public Builder y(int y) {
            this.y = y;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder type(SkillType type) {
            this.type = type;
            return this;
        }

        public Builder parents(String[] parents) {
            this.parents = parents == null ? new String[0] : parents.clone();
            return this;
        }

        public Builder reqPoints(int reqPoints) {
            this.reqPoints = reqPoints;
            return this;
        }

        public Builder reqUpPoints(int reqUpPoints) {
            this.reqUpPoints = reqUpPoints;
            return this;
        }

        public Builder maxLvl(int maxLvl) {
            this.maxLvl = maxLvl;
            return this;
        }

        public Builder levelValues(Float[] levelValues) {
            this.levelValues = levelValues == null ? new Float[0] : levelValues.clone();
            return this;
        }

        public Builder image(ImageType imageType, String image) {
            this.imageType = imageType;
            this.image = image;
            return this;
        }

        public Builder description(String[] description) {
            this.description = description == null ? new String[0] : description.clone();
            return this;
        }

        public SkillInfo build() {
            return new SkillInfo(this);
        }
    }
}
