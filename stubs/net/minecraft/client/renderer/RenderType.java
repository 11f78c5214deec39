// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.RenderType (named render types with their format, mode and composite state; drawing does nothing).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> NAMED = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state). */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType textured(String kind, ResourceLocation texture, boolean cull) {
        String key = kind + "[" + texture + "]";
        // Only texture, cull and lightmap shards are set here, so setup binds no shader; the
        // game's textured entity types also carry a shader state.
        return NAMED.computeIfAbsent(key, k -> m_173215_(k, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                true, false, CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110661_(new CullStateShard(cull))
                        .m_110671_(new LightmapStateShard(true))
                        .m_110691_(true)));
    }

    private static RenderType plain(String kind) {
        // Plain types have no shards here, so their setup and clear do nothing; the game's types
        // of this kind set at least a shader state.
        return NAMED.computeIfAbsent(kind, k -> m_173215_(k, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                false, false, CompositeState.m_110628_().m_110691_(false)));
    }

    /** A block layer (the project sets it for a block through ItemBlockRenderTypes). */
    public static RenderType m_110466_() {
        return plain("m_110466_");
    }

    // Texture-based entity types, one per texture.

    /** A textured entity type drawn without back-face culling. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return textured("m_110452_", texture, false);
    }

    /** A textured entity type (culled variant of a pair with m_110473_). */
    public static RenderType m_110470_(ResourceLocation texture) {
        return textured("m_110470_", texture, true);
    }

    /** A textured entity type (unculled variant of a pair with m_110470_). */
    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("m_110473_", texture, false);
    }

    /** A textured entity type (used for a model tinted over a layer). */
    public static RenderType m_110488_(ResourceLocation texture) {
        return textured("m_110488_", texture, false);
    }

    /** A plain overlay type for GUI fills. */
    public static RenderType m_285907_() {
        return plain("m_285907_");
    }

    /** format(). */
    public VertexFormat m_110508_() {
        return format;
    }

    /** mode(). */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** A render type built from a composite state: setup/clear run the shards' own callbacks in order. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    /** The shards of a render type, in setup order. */
    public static final class CompositeState {
        private final List<RenderStateShard> states;
        /**
         * This is a plain flag here; the game keeps an outline property, which
         * createCompositeState(boolean) maps from this flag.
         */
        private final boolean outline;

        CompositeState(CompositeStateBuilder b, boolean outline) {
            List<RenderStateShard> list = new ArrayList<>();
            // Unset shards stay null and are left out here; the game's builder starts each one
            // from a "no" shard, and its list also holds overlay, layering, output, texturing and
            // line shards.
            for (RenderStateShard s : new RenderStateShard[] {b.textureState, b.shaderState, b.transparencyState,
                    b.depthTestState, b.cullState, b.lightmapState, b.writeMaskState}) {
                if (s != null) list.add(s);
            }
            this.states = List.copyOf(list);
            this.outline = outline;
        }

        /** builder(). */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState" + states + (outline ? "+outline" : "");
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState;
            private ShaderStateShard shaderState;
            private TransparencyStateShard transparencyState;
            private DepthTestStateShard depthTestState;
            private CullStateShard cullState;
            private LightmapStateShard lightmapState;
            private WriteMaskStateShard writeMaskState;

            CompositeStateBuilder() {
            }

            /** setTextureState. */
            public CompositeStateBuilder m_173290_(EmptyTextureStateShard state) {
                this.textureState = state;
                return this;
            }

            /** setShaderState. */
            public CompositeStateBuilder m_173292_(ShaderStateShard state) {
                this.shaderState = state;
                return this;
            }

            /** setTransparencyState. */
            public CompositeStateBuilder m_110685_(TransparencyStateShard state) {
                this.transparencyState = state;
                return this;
            }

            /** setDepthTestState. */
            public CompositeStateBuilder m_110663_(DepthTestStateShard state) {
                this.depthTestState = state;
                return this;
            }

            /** setCullState. */
            public CompositeStateBuilder m_110661_(CullStateShard state) {
                this.cullState = state;
                return this;
            }

            /** setLightmapState. */
            public CompositeStateBuilder m_110671_(LightmapStateShard state) {
                this.lightmapState = state;
                return this;
            }

            /** setWriteMaskState. */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard state) {
                this.writeMaskState = state;
                return this;
            }

            /** createCompositeState(outline). */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
