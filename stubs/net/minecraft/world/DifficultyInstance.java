// Stand-in for Minecraft 1.20.1: net.minecraft.world.DifficultyInstance (the local difficulty at a place).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0F : 0.75F + 0.25F * (base.ordinal() - 1);
    }
}
