// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.MultiBufferSource (one builder per render type; ending a batch draws nothing).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** immediate(builder): a source that shares one builder for every type. */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, new HashMap<>());
    }

    /** getBuffer(renderType). */
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder sharedBuffer;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> started = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder sharedBuilder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuilder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            BufferBuilder builder = started.get(renderType);
            if (builder != null) return builder;
            builder = fixedBuffers.getOrDefault(renderType, sharedBuffer);
            // The shared builder serves one type at a time: switching type ends the previous batch.
            if (builder == sharedBuffer) {
                for (RenderType other : started.keySet().toArray(new RenderType[0])) {
                    if (started.get(other) == sharedBuffer) m_109912_(other);
                }
            }
            if (!builder.m_85732_()) builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            started.put(renderType, builder);
            return builder;
        }

        /** endBatch(): ends every started type. */
        public void m_109911_() {
            for (RenderType type : started.keySet().toArray(new RenderType[0])) m_109912_(type);
        }

        /** endBatch(renderType): draws what was buffered for one type. */
        public void m_109912_(RenderType renderType) {
            BufferBuilder builder = started.remove(renderType);
            if (builder == null || !builder.m_85732_()) return;
            renderType.m_110185_();
            BufferUploader.m_231202_(builder.m_231175_());
            renderType.m_110188_();
        }
    }
}
