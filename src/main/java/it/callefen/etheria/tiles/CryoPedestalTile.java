/*
 * Reuses EtherPedestalTile unchanged, adding no fields or behaviour; the constructor passes type,
 * position and state straight through.
 */
package it.callefen.etheria.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CryoPedestalTile extends EtherPedestalTile {
  public CryoPedestalTile(BlockEntityType<?> tileEntityTypeIn, BlockPos pos, BlockState state) {
    super(tileEntityTypeIn, pos, state);
  }
}
