// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule (replace a template block by an output state when its tests pass).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryManager;

/**
 * JSON: {"input_predicate": RuleTest, "location_predicate": RuleTest, "output_state":
 * {"Name": id, "Properties": {...}}}. The input test checks the template's
 * block, the location test the block already in the world.
 */
public class ProcessorRule {
    /** A block state as {"Name": "ns:id", "Properties": {"key": "value"}}. */
    public static final Codec<BlockState> BLOCK_STATE_CODEC = new Codec<BlockState>() {
        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            Optional<String> name = ops.get(input, "Name").flatMap(ops::getStringValue).result();
            if (name.isEmpty()) {
                return DataResult.error(() -> "Block state without Name: " + input);
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", name.get());
            Optional<Map<T, T>> properties = ops.get(input, "Properties").flatMap(ops::getMap).result();
            if (properties.isPresent()) {
                CompoundTag props = new CompoundTag();
                for (Map.Entry<T, T> e : properties.get().entrySet()) {
                    Optional<String> key = ops.getStringValue(e.getKey()).result();
                    Optional<String> value = ops.getStringValue(e.getValue()).result();
                    if (key.isPresent() && value.isPresent()) props.m_128359_(key.get(), value.get());
                }
                tag.m_128365_("Properties", props);
            }
            return DataResult.success(Pair.of(NbtUtils.m_247651_(RegistryManager.get(Registries.f_256747_), tag), ops.empty()));
        }
    };

    /** CODEC */
    public static final Codec<ProcessorRule> f_74215_ = RecordCodecBuilder.create(i -> i.group(
            RuleTest.CODEC.fieldOf("input_predicate").forGetter(r -> r.inputPredicate),
            RuleTest.CODEC.fieldOf("location_predicate").forGetter(r -> r.locPredicate),
            BLOCK_STATE_CODEC.fieldOf("output_state").forGetter(r -> r.outputState)
    ).apply(i, ProcessorRule::new));

    /**
     * The codec reads no "position_predicate" or "block_entity_modifier"; Minecraft's rule has
     * both, the first always true by default, and uses the modifier where this stub keeps a fixed
     * outputTag.
     */
    private final RuleTest inputPredicate;
    private final RuleTest locPredicate;
    private final BlockState outputState;
    @Nullable
    private final CompoundTag outputTag;

    public ProcessorRule(RuleTest inputPredicate, RuleTest locPredicate, BlockState outputState) {
        this(inputPredicate, locPredicate, outputState, null);
    }

    public ProcessorRule(RuleTest inputPredicate, RuleTest locPredicate, BlockState outputState, @Nullable CompoundTag outputTag) {
        this.inputPredicate = inputPredicate;
        this.locPredicate = locPredicate;
        this.outputState = outputState;
        this.outputTag = outputTag;
    }

    /**
     * Minecraft's test also takes local, relative and structure positions for the position
     * predicate; here only the two state tests run.
     */
    public boolean test(BlockState inputState, BlockState existingState, RandomSource random) {
        return inputPredicate.test(inputState, random) && locPredicate.test(existingState, random);
    }

    public BlockState getOutputState() {
        return outputState;
    }

    @Nullable
    public CompoundTag getOutputTag() {
        return outputTag;
    }
}
