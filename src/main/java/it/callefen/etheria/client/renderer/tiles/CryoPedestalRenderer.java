/*
 * Reuses the ether pedestal renderer but swaps in the cryo pedestal texture.
 */
package it.callefen.etheria.client.renderer.tiles;

import it.callefen.etheria.tiles.EtherPedestalTile;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CryoPedestalRenderer extends EtherPedestalRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("etheria", "textures/block/cryo_pedestal.png");

    public CryoPedestalRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(EtherPedestalTile block) {
        return TEXTURE;
    }
}
