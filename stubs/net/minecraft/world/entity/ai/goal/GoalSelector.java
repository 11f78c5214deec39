// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.goal.GoalSelector (goals by priority; each tick stops finished goals, starts usable ones whose flags are free, ticks the running ones).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumMap<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {}

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_25355_(Goal.Flag flag) { disabledFlags.add(flag); }

    public void m_25374_(Goal.Flag flag) { disabledFlags.remove(flag); }

    private boolean usesDisabled(WrappedGoal w) {
        for (Goal.Flag f : w.m_7684_()) if (disabledFlags.contains(f)) return true;
        return false;
    }

    private boolean canReplaceAll(WrappedGoal w) {
        for (Goal.Flag f : w.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder != w && !holder.m_26002_(w)) return false;
        }
        return true;
    }

    public void m_25373_() {
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && (usesDisabled(w) || !w.m_8045_())) w.m_8041_();
        }
        lockedFlags.values().removeIf(w -> !w.m_7620_());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Tries goals in priority order, lowest number first, whereas the game walks them in the
        // order they were added.
        sorted.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal w : sorted) {
            if (!w.m_7620_() && !usesDisabled(w) && canReplaceAll(w) && w.m_8036_()) {
                for (Goal.Flag f : w.m_7684_()) {
                    WrappedGoal holder = lockedFlags.get(f);
                    if (holder != null && holder != w) holder.m_8041_();
                    lockedFlags.put(f, w);
                }
                w.m_8056_();
            }
        }
        m_186081_(true);
    }

    public void m_186081_(boolean tickAll) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.m_7620_() && (tickAll || w.m_183429_())) w.m_8037_();
        }
    }
}
