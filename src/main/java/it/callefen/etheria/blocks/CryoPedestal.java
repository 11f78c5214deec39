/*
 * Declares the cryo variant of EtherPedestal: it reports Element.CRYO, creates a CryoPedestalTile
 * typed with TileRegistry.CRYO_PEDESTAL, and always drops exactly one of itself whatever the loot
 * table says.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.CryoPedestalTile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

public class CryoPedestal extends EtherPedestal implements IEtherPedestal {

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    { return new CryoPedestalTile(TileRegistry.CRYO_PEDESTAL.get(), pos, state); }

    @Override
    public Element getElement() {
        return Element.CRYO;
    }
}
