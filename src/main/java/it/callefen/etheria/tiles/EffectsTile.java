package it.callefen.etheria.tiles;

import it.callefen.etheria.registry.TileRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tile of the invisible EffectsBlock. It keeps no data of its own; the ticker hook exists for the
 * block's m_142354_ and currently leaves the tile unchanged, like SealPedestalTile.tick.
 */
public class EffectsTile extends BlockEntity {

    public EffectsTile(BlockPos pos, BlockState state) {
        super(TileRegistry.EFFECTS.get(), pos, state);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {}
}
