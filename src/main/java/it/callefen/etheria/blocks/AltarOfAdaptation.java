/*
 * Animated block entity that opens the mage book screen in altar mode when used. It gives light
 * level 7, has strength 1.5 and does not occlude its neighbours. Use on the client builds the
 * screen, while the server only consumes the interaction. Its tile ticks through
 * AltarOfAdaptationTile.tick, and the block links to a book chapter.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.AltarOfAdaptationTile;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class AltarOfAdaptation extends Block implements EntityBlock, IMageMiconEntryItem {
    public AltarOfAdaptation() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(state -> 7)
                .m_60978_(1.5F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the client opens the screen; the server returns CONSUME so the interaction stops
        // there without any screen code running server-side.
        if (level.f_46443_) {
            openMageMicon();
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Client-only, so it is reached just from the client branch of the use handler above.
     */
    @OnlyIn(Dist.CLIENT)
    private void openMageMicon() {
        MiconScreen micon = new MiconScreen(new HashMap<>());

        // The constellation is a static field, so setting it affects every MiconScreen, not only
        // this one; it is set before the screen is shown.
        MiconScreen.constellation = "skills2";
        micon.isAltar = true;

        Minecraft.m_91087_().m_91152_(micon);

        // The target offsets are set after the screen has been installed, so they apply to the
        // live screen instance.
        micon.setTargetOffX(20);
        micon.setTargetOffY(12);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AltarOfAdaptationTile(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only when the requested type is the altar's registered type; any other
        // type gets null and does not tick.
        return type == TileRegistry.ALTAR_OF_ADAPTATION.get() ? AltarOfAdaptationTile::tick : null;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "altar_of_adaptation");
    }
}
