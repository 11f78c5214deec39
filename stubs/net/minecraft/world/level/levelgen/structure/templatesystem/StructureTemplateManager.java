// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (loads and caches structure templates by id).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * Templates are read once from the classpath resource data/&lt;namespace&gt;/structures/&lt;path&gt;.nbt
 * (gzip-compressed NBT) and cached; a missing or unreadable file gives an empty Optional (also
 * cached). Templates can also be put in directly (register).
 */
public class StructureTemplateManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Map<ResourceLocation, Optional<StructureTemplate>> structureRepository = new ConcurrentHashMap<>();

    /** get */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        // Vanilla also looks in the world's generated folder and in datapack resources; this stub
        // reads only the classpath.
        return structureRepository.computeIfAbsent(id, this::loadFromResource);
    }

    public void register(ResourceLocation id, StructureTemplate template) {
        structureRepository.put(id, Optional.of(template));
    }

    public StructureTemplate readStructure(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        // Unlike vanilla, no data fixer upgrades tags with an older DataVersion.
        template.load(tag);
        return template;
    }

    private Optional<StructureTemplate> loadFromResource(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream raw = loader.getResourceAsStream(path)) {
            if (raw == null) {
                return Optional.empty();
            }
            BufferedInputStream buffered = new BufferedInputStream(raw);
            buffered.mark(2);
            int b1 = buffered.read();
            int b2 = buffered.read();
            buffered.reset();
            // Vanilla reads only gzip files; this stub also reads raw NBT.
            InputStream in = (b1 == 0x1f && b2 == 0x8b) ? new GZIPInputStream(buffered) : buffered;
            CompoundTag tag = NbtIo.read(new DataInputStream(in));
            return Optional.of(readStructure(tag));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't load structure {} from {}", id, path, e);
            return Optional.empty();
        }
    }
}
