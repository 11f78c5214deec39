// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.texture.TextureManager (textures by location, made on first lookup; binding does nothing).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();

    /** getTexture(location): the texture, made now if new (atlas locations give a TextureAtlas). */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.computeIfAbsent(location, l -> l.equals(TextureAtlas.f_118259_) || l.equals(TextureAtlas.f_118260_)
                ? new TextureAtlas(l) : new AbstractTexture() {
                });
    }

    /** bindForSetup(location): makes the texture known; there is nothing to bind. */
    public void m_174784_(ResourceLocation location) {
        m_118506_(location);
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
