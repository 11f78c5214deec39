// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.VertexConsumer (chained vertex calls; the stand-in implementations draw nothing).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex(x, y, z). */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) in 0..255. */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv(u, v). */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(u, v). */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(u, v): light coordinates. */
    VertexConsumer m_7120_(int u, int v);

    /** normal(x, y, z). */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex(). */
    void m_5752_();

    /** defaultColor(r, g, b, a). */
    void m_7404_(int r, int g, int b, int a);

    /** unsetDefaultColor(). */
    void m_141991_();

    /** color(r, g, b, a) in 0..1. */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    /** uv2(packed): the packed light split in block (low 16 bits) and sky (high 16 bits). */
    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    /** overlayCoords(packed). */
    default VertexConsumer m_86008_(int packedOverlay) {
        return m_7122_(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    /** vertex(Matrix4f, x, y, z): the position transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal(Matrix3f, x, y, z): the normal transformed by the matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }

}
