/*
 * Structure processor that applies its ProcessorRule list through RuleProcessor and reports
 * FeatureRegistry.REMOVE_WATER as its type.
 */
package it.callefen.etheria.handlers;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;

import it.callefen.etheria.registry.FeatureRegistry;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

public class RemoveWaterProcessor extends RuleProcessor {
    /**
     * Decodes a "rules" list straight into the constructor and encodes through getRules, so the
     * stored copy must hold the same rules given to super.
     */
    public static final Codec<RemoveWaterProcessor> CODEC = ProcessorRule.f_74215_.listOf()
            .fieldOf("rules").xmap(RemoveWaterProcessor::new, RemoveWaterProcessor::getRules).codec();
    private final ImmutableList<ProcessorRule> rules;

    public RemoveWaterProcessor(List<? extends ProcessorRule> rules) {
        super(rules);
        // Kept here because the codec has to read the rules back out when encoding.
        this.rules = ImmutableList.copyOf(rules);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return FeatureRegistry.REMOVE_WATER.get();
    }

    public ImmutableList<ProcessorRule> getRules() {
        return this.rules;
    }
}
