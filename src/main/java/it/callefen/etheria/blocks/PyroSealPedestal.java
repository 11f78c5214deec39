/*
 * Pyro variant of CryoSealPedestal: it reports PYRO, always drops one of itself, and builds a
 * SealPedestalTile with the PYRO_SEAL_PEDESTAL type, so it shares the tile class with other seal
 * pedestals. All other behaviour comes from CryoSealPedestal. Its chapter entry is "seal_pedestal"
 * in the "ether_constructs" group.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.SealPedestalTile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

public class PyroSealPedestal extends CryoSealPedestal implements IElementItem, IMageMiconEntryItem {
    @Override
    public Element getElement() {
        return Element.PYRO;
    }
    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder){
        return List.of(new ItemStack(this));
    }
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The registered type passed here is what separates this tile from other seal pedestal
        // tiles of the same class.
        return new SealPedestalTile(TileRegistry.PYRO_SEAL_PEDESTAL.get(), pos, state);
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "seal_pedestal");
    }
}
