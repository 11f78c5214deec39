/*
 * Runs a CRYO-element block backed by an IceSourceTile that keeps a thawing value. A main-hand use
 * with an IThawingItem raises that value by 700, takes one item, and sends a burst of
 * PYRO-coloured glowing particles at the block centre. Every use then goes to the parent's
 * handling. When broken, it never drops itself and has a one-in-five chance of dropping an ether
 * core. Ticking goes to IceSourceTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.items.base.IThawingItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.IceSourceTile;
import it.callefen.etheria.utils.EtheriaParticles;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class IceSource extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    public IceSource() {
        super(Properties.m_284310_()
                .m_60953_((t) -> 0)
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_());
    }

    @Override
    public Element getElement() {
        return Element.CRYO;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new IceSourceTile(blockPos, blockState);
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Box from 1 to 15 on x and z and from 0 to 15 in height.
        return Block.m_49796_(1, 0, 1, 15, 15, 15);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // Only the registered ICE_SOURCE type gets IceSourceTile.tick; any other type gets null.
        return TileRegistry.ICE_SOURCE.get() == blockEntityType ? IceSourceTile::tick : null;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // As on the pedestal, drawing goes through the block entity path.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // One random draw from the loot builder decides the drop: 0.15 gives a single ETHER_CORE
        // stack, while 0.2 or above gives nothing.
        if (builder.m_287258_().m_213780_().m_188501_() < 0.2f) {
            return List.of(ItemRegistry.ETHER_CORE.get().m_7968_());
        } else {
            return List.of();
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult blockHitResult) {
        // Off-hand uses pass without touching the tile.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level.m_7702_(blockPos) instanceof IceSourceTile tile) {
            if (player.m_21205_().m_41720_() instanceof IThawingItem) {
                // Uses stack with no cap here: two thawing items from 0 give 1400.
                tile.setThawing(tile.getThawing() + 700);
                // One thawing item is used up for each use that adds thawing.
                player.m_21205_().m_41774_(1);

                // The particles use the PYRO colour even though the block is CRYO, and they centre
                // on the block by adding 0.5 on each axis. The other numbers are passed to
                // EtheriaParticles.send unchanged.
                EtheriaParticles.send(level, blockPos.m_252807_(), "createParticle", new GlowingParticleData(ElementsUtils.getColorByElement(Element.PYRO), 0.20f, 40, 10f),
                        (double) blockPos.m_123341_() + 0.5, (double) blockPos.m_123342_() + 0.5, (double) blockPos.m_123343_() + 0.5, 50, 0.005, 0.005, 0.005, 0.5f);
            }

            // The returned result comes from the parent whether or not thawing was added.
            return super.m_6227_(blockState, level, blockPos, player, hand, blockHitResult);
        } else return InteractionResult.PASS;
    }

    @Override
    public Chapter getChapter() {
        // Looks up the entry by its section and chapter keys.
        return MageMiconUtils.getChapter("basics", "frost_halls");
    }
}
