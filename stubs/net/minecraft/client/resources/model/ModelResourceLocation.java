// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.model.ModelResourceLocation (a model id: a location plus a variant, "ns:path#variant").
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        // The variant is kept as given, unlike Minecraft, which lowercases it.
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelResourceLocation other)) return false;
        return super.equals(o) && variant.equals(other.variant);
    }

    @Override
    public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }

    @Override
    public String toString() { return super.toString() + "#" + variant; }
}
