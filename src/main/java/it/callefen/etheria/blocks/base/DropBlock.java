package it.callefen.etheria.blocks.base;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

/**
 * Plain block that always drops exactly one of itself, whatever the loot parameters say, so it
 * needs no loot table.
 */
public class DropBlock extends Block {

    public DropBlock(Properties properties) {
        super(properties);
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }
}
