// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.systems.RenderSystem (GL calls do nothing; shader colour, fog, textures, shader and matrices kept in plain fields).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static final float[] clearColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static final Object[] shaderTextures = new Object[12];
    private static float shaderFogStart = 0.0F;
    private static float shaderFogEnd = 1.0F;
    private static float shaderGameTime;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276633_;
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {
    }

    // --- GL state: nothing to do without a window.

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(int src, int dst) {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void clearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /** The colour the screen is cleared to (GL state kept here). */
    public static float[] getClearColor() {
        return clearColor.clone();
    }

    public static void activeTexture(int texture) {
    }

    public static void bindTexture(int texture) {
    }

    // --- Shader state kept in fields.

    public static void setShader(Supplier<ShaderInstance> supplier) {
        // Keeps the supplier without calling it, unlike Minecraft, which calls get() at once and
        // stores the resulting ShaderInstance.
        shader = supplier;
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
        // Stores the ResourceLocation object itself, unlike Minecraft, which looks the location up
        // in the texture manager and stores that texture's GL id in an int array.
        if (slot >= 0 && slot < shaderTextures.length) shaderTextures[slot] = texture;
    }

    public static void setShaderTexture(int slot, int textureId) {
        if (slot >= 0 && slot < shaderTextures.length) shaderTextures[slot] = textureId;
    }

    /** What was last set for the slot: a ResourceLocation, an Integer id or null (not part of the real API). */

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static float getShaderGameTime() {
        // Stays 0 here, since nothing in this stub assigns the field; in Minecraft the game
        // renderer sets it from the level's game time.
        return shaderGameTime;
    }

    // --- Matrices.

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    /** applyModelViewMatrix(): copies the model-view stack's top into the model-view matrix. */
    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack.m_85850_().m_252922_());
    }

}
