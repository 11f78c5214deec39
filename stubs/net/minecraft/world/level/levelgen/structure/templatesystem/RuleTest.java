// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest (a test on a block state used by processor rules).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RegistryCodecs;

/**
 * CODEC reads {"predicate_type": id, ...}: minecraft:always_true, minecraft:block_match {block},
 * minecraft:random_block_match {block, probability}, minecraft:tag_match {tag}.
 */
public abstract class RuleTest {
    /**
     * Only four ids are registered in this stub, while vanilla also has minecraft:blockstate_match
     * and minecraft:random_blockstate_match; those two give the unknown rule test type error here.
     */
    private static final Map<String, Codec<? extends RuleTest>> TYPES = new LinkedHashMap<>();

    public static final Codec<RuleTest> CODEC = Codec.STRING.comapFlatMap(
            id -> TYPES.containsKey(normalize(id)) ? DataResult.success(normalize(id)) : DataResult.error(() -> "Unknown rule test type: " + id),
            id -> id
    ).dispatch("predicate_type", RuleTest::typeId, TYPES::get);

    static {
        Codec<Block> block = RegistryCodecs.byId(Registries.f_256747_);
        TYPES.put("minecraft:always_true", Codec.unit(AlwaysTrue.INSTANCE));
        TYPES.put("minecraft:block_match", RecordCodecBuilder.<BlockMatch>create(i -> i.group(
                block.fieldOf("block").forGetter(t -> t.block)).apply(i, BlockMatch::new)));
        TYPES.put("minecraft:random_block_match", RecordCodecBuilder.<RandomBlockMatch>create(i -> i.group(
                block.fieldOf("block").forGetter(t -> t.block),
                Codec.FLOAT.fieldOf("probability").forGetter(t -> t.probability)).apply(i, RandomBlockMatch::new)));
        TYPES.put("minecraft:tag_match", RecordCodecBuilder.<TagMatch>create(i -> i.group(
                RegistryCodecs.ID.xmap(id -> TagKey.m_203882_(Registries.f_256747_, id), TagKey::location).fieldOf("tag").forGetter(t -> t.tag)).apply(i, TagMatch::new)));
    }

    private static String normalize(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }

    public abstract boolean test(BlockState state, RandomSource random);

    /** The "predicate_type" id this test is written with. */
    protected abstract String typeId();

    public static final class AlwaysTrue extends RuleTest {
        public static final AlwaysTrue INSTANCE = new AlwaysTrue();

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return true;
        }

        @Override
        protected String typeId() {
            return "minecraft:always_true";
        }
    }

    public static final class BlockMatch extends RuleTest {
        private final Block block;

        public BlockMatch(Block block) {
            this.block = block;
        }

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return state.m_60713_(block);
        }

        @Override
        protected String typeId() {
            return "minecraft:block_match";
        }
    }

    public static final class RandomBlockMatch extends RuleTest {
        private final Block block;
        private final float probability;

        public RandomBlockMatch(Block block, float probability) {
            this.block = block;
            this.probability = probability;
        }

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return state.m_60713_(block) && random.m_188501_() < probability;
        }

        @Override
        protected String typeId() {
            return "minecraft:random_block_match";
        }
    }

    public static final class TagMatch extends RuleTest {
        private final TagKey<Block> tag;

        public TagMatch(TagKey<Block> tag) {
            this.tag = tag;
        }

        @Override
        public boolean test(BlockState state, RandomSource random) {
            return state.m_204336_(tag);
        }

        @Override
        protected String typeId() {
            return "minecraft:tag_match";
        }
    }
}
