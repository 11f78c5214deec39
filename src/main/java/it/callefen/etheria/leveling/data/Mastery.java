/*
 * Defines five mastery tiers, numbered 1 to 5 in declaration order. It provides lookups from names
 * and numbers, a per-tier multiplier, Russian tier labels and a mutable xp value on each constant.
 */
package it.callefen.etheria.leveling.data;

public enum Mastery {
    NOVICE, APPRENTICE, MASTER, EXPERT, GRANDMASTER;

    /**
     * Each enum constant is a single instance, so setXp changes the value seen by every user of
     * that tier.
     */
    private int xp = 0;

    // get mastery by string
    public static Mastery getMastery(String mastery) {
        // Matching is case-sensitive: "novice" or any unknown name gives NOVICE, and a null string
        // throws.
        return switch (mastery) {
            case "NOVICE" -> NOVICE;
            case "APPRENTICE" -> APPRENTICE;
            case "MASTER" -> MASTER;
            case "EXPERT" -> EXPERT;
            case "GRANDMASTER" -> GRANDMASTER;
            default -> NOVICE;
        };
    }

    // get mastery by int
    public static Mastery getMastery(int mastery) {
        return switch (mastery) {
            case 1 -> NOVICE;
            case 2 -> APPRENTICE;
            case 3 -> MASTER;
            case 4 -> EXPERT;
            case 5 -> GRANDMASTER;
            default -> NOVICE;
        };
    }

    /**
     * The multiplier equals the tier number, so EXPERT gives 4. Null counts as NOVICE.
     */
    public static int getModifier(Mastery mastery) {
        if(mastery == null) return 1;
        return switch (mastery) {
            case NOVICE -> 1;
            case APPRENTICE -> 2;
            case MASTER -> 3;
            case EXPERT -> 4;
            case GRANDMASTER -> 5;
        };
    }

    public static String getStringMastery(int mastery) {
        return switch (mastery) {
            case 1 -> "Новичок";
            case 2 -> "Ученик";
            case 3 -> "Мастер";
            case 4 -> "Эксперт";
            case 5 -> "Гранд-Мастер";
            // Out-of-range numbers fall back to the top tier's label, while getMastery(int) falls
            // back to NOVICE for the same input.
            default -> "Гранд-Мастер";
        };
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }
}
