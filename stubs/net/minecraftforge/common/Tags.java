// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.Tags (the forge: tag keys the mod uses).
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Only the ores and bosses keys are defined here, while Forge's Tags holds many more.
 */
public class Tags {

    public static class Blocks {
        public static final TagKey<Block> ORES = tag("ores");

        private static TagKey<Block> tag(String name) {
            return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", name));
        }
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = tag("bosses");

        private static TagKey<EntityType<?>> tag(String name) {
            return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", name));
        }
    }
}
