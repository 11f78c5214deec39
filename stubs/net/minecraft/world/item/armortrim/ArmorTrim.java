// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.armortrim.ArmorTrim (a material and pattern, stored on armor as Trim {material, pattern}).
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ArmorTrim {
    /** TAG_TRIM_ID */
    public static final String f_265940_ = "Trim";

    private final Holder<TrimMaterial> material;
    private final Holder<TrimPattern> pattern;

    public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    /** setTrim: writes the Trim tag (ids of material and pattern); false when one has no id */
    public static boolean m_266570_(RegistryAccess access, ItemStack stack, ArmorTrim trim) {
        var materialKey = trim.material.m_203543_();
        var patternKey = trim.pattern.m_203543_();
        if (materialKey.isEmpty() || patternKey.isEmpty()) return false;
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("material", materialKey.get().m_135782_().toString());
        tag.m_128359_("pattern", patternKey.get().m_135782_().toString());
        stack.m_41784_().m_128365_(f_265940_, tag);
        return true;
    }
}
