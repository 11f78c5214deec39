/*
 * Rewrites biome ids in chunk NBT for the ether and etheria namespaces before ChunkSerializer.read
 * parses it, so chunks saved with retired biomes load with etheria:hydro in their place. The hook
 * runs at the head of read and edits the chunkNBT tag in place. It walks each section's biomes
 * palette and swaps any id found in the replacement map, and the original read then sees the
 * rewritten tag.
 */
package it.callefen.etheria.mixin;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkSerializer.class)
public class ChunkMigrationMixin {
    /**
     * Maps each retired biome id to its replacement; ids not listed here are left as they are.
     * LevelStorageSourceMixin checks the same three ids.
     */
    private static final Map<String, String> BIOME_REPLACEMENTS = Map.of(
            "etheria:aero", "etheria:hydro",
            "etheria:terra", "etheria:hydro",
            "minecraft:plains", "etheria:hydro"
    );

    @Inject(method = "read", at = @At("HEAD"))
    private static void etheria$migrateChunkBiomes(ServerLevel level, PoiManager poiManager, ChunkPos pos, CompoundTag chunkNBT, CallbackInfoReturnable<ChunkAccess> cir) {
        // Migriamo solo i chunk delle dimensioni dei namespace "ether" ed "etheria"
        String namespace = level.m_46472_().m_135782_().m_135827_();
        if (!namespace.equals("ether") && !namespace.equals("etheria")) return;

        // Tipi NBT: 9 = lista, 10 = compound, 8 = stringa
        if (chunkNBT.m_128425_("sections", 9)) {
            ListTag sections = chunkNBT.m_128437_("sections", 10);

            for (int i = 0; i < sections.size(); i++) {
                CompoundTag section = sections.m_128728_(i);

                if (section.m_128425_("biomes", 10)) {
                    CompoundTag biomes = section.m_128469_("biomes");

                    if (biomes.m_128425_("palette", 9)) {
                        ListTag palette = biomes.m_128437_("palette", 8);

                        for (int j = 0; j < palette.size(); j++) {
                            String oldBiome = palette.m_128778_(j);
                            if (BIOME_REPLACEMENTS.containsKey(oldBiome)) {
                                String newBiome = BIOME_REPLACEMENTS.get(oldBiome);
                                // Replacing the entry at the same index keeps the palette's length
                                // and order, so the section's packed biome indices still point at
                                // the same slots; for example [etheria:aero, minecraft:ocean]
                                // becomes [etheria:hydro, minecraft:ocean].
                                palette.set(j, StringTag.m_129297_(newBiome));
                            }
                        }
                    }
                }
            }
        }
    }
}
