// Stand-in for Minecraft 1.20.1: net.minecraft.server.PlayerAdvancements (a player's progress per advancement; award marks a criterion done).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.m_8198_(a.getCriteria(), a.getRequirements());
            return p;
        });
    }

    /** Marks the criterion done; true when it was not done before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).m_8196_(criterion);
    }
}
