// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor (applies the first matching ProcessorRule to each template block).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class RuleProcessor extends StructureProcessor {
    public static final Codec<RuleProcessor> CODEC = ProcessorRule.f_74215_.listOf().fieldOf("rules")
            .xmap(RuleProcessor::new, processor -> processor.rules).codec();

    private final ImmutableList<ProcessorRule> rules;

    public RuleProcessor(List<? extends ProcessorRule> rules) {
        this.rules = ImmutableList.copyOf(rules);
    }

    /** The first rule whose tests pass (template block, block in the world) replaces the state. */
    @Override
    @Nullable
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
                                                            StructureTemplate.StructureBlockInfo blockInfo,
                                                            StructureTemplate.StructureBlockInfo relativeBlockInfo,
                                                            StructurePlaceSettings settings) {
        // Seeded from the packed position here, whereas Minecraft uses Mth.getSeed of it, so
        // random tests roll differently.
        RandomSource random = RandomSource.m_216335_(relativeBlockInfo.f_74675_().m_121878_());
        BlockState existing = level.m_8055_(relativeBlockInfo.f_74675_());
        for (ProcessorRule rule : rules) {
            if (rule.test(relativeBlockInfo.f_74676_(), existing, random)) {
                // A set tag replaces the NBT as is; Minecraft passes the NBT through the rule's
                // block-entity modifier.
                return new StructureTemplate.StructureBlockInfo(relativeBlockInfo.f_74675_(), rule.getOutputState(),
                        rule.getOutputTag() != null ? rule.getOutputTag() : relativeBlockInfo.f_74677_());
            }
        }
        return relativeBlockInfo;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return StructureProcessorType.RULE;
    }
}
