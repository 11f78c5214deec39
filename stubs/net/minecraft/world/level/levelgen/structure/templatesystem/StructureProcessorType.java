// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType (a registered kind of processor; gives its codec).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

@FunctionalInterface
public interface StructureProcessorType<P extends StructureProcessor> {
    /** minecraft:rule, registered in worldgen/structure_processor when this class loads. */
    StructureProcessorType<RuleProcessor> RULE = register("rule", () -> RuleProcessor.CODEC);

    Codec<P> codec();

    private static <P extends StructureProcessor> StructureProcessorType<P> register(String name, StructureProcessorType<P> type) {
        RegistryManager.get(Registries.f_256983_).register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
