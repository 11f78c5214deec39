// Stand-in for Minecraft 1.20.1: net.minecraft.world.ticks.LevelTicks (the level's scheduled ticks, run in trigger/priority/order sequence).
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private final List<ScheduledTick<T>> ticks = new ArrayList<>();
    private long now;

    /** schedule: ignored when the same type is already scheduled at the position */
    @Override
    public void m_183393_(ScheduledTick<T> tick) {
        if (!m_183582_(tick.pos(), tick.type())) ticks.add(tick);
    }

    @Override
    public boolean m_183582_(BlockPos pos, T type) {
        for (ScheduledTick<T> t : ticks) {
            if (t.type() == type && t.pos().equals(pos)) return true;
        }
        return false;
    }

    /** tick: runs (and removes) every tick due at gameTime */
    public void m_183405_(long gameTime, int maxTicks, BiConsumer<BlockPos, T> runner) {
        this.now = gameTime;
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (ScheduledTick<T> t : ticks) {
            if (t.triggerTick() <= gameTime) due.add(t);
        }
        due.sort(Comparator.comparingLong(ScheduledTick<T>::triggerTick)
                .thenComparing(ScheduledTick<T>::priority)
                .thenComparingLong(ScheduledTick<T>::subTickOrder));
        if (due.size() > maxTicks) due = new ArrayList<>(due.subList(0, maxTicks));
        ticks.removeAll(due);
        for (ScheduledTick<T> t : due) runner.accept(t.pos(), t.type());
    }
}
