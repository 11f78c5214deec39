/*
 * Reuses the ether pedestal renderer and changes only the texture, which getTextureLocation
 * replaces with the pyro pedestal texture.
 */
package it.callefen.etheria.client.renderer.tiles;

import it.callefen.etheria.tiles.EtherPedestalTile;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PyroPedestalRenderer extends EtherPedestalRenderer {

    /**
     * Built once and shared by every pyro pedestal this renderer draws.
     */
    private final static ResourceLocation TEXTURE = new ResourceLocation("etheria", "textures/block/pyro_pedestal.png");

    public PyroPedestalRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(EtherPedestalTile block) {
        return TEXTURE;
    }

}
