/*
 * Renders the aero pedestal by reusing the EtherPedestalRenderer behaviour and supplying only its
 * own texture.
 */
package it.callefen.etheria.client.renderer.tiles;

import it.callefen.etheria.tiles.EtherPedestalTile;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class AeroPedestalRenderer extends EtherPedestalRenderer {

    /**
     * The same location is returned for every tile passed to getTextureLocation, whatever its
     * state.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("etheria", "textures/block/aero_pedestal.png");

    public AeroPedestalRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }


    @Override
    public ResourceLocation getTextureLocation(EtherPedestalTile block) {
        return TEXTURE;
    }
}
