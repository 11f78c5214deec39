// Stand-in for Minecraft 1.20.1: net.minecraft.advancements.AdvancementProgress (which criteria are done; done when every requirement group has one).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /**
     * Minecraft drops stored criteria that are missing from the new set, but this stub keeps them.
     * It also takes a list of names rather than a criterion map.
     */
    public void m_8198_(List<String> names, String[][] requirements) {
        for (String n : names) criteria.putIfAbsent(n, false);
        this.requirements = requirements;
    }

    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) if (Boolean.TRUE.equals(criteria.get(c))) any = true;
            if (!any) return false;
        }
        return true;
    }

    public boolean m_8196_(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion)) return false;
        criteria.put(criterion, true);
        return true;
    }

    public Iterable<String> m_8219_() {
        List<String> left = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : criteria.entrySet()) if (!e.getValue()) left.add(e.getKey());
        return left;
    }
}
