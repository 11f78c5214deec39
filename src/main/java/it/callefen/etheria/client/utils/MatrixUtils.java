/*
 * Makes a new PoseStack whose single entry holds copies of both matrices from the source's current
 * top entry.
 */
package it.callefen.etheria.client.utils;

import com.mojang.blaze3d.vertex.PoseStack;

public class MatrixUtils {
    public static PoseStack copy(PoseStack poseStack)
    {
        PoseStack p = new PoseStack();
        p.m_85850_().m_252922_().set(poseStack.m_85850_().m_252922_());
        p.m_85850_().m_252943_().set(poseStack.m_85850_().m_252943_());
        return p;
    }
}
