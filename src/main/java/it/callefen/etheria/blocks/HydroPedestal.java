/*
 * Hydro variant of EtherPedestal: it reports the HYDRO element, always drops one of itself, and
 * builds the shared EtherPedestalTile class with the HYDRO_PEDESTAL type from TileRegistry, so
 * pedestals of different elements share one tile class and differ by registered type.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherPedestalTile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

public class HydroPedestal extends EtherPedestal implements IEtherPedestal, IElementItem {
    @Override
    public Element getElement() {
        return Element.HYDRO;
    }
    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder){
        return List.of(new ItemStack(this));
    }
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // A new tile at each call, typed as HYDRO_PEDESTAL for the given position and state.
        return new EtherPedestalTile(TileRegistry.HYDRO_PEDESTAL.get(), pos, state);
    }
}
