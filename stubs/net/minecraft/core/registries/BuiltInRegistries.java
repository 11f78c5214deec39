// Stand-in for Minecraft 1.20.1: net.minecraft.core.registries.BuiltInRegistries (the same registry objects as ForgeRegistries).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = RegistryManager.get(ForgeRegistries.Keys.BLOCKS);
    /** ITEM */
    public static final Registry<Item> f_257033_ = RegistryManager.get(ForgeRegistries.Keys.ITEMS);
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = RegistryManager.get(ForgeRegistries.Keys.ENTITY_TYPES);
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = RegistryManager.get(ForgeRegistries.Keys.ENCHANTMENTS);
    /** PARTICLE_TYPE */
    public static final Registry<ParticleType<?>> f_257034_ = RegistryManager.get(ForgeRegistries.Keys.PARTICLE_TYPES);

    private BuiltInRegistries() {
    }
}
