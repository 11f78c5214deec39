/*
 * Static helpers for rituals: they turn RitualData into a Ritual, count pedestal blocks around a
 * center, read and replace the stacks held by altar, pedestal, runic pedestal and distributor
 * tiles, eject pedestal contents as item entities, and map a tick count to one of eight ritual
 * stages. Each accessor first checks the block entity type at the position. When the type doesn't
 * match, it does nothing or returns ItemStack.f_41583_, so callers may pass positions holding
 * other blocks. After changing a tile, setters and throwers call m_6596_, then m_7260_ with the
 * old state, the current state and flag 3.
 */
package it.callefen.etheria.magic.rituals.utils;

import it.callefen.etheria.blocks.EtherPedestal;
import it.callefen.etheria.magic.rituals.Ritual;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SyncTilePacket;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.tiles.RunicPedestalTile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RitualUtils {

  /**
   * The ingredient and rune lists are built from the values of their maps, so their order follows
   * each map's iteration order. Runes and the enigma flag are applied through setters after
   * construction.
   */
  public static Ritual dataToRitual(RitualData data) {
    Ritual ritual =
        new Ritual(
            data.getId(),
            data.getMainIngredient(),
            data.getElement(),
            data.getRitualDifficulty(),
            data.getIngredients().values().stream().toList(),
            data.getRequiredEther(),
            data.getResult(),
            data.getCrashChance());

    ritual.setRuneItems(data.getRunes().values().stream().toList());
    ritual.setEnigma(data.isEnigma());

    return ritual;
  }

  /**
   * Visits (2*radius+1)^3 positions, one for each combination of offsets from -radius to +radius
   * on the three coordinates of centerPos. Radius 2 checks 125 positions and radius 0 only the
   * center. The center itself is counted if its state's m_60734_() is an EtherPedestal.
   */
  public static int countPedestals(Level world, BlockPos centerPos, int radius) {
    int pedestalCount = 0;
    for (int x = centerPos.m_123341_() - radius; x <= centerPos.m_123341_() + radius; x++) {
      for (int y = centerPos.m_123342_() - radius; y <= centerPos.m_123342_() + radius; y++) {
        for (int z = centerPos.m_123343_() - radius; z <= centerPos.m_123343_() + radius; z++) {
          BlockPos currentPos = new BlockPos(x, y, z);
          BlockState blockState = world.m_8055_(currentPos);

          if (blockState.m_60734_() instanceof EtherPedestal) {
            pedestalCount++;
          }
        }
      }
    }
    return pedestalCount;
  }

  /**
   * Returns the altar's stack exactly as getStack gives it. The pedestal, rune and crystal readers
   * below follow the same pattern for their own tile type.
   */
  public static ItemStack getItemFromAltar(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof EtherAltarTile tile) {
      return tile.getStack();
    }
    return ItemStack.f_41583_;
  }

  public static ItemStack getItemFromPedestal(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof EtherPedestalTile) {
      return ((EtherPedestalTile) tileEntity).getItemStack();
    }
    return ItemStack.f_41583_;
  }

  public static ItemStack getRuneFromPedestal(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof RunicPedestalTile) {
      return ((RunicPedestalTile) tileEntity).getStack();
    }
    return ItemStack.f_41583_;
  }

  public static ItemStack getCrystalFromPedestal(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof EtherDistributorTile) {
      return ((EtherDistributorTile) tileEntity).getItemStack();
    }
    return ItemStack.f_41583_;
  }

  /**
   * The stack is read before the tile is cleared, and the entity is then spawned from m_41777_ of
   * that stack at pedestalPos's three coordinates plus 0.5, 1.0 and 0.5. Each velocity component
   * draws its own value r from world.f_46441_: the outer two use (r - 0.5) * 0.2 and the middle
   * one uses 0.3 + r * 0.2. So r = 0.75 gives 0.05 and 0.45.
   */
  public static void throwingItems(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);

    if (tileEntity instanceof EtherPedestalTile tile) {
      BlockState oldState = tileEntity.m_58900_();

      ItemStack itemStack = tile.getItemStack();

      tile.setItemStack(ItemStack.f_41583_);
      tileEntity.m_6596_();
      world.m_7260_(pedestalPos, oldState, world.m_8055_(pedestalPos), 3);

      double x = pedestalPos.m_123341_() + 0.5;
      double y = pedestalPos.m_123342_() + 1.0;
      double z = pedestalPos.m_123343_() + 0.5;
      ItemEntity itemEntity = new ItemEntity(world, x, y, z, itemStack.m_41777_());
      itemEntity.m_20334_(
          (world.f_46441_.m_188500_() - 0.5) * 0.2,
          0.3 + world.f_46441_.m_188500_() * 0.2,
          (world.f_46441_.m_188500_() - 0.5) * 0.2);
      world.m_7967_(itemEntity);
    }
  }

  /**
   * Same sequence as throwingItems, for a RunicPedestalTile read with getStack and cleared with
   * setStack.
   */
  public static void throwingRunes(Level world, BlockPos pedestalPos) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);

    if (tileEntity instanceof RunicPedestalTile tile) {
      BlockState oldState = tileEntity.m_58900_();

      ItemStack itemStack = tile.getStack();

      tile.setStack(ItemStack.f_41583_);
      tileEntity.m_6596_();
      world.m_7260_(pedestalPos, oldState, world.m_8055_(pedestalPos), 3);

      double x = pedestalPos.m_123341_() + 0.5;
      double y = pedestalPos.m_123342_() + 1.0;
      double z = pedestalPos.m_123343_() + 0.5;
      ItemEntity itemEntity = new ItemEntity(world, x, y, z, itemStack.m_41777_());
      itemEntity.m_20334_(
          (world.f_46441_.m_188500_() - 0.5) * 0.2,
          0.3 + world.f_46441_.m_188500_() * 0.2,
          (world.f_46441_.m_188500_() - 0.5) * 0.2);
      world.m_7967_(itemEntity);
    }
  }

  /**
   * Of the three setters, only this one also broadcasts a SyncTilePacket through
   * Networking.sendToAll after the block update.
   */
  public static void setItemOnPedestal(Level world, BlockPos pedestalPos, ItemStack stack) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof EtherPedestalTile) {
      BlockState oldState = tileEntity.m_58900_();

      ((EtherPedestalTile) tileEntity).setItemStack(stack);
      tileEntity.m_6596_();
      world.m_7260_(pedestalPos, oldState, world.m_8055_(pedestalPos), 3);
      Networking.sendToAll(new SyncTilePacket(tileEntity, true));
    }
  }

  public static void setRuneOnPedestal(Level world, BlockPos pedestalPos, ItemStack stack) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof RunicPedestalTile) {
      BlockState oldState = tileEntity.m_58900_();

      ((RunicPedestalTile) tileEntity).setStack(stack);
      tileEntity.m_6596_();
      world.m_7260_(pedestalPos, oldState, world.m_8055_(pedestalPos), 3);
    }
  }

  public static void setCrystalOnPedestal(Level world, BlockPos pedestalPos, ItemStack stack) {
    BlockEntity tileEntity = world.m_7702_(pedestalPos);
    if (tileEntity instanceof EtherDistributorTile) {
      BlockState oldState = tileEntity.m_58900_();

      ((EtherDistributorTile) tileEntity).setItemStack(stack);
      tileEntity.m_6596_();
      world.m_7260_(pedestalPos, oldState, world.m_8055_(pedestalPos), 3);
    }
  }

  /**
   * Keeps only EtherPedestalTile positions whose stack fails m_41619_ and stores m_41777_ of each
   * stack. The result is a HashMap, so it has no order, and duplicate input positions collapse
   * into one entry.
   */
  public static Map<BlockPos, ItemStack> filterPedestalsWithItems(
      Level level, List<BlockPos> pedestalPositions) {
    Map<BlockPos, ItemStack> filteredPedestals = new HashMap<>();

    for (BlockPos pedestalPos : pedestalPositions) {
      BlockEntity blockEntity = level.m_7702_(pedestalPos);
      if (blockEntity instanceof EtherPedestalTile tile) {
        ItemStack stack = tile.getItemStack(); // Ottieni l'ItemStack di ciascun piedistallo
        if (!stack.m_41619_()) {
          // Se il piedistallo ha un ItemStack non vuoto, aggiungilo alla mappa
          filteredPedestals.put(pedestalPos, stack.m_41777_());
        }
      }
    }

    return filteredPedestals;
  }

  /**
   * Same filter, applied to EtherDistributorTile stacks read through getItemStack.
   */
  public static Map<BlockPos, ItemStack> filterCrystalPedestalsWithItems(
      Level level, List<BlockPos> pedestalPositions) {
    Map<BlockPos, ItemStack> filteredPedestals = new HashMap<>();
    for (BlockPos pedestalPos : pedestalPositions) {
      BlockEntity blockEntity = level.m_7702_(pedestalPos);
      if (blockEntity instanceof EtherDistributorTile tile) {
        ItemStack stack = tile.getItemStack();
        if (!stack.m_41619_()) {
          filteredPedestals.put(pedestalPos, stack.m_41777_());
        }
      }
    }
    return filteredPedestals;
  }

  /**
   * Integer division cuts totalTicks into eight slices, and the last phase absorbs the remainder.
   * For totalTicks 100, phaseTicks is 12: ticks 0–11 give phase 1, and ticks from 84 upward,
   * including any past 99, give phase 8. Below 8 total ticks, phaseTicks is 0, so every
   * non-negative tickCount yields phase 8.
   */
  public static RitualStage getCurrentPhase(int tickCount, int totalTicks) {
    int phaseTicks = totalTicks / 8;

    if (tickCount < phaseTicks) {
      return RitualStage.RITUAL_PHASE_1;
    } else if (tickCount < phaseTicks * 2) {
      return RitualStage.RITUAL_PHASE_2;
    } else if (tickCount < phaseTicks * 3) {
      return RitualStage.RITUAL_PHASE_3;
    } else if (tickCount < phaseTicks * 4) {
      return RitualStage.RITUAL_PHASE_4;
    } else if (tickCount < phaseTicks * 5) {
      return RitualStage.RITUAL_PHASE_5;
    } else if (tickCount < phaseTicks * 6) {
      return RitualStage.RITUAL_PHASE_6;
    } else if (tickCount < phaseTicks * 7) {
      return RitualStage.RITUAL_PHASE_7;
    } else {
      return RitualStage.RITUAL_PHASE_8;
    }
  }
}
