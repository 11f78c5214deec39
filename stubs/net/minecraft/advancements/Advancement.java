// Stand-in for Minecraft 1.20.1: net.minecraft.advancements.Advancement (an id with named criteria and requirement groups).
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, List<String> criteria, String[][] requirements) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
        this.requirements = requirements;
    }

    /**
     * Only criterion names are returned here. Minecraft's Advancement returns a map from each name
     * to its Criterion.
     */
    public List<String> getCriteria() { return criteria; }

    public String[][] getRequirements() { return requirements; }

    @Override
    public boolean equals(Object o) { return o instanceof Advancement a && a.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return "Advancement{" + id + "}"; }
}
