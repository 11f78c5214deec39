// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ItemCooldowns (per-item use cooldowns counted in ticks).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, long[]> cooldowns = new HashMap<>();
    private long tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item) {
        return m_41521_(item, 0.0F) > 0.0F;
    }

    /** getCooldownPercent: 1 just started .. 0 over */
    public float m_41521_(Item item, float partialTicks) {
        long[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTicks);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** tick */
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    /** addCooldown */
    public void m_41524_(Item item, int ticks) {
        // Neither onCooldownStarted nor onCooldownEnded is called, unlike the game's class.
        cooldowns.put(item, new long[]{tickCount, tickCount + ticks});
    }
}
