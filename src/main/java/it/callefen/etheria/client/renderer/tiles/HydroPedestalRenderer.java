/*
 * Reuses the ether pedestal renderer and changes only the texture, which getTextureLocation
 * replaces with the hydro pedestal texture.
 */
package it.callefen.etheria.client.renderer.tiles;

import it.callefen.etheria.tiles.EtherPedestalTile;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class HydroPedestalRenderer extends EtherPedestalRenderer {

    /**
     * Built once and shared by every hydro pedestal this renderer draws.
     */
    private final static ResourceLocation TEXTURE = new ResourceLocation("etheria", "textures/block/hydro_pedestal.png");

    public HydroPedestalRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(EtherPedestalTile block) {
        return TEXTURE;
    }

}
