/*
 * A block with an ElementalObeliskTile block entity, drawn by its animated entity renderer instead
 * of a block model. The function passed to m_60953_ maps every state to 0. All per-tick logic
 * lives in the tile: the ticker only forwards each tick to the static ElementalObeliskTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.tiles.ElementalObeliskTile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ElementalObelisk extends Block implements EntityBlock {
    public ElementalObelisk() {
        super(BlockBehaviour.Properties.m_284310_().m_60953_((state) -> {
            return 0;
        }).m_60978_(1f).m_60918_(SoundType.f_56742_).m_60955_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new ElementalObeliskTile(blockPos, blockState);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The same ticker is returned for any level and block entity type on both sides; the
        // instanceof check makes a block entity of another class a no-op instead of a failed cast.
        return (lvl, p, s, t) -> {
            if (t instanceof ElementalObeliskTile tile) ElementalObeliskTile.tick(lvl, p, s, tile);
        };
    }
}
