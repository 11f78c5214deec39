/*
 * A horizontally facing anvil block tied to the ETHER element, to the "ether_anvil" entry of the
 * "ether_constructs" chapter and to the altar id "ether_anvil". Using it on the client opens a
 * MageMicon screen limited to the "anvil" category, and the server side only returns CONSUME. It
 * drops exactly one anvil item and has a full footprint 15 pixels tall.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IAltarControlItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.NotNull;

public class EtherAnvil extends HorizontalDirectionalBlock implements IElementItem, IMageMiconEntryItem, IAltarControlItem {
    public EtherAnvil() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_((state) -> 0)
                .m_60999_()
                .m_60978_(3f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_());
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, net.minecraft.world.level.storage.loot.LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        return Block.m_49796_(0, 0, 0, 16, 15, 16);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen exists only on the client, so the client opens it and returns SUCCESS; the
        // server changes no state and returns CONSUME.
        if(level.f_46443_) {
            openMageMicon();
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }

    @OnlyIn(Dist.CLIENT)
    private void openMageMicon() {
        // The runtime dist check keeps the Minecraft class from being touched unless the game runs
        // as a client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The filter passes only categories equal to "anvil"; the second argument true is
            // passed on as given.
            Minecraft.m_91087_().m_91152_(new MageMicon(category -> category.equals("anvil"), true));
        }
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "ether_anvil");
    }

    @Override
    public String getAltarId() {
        return "ether_anvil";
    }
}
