// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.GameRenderer (the main camera and a projection matrix; the built-in shader getters return plain named ShaderInstances).
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Camera;

public class GameRenderer implements AutoCloseable {
    private static final ShaderInstance SHADER_172700 = builtin("m_172700_");
    private static final ShaderInstance SHADER_172808 = builtin("m_172808_");
    private static final ShaderInstance SHADER_172811 = builtin("m_172811_");
    private static final ShaderInstance SHADER_172817 = builtin("m_172817_");
    private static final ShaderInstance SHADER_172820 = builtin("m_172820_");
    private static final ShaderInstance SHADER_172829 = builtin("m_172829_");
    private static final ShaderInstance SHADER_234223 = builtin("m_234223_");

    private final Camera mainCamera = new Camera();
    private float renderDistance = 192.0F;
    /** Size used for the aspect ratio (no window here). */
    private int width = 854;
    private int height = 480;

    private static ShaderInstance builtin(String name) {
        return new ShaderInstance("minecraft:" + name, DefaultVertexFormat.f_85815_);
    }

    /** getMainCamera(). */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getProjectionMatrix(fov in degrees): a perspective matrix (the mixin GameRendererMixin injects at its return). */
    public Matrix4f getProjectionMatrix(double fov) {
        return new Matrix4f().perspective((float) (fov * (Math.PI / 180.0D)), (float) width / (float) height, 0.05F,
                renderDistance * 4.0F);
    }

    // Built-in shaders (plain named objects).

    public static ShaderInstance m_172700_() {
        return SHADER_172700;
    }

    public static ShaderInstance m_172808_() {
        return SHADER_172808;
    }

    public static ShaderInstance m_172811_() {
        return SHADER_172811;
    }

    public static ShaderInstance m_172817_() {
        return SHADER_172817;
    }

    public static ShaderInstance m_172820_() {
        return SHADER_172820;
    }

    public static ShaderInstance m_172829_() {
        return SHADER_172829;
    }

    public static ShaderInstance m_234223_() {
        return SHADER_234223;
    }

    @Override
    public void close() {
    }
}
