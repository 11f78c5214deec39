/*
 * Draws the elemental obelisk item from its block geometry without animation, in two passes with
 * the same plain render type. The first pass uses the base texture at the incoming light. The
 * second uses the "hydro" texture at a light value rebuilt so both of its halves are 240. The
 * single renderer object is INSTANCE, also returned by getINSTANCE.
 */
package it.callefen.etheria.client.renderer.items;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ElementalObeliskItemRenderer extends BlockEntityWithoutLevelRenderer {
    public static final ElementalObeliskItemRenderer INSTANCE = new ElementalObeliskItemRenderer();

    public ElementalObeliskItemRenderer(){
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        {
            ResourceLocation texture = new ResourceLocation("etheria", "textures/block/elemental_obelisk.png");
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/elemental_obelisk"));

            poseStack.m_85836_();
            // Centers the geometry horizontally before either pass.
            poseStack.m_85837_(0.5D, 0.0D, 0.5D);
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

            // raise block and sky light to full for the glowing layer
            int currentBlockLight = (packedLight & 0xFFFF);
            // The code reads block light from the low 16 bits and sky light from the high 16 bits
            // of packedLight.
            int currentSkyLight = (packedLight >> 16) & 0xFFFF;

            // current + (240 - current) is 240 for any input, e.g. 48 + 192, so mixedLighting
            // always ends up as 240 | (240 << 16) = 15728880.
            int targetBlockLight = currentBlockLight + (240 - currentBlockLight);
            int targetSkyLight = currentSkyLight + (240 - currentSkyLight);
            int mixedLighting = targetBlockLight | (targetSkyLight << 16);

            // Only the texture and the light differ from the first pass; the render type is the
            // same m_110452_ one.
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/block/elemental_obelisk_hydro.png"))), mixedLighting, packedOverlay);
            poseStack.m_85849_();
        }
    }

    public static ElementalObeliskItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
