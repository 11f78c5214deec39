// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.ShaderInstance (a named shader whose uniforms are created on first lookup and keep their values; no GLSL is read or compiled).
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /** Forge's constructor: the shader named by a resource location. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat format) throws IOException {
        this(shaderLocation.toString(), format);
    }

    /** A shader known only by name (used for the built-in shaders of GameRenderer). */
    protected ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.vertexFormat = format;
    }

    /** getUniform(name): the uniform with that name, created on first lookup (no shader file says which exist). */
    public Uniform m_173348_(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, Uniform::new);
    }

    /** safeGetUniform(name): never null. */
    public AbstractUniform m_173356_(String uniformName) {
        return m_173348_(uniformName);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "ShaderInstance[" + name + "]";
    }
}
