// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType (a registered kind of processor; gives its codec).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraftforge.registries.RegistryManager;

@FunctionalInterface
public interface StructureProcessorType<P extends StructureProcessor> {
    /** minecraft:rule, registered in worldgen/structure_processor when this class loads. */
    StructureProcessorType<RuleProcessor> RULE = register("rule", () -> RuleProcessor.CODEC);

    /** One processor: {"processor_type": "<type id>", ...fields}. */
    Codec<StructureProcessor> SINGLE_CODEC = RegistryCodecs.ID.<StructureProcessorType<?>>comapFlatMap(
            id -> {
                StructureProcessorType<?> type = RegistryManager.get(Registries.f_256983_).getValue(id);
                return type == null ? DataResult.error(() -> "Unknown structure processor type: " + id) : DataResult.success(type);
            },
            type -> RegistryManager.get(Registries.f_256983_).getKey(type)
    ).<StructureProcessor>dispatch("processor_type", StructureProcessor::getType, type -> type.codec());

    Codec<P> codec();

    private static <P extends StructureProcessor> StructureProcessorType<P> register(String name, StructureProcessorType<P> type) {
        RegistryManager.get(Registries.f_256983_).register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
