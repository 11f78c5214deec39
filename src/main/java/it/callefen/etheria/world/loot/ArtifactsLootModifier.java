/*
 * Adds artifact item stacks to generated loot when the queried loot table id matches patterns in
 * that artifact's LootData. doApply walks the registered ArtifactItems and looks up each one's
 * LootData in ArtifactStatsManager.ARTIFACT_LOOT. For every matching pattern it rolls each listed
 * chance separately and passes every dropped stack through ArtifactStatsManager.init before adding
 * it. CODEC builds instances from the loot conditions alone, with no extra fields.
 */
package it.callefen.etheria.world.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.LootModifierRegistry;
import it.callefen.etheria.world.loot.data.LootData;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nonnull;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class ArtifactsLootModifier extends LootModifier {

    public static final Codec<ArtifactsLootModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, ArtifactsLootModifier::new));

    public ArtifactsLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * Adds to and returns the same generatedLoot list. A fresh unseeded Random is created on each
     * call.
     */
    @Override
    @Nonnull
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                          LootContext context) {
        String lootId = context.getQueriedLootTableId().toString();
        Random random = new Random();

        // Only present registry entries whose item is an ArtifactItem get through the filter,
        // which is what makes the cast below hold.
        for(RegistryObject<Item> item :
                ItemRegistry.ITEMS.getEntries().stream().filter(item ->
                        item.isPresent() && item.get() instanceof ArtifactItem).toList()){

            LootData data = ArtifactStatsManager.ARTIFACT_LOOT.get((ArtifactItem) item.get());
            if(data == null){
                continue;
            }

            for(Map.Entry<String, List<Float>> lootData : data.getLootCollection().entrySet()){

                boolean matches;
                // A key is first tried as a regex that must match the whole id. A key that is not
                // valid regex falls back to exact string equality instead of failing loot
                // generation.
                try{
                    matches = lootId.matches(lootData.getKey());
                } catch (PatternSyntaxException e) {
                    matches = lootId.equals(lootData.getKey());
                }

                if(matches){
                    // Each chance is a separate roll against nextFloat, which lies in [0, 1). A
                    // list of 0.5 and 0.5 gives zero, one or two stacks, and a chance of 1 or more
                    // always drops.
                    for(Float chance : lootData.getValue()){
                        if(random.nextFloat() <= chance){
                            ItemStack artifact = new ItemStack(item.get());

                            // For keys containing super_enigma, the stack gets setParadoxical and
                            // the keys etheria$main_stats and etheria$stats are passed to
                            // m_128473_ before init runs.
                            if(lootData.getKey().contains("super_enigma")){
                                ArtifactStatsManager.setParadoxical(artifact);
                                artifact.m_41784_().m_128473_("etheria$main_stats");
                                artifact.m_41784_().m_128473_("etheria$stats");
                                ArtifactStatsManager.init(artifact);
                            }

                            ArtifactStatsManager.init(artifact);
                            generatedLoot.add(artifact);
                        }
                    }
                }
            }
        }
        return generatedLoot;
    }

    /**
     * Returns the codec held by LootModifierRegistry.ARTIFACTS rather than the CODEC field itself.
     */
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return LootModifierRegistry.ARTIFACTS.get();
    }
}
