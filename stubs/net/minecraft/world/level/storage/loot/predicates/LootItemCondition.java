// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.predicates.LootItemCondition (a test on a loot roll, read from JSON by its "condition" id).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * CODEC reads {"condition": id, ...}: minecraft:random_chance {chance},
 * minecraft:random_chance_with_looting {chance}, minecraft:inverted {term}, minecraft:any_of and
 * minecraft:alternative {terms}, minecraft:all_of {terms}, minecraft:survives_explosion,
 * forge:loot_table_id {loot_table_id}. Other types register with registerType.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    Map<ResourceLocation, Codec<? extends LootItemCondition>> TYPES = new LinkedHashMap<>();

    Codec<LootItemCondition> CODEC = RegistryCodecs.ID.comapFlatMap(
            id -> Conditions.init().containsKey(id) ? DataResult.success(id) : DataResult.error(() -> "Unknown loot condition: " + id),
            id -> id
    ).dispatch("condition", LootItemCondition::getTypeId, id -> Conditions.init().get(id));

    /** The "condition" id this condition is written with. */
    ResourceLocation getTypeId();

    static void registerType(ResourceLocation id, Codec<? extends LootItemCondition> codec) {
        TYPES.put(id, codec);
    }

    /** The built-in condition types, registered on first use of CODEC. */
    final class Conditions {
        private static boolean done;

        private Conditions() {
        }

        static synchronized Map<ResourceLocation, Codec<? extends LootItemCondition>> init() {
            if (!done) {
                done = true;
                Codec<RandomChance> chance = RecordCodecBuilder.create(i -> i.group(
                        Codec.FLOAT.fieldOf("chance").forGetter(RandomChance::chance)).apply(i, RandomChance::new));
                registerType(new ResourceLocation("minecraft", "random_chance"), chance);
                // random_chance_with_looting reads only "chance" and ignores looting_multiplier.
                // It then tests and writes itself as a plain random_chance, whereas Minecraft adds
                // the looting level times the multiplier to the chance.
                registerType(new ResourceLocation("minecraft", "random_chance_with_looting"), chance);
                registerType(new ResourceLocation("minecraft", "inverted"), RecordCodecBuilder.<Inverted>create(i -> i.group(
                        CODEC.fieldOf("term").forGetter(Inverted::term)).apply(i, Inverted::new)));
                Codec<AnyOf> anyOf = RecordCodecBuilder.create(i -> i.group(
                        CODEC.listOf().fieldOf("terms").forGetter(AnyOf::terms)).apply(i, AnyOf::new));
                registerType(new ResourceLocation("minecraft", "any_of"), anyOf);
                registerType(new ResourceLocation("minecraft", "alternative"), anyOf);
                registerType(new ResourceLocation("minecraft", "all_of"), RecordCodecBuilder.<AllOf>create(i -> i.group(
                        CODEC.listOf().fieldOf("terms").forGetter(AllOf::terms)).apply(i, AllOf::new)));
                registerType(new ResourceLocation("minecraft", "survives_explosion"), Codec.unit(SurvivesExplosion.INSTANCE));
                registerType(new ResourceLocation("forge", "loot_table_id"), RecordCodecBuilder.<LootTableId>create(i -> i.group(
                        RegistryCodecs.ID.fieldOf("loot_table_id").forGetter(LootTableId::lootTableId)).apply(i, LootTableId::new)));
            }
            return TYPES;
        }
    }

    /** Passes with the given probability. */
    record RandomChance(float chance) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return context.getRandom().m_188501_() < chance;
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("minecraft", "random_chance");
        }
    }

    record Inverted(LootItemCondition term) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return !term.test(context);
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("minecraft", "inverted");
        }
    }

    record AnyOf(List<LootItemCondition> terms) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            for (LootItemCondition term : terms) {
                if (term.test(context)) return true;
            }
            return false;
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("minecraft", "any_of");
        }
    }

    record AllOf(List<LootItemCondition> terms) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            for (LootItemCondition term : terms) {
                if (!term.test(context)) return false;
            }
            return true;
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("minecraft", "all_of");
        }
    }

    /** Always passes (explosions are not modelled). */
    final class SurvivesExplosion implements LootItemCondition {
        public static final SurvivesExplosion INSTANCE = new SurvivesExplosion();

        @Override
        public boolean test(LootContext context) {
            // Minecraft passes with chance 1/radius when an explosion_radius parameter is given
            // (for example 0.25 at radius 4); this stub never consults it.
            return true;
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("minecraft", "survives_explosion");
        }
    }

    /** Forge: passes when the rolled table is the given one. */
    record LootTableId(ResourceLocation lootTableId) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return context.getQueriedLootTableId().equals(lootTableId);
        }

        @Override
        public ResourceLocation getTypeId() {
            return new ResourceLocation("forge", "loot_table_id");
        }
    }
}
