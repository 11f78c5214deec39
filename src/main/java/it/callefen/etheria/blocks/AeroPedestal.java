/*
 * Air-element variant of the ether pedestal block: it reports AERO as its element, always drops
 * exactly itself, and backs each placed block with an EtherPedestalTile built with the aero
 * pedestal tile type.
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

public class AeroPedestal extends EtherPedestal implements IEtherPedestal, IElementItem {
    @Override
    public Element getElement() {
        return Element.AERO;
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // A single copy of the block whatever the loot parameters are, so tools and enchantments
        // cannot change the drop.
        return List.of(new ItemStack(this));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Shares the EtherPedestalTile class with the other pedestals; only the registered tile
        // type passed in marks it as the aero variant.
        return new EtherPedestalTile(TileRegistry.AERO_PEDESTAL.get(), pos, state);
    }
}
