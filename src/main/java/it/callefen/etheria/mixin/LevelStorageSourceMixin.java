/*
 * Drops the etheria:ethera_lands dimension from saved world-generation settings when it uses the
 * etheria:ethera_chunk_gen generator and either has no biome_source or lists etheria:aero,
 * etheria:terra or minecraft:plains. These are the same ids ChunkMigrationMixin rewrites. The hook
 * replaces the second Dynamic local stored in readWorldGenSettings with the returned copy.
 */
package it.callefen.etheria.mixin;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.OptionalDynamic;

import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LevelStorageSource.class)
public class LevelStorageSourceMixin {

    @ModifyVariable(
            method = "readWorldGenSettings",
            at = @At("STORE"),
            ordinal = 1
    )
    private static <T> Dynamic<T> etheria$cleanupAeroWorlds(Dynamic<T> dynamic) {
        OptionalDynamic<T> dimension = dynamic.get("dimensions").get("etheria:ethera_lands");
        OptionalDynamic<T> generator = dimension.get("generator");

        // A missing key anywhere along the OptionalDynamic path yields the default "", so a save
        // without this dimension is returned unchanged.
        String generatorType = generator.get("type").asString("");

        // Solo se la dimensione usa il nostro chunk generator
        if (generatorType.equals("etheria:ethera_chunk_gen")) {

            boolean hasBiomeSource = generator.get("biome_source").result().isPresent();

            // Elements that are not strings also read as "" and so match none of the three ids.
            boolean usesReplacedBiome = generator.get("biome_source")
                    .get("biomes")
                    .asStream()
                    .anyMatch(biomeElement ->
                            biomeElement.asString("").equals("etheria:aero") ||
                                    biomeElement.asString("").equals("etheria:terra") ||
                                    biomeElement.asString("").equals("minecraft:plains")
                    );

            // Se il biome_source manca, oppure contiene i biomi che abbiamo rimosso/unito
            if (!hasBiomeSource || usesReplacedBiome) {
                // Rimuove la dimensione dalle impostazioni di generazione del mondo
                return dynamic.update("dimensions", dimensionsMap -> dimensionsMap.remove("etheria:ethera_lands"));
            }
        }

        return dynamic;
    }
}
