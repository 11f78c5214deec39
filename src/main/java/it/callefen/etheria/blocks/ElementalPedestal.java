/*
 * An elemental variant of the ether pedestal block. It holds one Element fixed at construction and
 * returns it from getElement, drops itself as a single item, and supplies an EtherPedestalTile as
 * its block entity.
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

public class ElementalPedestal extends EtherPedestal implements IEtherPedestal, IElementItem {
    /**
     * Set once by the constructor; getElement returns it unchanged.
     */
    Element element;

    public ElementalPedestal(Element element) {
        this.element = element;
    }

    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // Ignores the block state and loot parameters, so each break yields exactly one stack of
        // this block.
        return List.of(new ItemStack(this));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The tile type always comes from TileRegistry.PYRO_PEDESTAL, whatever element this
        // instance holds.
        return new EtherPedestalTile(TileRegistry.PYRO_PEDESTAL.get(), pos, state);
    }
}
