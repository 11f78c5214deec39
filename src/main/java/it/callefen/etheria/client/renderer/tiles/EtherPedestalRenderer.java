/*
 * Draws an element pedestal in layers: the base model through CustomTileRenderer, any pending
 * end-of-ritual beam burst, and a dragon effect once progress passes 160. When the pedestal is not
 * blocked, it also draws the held item spinning above the block, with layered beams for element
 * items. The element and the texture both come from the first underscore-separated part of the
 * block's registry path. The end burst keeps its timing in the tile's endEffect and animStart
 * fields and clears them when it finishes.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EtherPedestalRenderer extends CustomTileRenderer<EtherPedestalTile> {
    
    public EtherPedestalRenderer(BlockEntityRendererProvider.Context context) {
        super("etheria:ether_pedestal");
    }
    
    @Override
    public ResourceLocation getTextureLocation(EtherPedestalTile block) {
        // Takes the registry path of the tile's block and keeps the part before the first
        // underscore, so a path "x_y" maps to textures/block/x_pedestal.png.
        String textureName = BuiltInRegistries.f_256975_.m_7981_(block.m_58900_().m_60734_()).m_135815_().split("_")[0];
        return new ResourceLocation("etheria", "textures/block/" + textureName + "_pedestal.png");
    }

    @Override
    public void m_6922_(EtherPedestalTile tileEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // The base model is drawn first, and everything below layers on top.
        super.m_6922_(tileEntity, partialTicks, poseStack, buffer, combinedLight, combinedOverlay);

        String elementName = BuiltInRegistries.f_256975_.m_7981_(tileEntity.m_58900_().m_60734_()).m_135815_().split("_")[0];

        // This runs before the blocked check, so the end burst also shows on a blocked pedestal.
        renderEndRitualEffect(tileEntity, poseStack, buffer);

        Element element = Element.ofString(elementName);
        ItemStack stack = tileEntity.getItemStack();

        // A blocked pedestal shows only the effects, never its item or beams.
        if(tileEntity.isBlocked()) {
            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0, 0.5);
            if(tileEntity.getProgress() > 160) {
                Color color = ElementsUtils.getColorByElement(element);
                // The value passed is progress / 300, so progress 240 passes 0.8. The colour comes
                // from the pedestal's element.
                RenderUtils.renderDragonEffect(poseStack, buffer, (float) (Blaze3D.m_83640_() * 20), partialTicks, tileEntity.getProgress() / 300f, color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, tileEntity.randomId);
                poseStack.m_252880_(0, -((tileEntity.getProgress() - 160) / 400f), 0);
            }
            poseStack.m_85849_();
        } else {
            if(tileEntity.getProgress() > 160) {
                // These offsets are undone at the end of this block, so they do not carry into the
                // beams and item drawn below.
                poseStack.m_85836_();
                poseStack.m_85837_(0.5, 0, 0.5);
                Color color = ElementsUtils.getColorByElement(element);
                RenderUtils.renderDragonEffect(poseStack, buffer, (float) (Blaze3D.m_83640_() * 20), partialTicks, tileEntity.getProgress() / 300f, color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, tileEntity.randomId);
                poseStack.m_252880_(0, -((tileEntity.getProgress() - 160) / 400f), 0);
                poseStack.m_85849_();
            }

            if (stack != null && !stack.m_41619_()) {

                // Element items get three stacked cross beams of height 2 and widths 0.6, 1.1 and
                // 1.5. They are coloured by the item's element and clientTickCount, and all fade
                // sideways and to zero alpha at the top.
                if(stack.m_41720_() instanceof IElementItem item) {
                    EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2.0f, 0.6f, ElementsUtils.getStartColor(item.getElement(), ClientTickHandler.clientTickCount), 0.6f, 0.0f, true);
                    EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2.0f, 1.1f, ElementsUtils.getEndColor(item.getElement(), ClientTickHandler.clientTickCount), 0.1f, 0.0f, true);
                    EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 2.0f, 1.5f, ElementsUtils.getEndColor(item.getElement(), ClientTickHandler.clientTickCount), 0.2f, 0.0f, true);
                }

                poseStack.m_85836_();
                // The item floats at 0.7 over the block centre.
                poseStack.m_85837_(0.5, 0.7, 0.5);

                poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

                ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
                itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, combinedLight, combinedOverlay, itemRenderer.m_174264_(stack, tileEntity.m_58904_(), null, 0));

                poseStack.m_85849_();
            }
        }

    }

    /**
     * Plays a short burst while endEffect holds an element. On the first frame, animStart is set
     * to the Blaze3D time (-1 means unset), and the elapsed time then shapes three cross beams.
     * Once elapsed reaches 1.2, both fields are reset, so the next ritual end starts a fresh
     * burst.
     */
    public void renderEndRitualEffect(EtherPedestalTile tileEntity, PoseStack poseStack, MultiBufferSource buffer) {
        if(tileEntity.endEffect != Element.NONE && tileEntity.endEffect != null) {
            if(tileEntity.animStart == -1) tileEntity.animStart = (float) Blaze3D.m_83640_();
            float elapsed = (float) (Blaze3D.m_83640_() - tileEntity.animStart);
            float t = elapsed;
            float p;
            // Ramps linearly from 0 to 1 over the first 0.2, then falls as the square root of 1 -
            // (t - 0.2), reaching 0 at 1.2. For example, t 0.1 gives 0.5 and t 0.45 gives about
            // 0.87.
            if (t < 0.2f) {
                p = t / 0.2f;
            } else {
                float u = t - 0.2f;
                p = (float) Math.pow(Math.max(0f, 1f - u), 0.5f);
            }
            float tick = Mth.m_14036_(p, 0.0f, 1.0f);
            Element element = tileEntity.endEffect;
            // Height and width scale with tick, so at full tick the beams are 15 tall. The last
            // beam is not lateral, so it keeps its alpha across its full width.
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15f * tick, 3f * tick, ElementsUtils.getEndColorByElement(element), tick, tick, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15f * tick, 2.5f * tick, ElementsUtils.getColorByElement(element), tick * 0.8f, tick * 0.1f, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, 15f * tick, 0.7f * tick, ElementsUtils.getColorByElement(element), tick * 0.35f, tick * 0.2f, false);
            if(!(elapsed < 1.2f)) {
                tileEntity.endEffect = Element.NONE;
                tileEntity.animStart = -1f;
            }
        }
    }

}
