/*
 * Draws the ether translator as a model that drifts, spins in place and flips end over end, then
 * draws its bound item floating above. The drift and spin come only from world game time, so every
 * translator moves in step. The flip is blended from the tile's previous and current flip progress
 * with partialTicks. The model and texture come from getModelLocation and getTextureLocation,
 * which return the same ether_sender paths for any tile.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.tiles.EtherTranslatorTile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EtherTranslatorRenderer extends CustomTileRenderer<EtherTranslatorTile> {

    /**
     * Height in blocks of the point the flip turns around.
     */
    private static final double MODEL_CENTER_Y = 0.35;

    public EtherTranslatorRenderer(BlockEntityRendererProvider.Context context) {
        super("etheria:ether_translator");
    }

    @Override
    public void m_6922_(EtherTranslatorTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // Without a level the game time is 0, so the motion freezes at its start values: X 0, Z 0
        // and Y 0.01 + 0.1 = 0.11.
        long gameTime = (tile.m_58904_() != null) ? tile.m_58904_().m_46467_() : 0;

        // Floating effect parameters
        double frequency = 0.05;
        double amplitude = 0.02;

        // Lateral movement on multiple axes
        double offsetX = Math.sin(gameTime * frequency) * amplitude;
        // Z runs at twice the X frequency and half the amplitude, so together they trace a
        // figure-eight path.
        double offsetZ = Math.sin(gameTime * frequency * 2) * amplitude / 2.0;

        // Smaller vertical movement
        double offsetY = Math.cos(gameTime * frequency) * amplitude / 2.0 + 0.1;

        // Continuous rotation around the Y axis
        float rotationAngle = (float) ((gameTime * frequency * 20) % 360);

        // Calculo l'interpolazione
        float flip = Mth.m_14179_(partialTicks, tile.getPrevFlipProgress(), tile.getFlipProgress());
        // A flip value of 1 is a half turn (180 degrees) about the X axis.
        float flipAngle = flip * 180.0F;

        poseStack.m_85836_();

        // Move the origin to the center of the block
        poseStack.m_85837_(0.5, 0, 0.5);
        // The drift is applied before the spin, so it moves the model along fixed directions that
        // do not turn with it.
        poseStack.m_85837_(offsetX, offsetY, offsetZ);
        // The spin angle is gameTime * 0.05 * 20, which is one degree per game tick, so a full
        // turn takes 360 ticks. It ignores partialTicks, so it advances in whole-tick steps.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationAngle));

        // Rotation
        poseStack.m_85837_(0, MODEL_CENTER_Y, 0);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(flipAngle));
        poseStack.m_85837_(0, -MODEL_CENTER_Y, 0);

        GeometryData model = GeometryStorage.getGeometry(getModelLocation(tile));
        AnimationController controller = tile.getController();
        GeometryChanges changes = controller.apply(partialTicks);
        model.applyAnimChanges(changes);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(getTextureLocation(tile))), combinedLight);

        poseStack.m_85849_();

        // Render the bound item above the translator
        ItemStack boundItem = tile.getBoundItem();
        // The item gets its own pose, so it shares the model's vertical offset and spin but not
        // the lateral drift or the flip. With no level it sits at 0.8 + 0.11 = 0.91.
        if (!boundItem.m_41619_()) {
            poseStack.m_85836_();

            // Move to top center with floating offset
            poseStack.m_85837_(0.5, 0.8 + offsetY, 0.5);

            // Rotate the item
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationAngle));

            // Scale the item
            poseStack.m_85841_(0.45F, 0.45F, 0.45F);

            // Render the item
            Minecraft.m_91087_().m_91291_().m_269128_(boundItem, ItemDisplayContext.FIXED, combinedLight, combinedOverlay, poseStack, buffer, tile.m_58904_(), 0);

            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation getModelLocation(EtherTranslatorTile block) {
        // The tile argument is not used, so every translator gets this model.
        return new ResourceLocation("etheria", "geometry/ether_sender.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(EtherTranslatorTile block) {
        return new ResourceLocation("etheria", "textures/block/ether_sender.png");
    }
}
