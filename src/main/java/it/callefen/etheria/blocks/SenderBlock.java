/*
 * Defines the ether sender, the counterpart of ReceiverBlock: an unlit block drawn by its tile
 * renderer and ticked through SenderTile. Right-clicking it with a MagicStickItem writes the
 * block's coordinates into the stick's tag as the sender end of a link, next to any receiver
 * coordinates already stored. On the server it then outlines the block with particles and prompts
 * the player while the receiver end is still unset.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.MagicStickItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.SenderTile;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class SenderBlock extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    public SenderBlock() {
        // Light emission is 0 for every state. The block drops only with the correct tool, and
        // strength 3.0 sets both its hardness and its blast resistance.
        super(Properties.m_284310_().m_60953_(state -> 0).m_60999_().m_60978_(3.0f).m_60918_(SoundType.f_56742_));
    }

    @NotNull
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The loot parameters are unused, so breaking the block always yields a single sender
        // item.
        return List.of(new ItemStack(this));
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every sender gets a fresh SenderTile, which carries the animation controller
        // EtherSenderRenderer drives.
        return new SenderTile(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState blockState, @NotNull BlockEntityType<T> blockEntityType) {
        // Ticking is wired only when the requested type is the registered sender type. Other types
        // get null.
        return TileRegistry.SENDER.get() == blockEntityType ? SenderTile::tick : null;
    }

    @NotNull
    @Override
    public VoxelShape m_5940_(@NotNull BlockState blockState, @NotNull BlockGetter blockReader, @NotNull BlockPos pos, @NotNull CollisionContext selectionContext) {
        // In sixteenths of a block this is a centred 8×8 footprint spanning Y 2 to 9. That makes
        // it 7/16 tall, 2/16 taller than the receiver's box, which starts at 4.
        return Optional.of(
                Block.m_49796_(4.0, 2.0, 4.0, 12.0, 9.0, 12.0)
        ).get();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // Whichever hand was used supplies the stick, so either hand works.
        ItemStack heldItem = player.m_21120_(hand);

        // Non-stick items go straight to the default handling and change nothing.
        if (!(heldItem.m_41720_() instanceof MagicStickItem)) return super.m_6227_(state, level, pos, player, hand, result);

        // These keys are written with the tag created on demand. Clicking another sender replaces
        // the earlier coordinates.
        heldItem.m_41784_().m_128405_("etheria$senderPosX", pos.m_123341_());
        heldItem.m_41784_().m_128405_("etheria$senderPosY", pos.m_123342_());
        heldItem.m_41784_().m_128405_("etheria$senderPosZ", pos.m_123343_());

        // Only the server spawns particles and sends the prompt. The coordinate writes happen on
        // both sides.
        if (!level.f_46443_) {
            // The outline covers the full block cell from pos to pos+1 on each axis and picks a
            // random ether colour on each click.
            ParticleUtils.createHollowAABB(
                    level,
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.3f, 40, 0.025f),
                    new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1),
                    80,
                    0
            );

            // The tag was just created, so it is never absent here. The prompt appears only while
            // the stick has no receiver X key, for example when a sender is clicked before any
            // receiver.
            if (!heldItem.m_41783_().m_128441_("etheria$receiverPosX")) player.m_5661_(Component.m_237115_("etheria.sender"), true);
        }

        // The outcome is always the superclass's result, whether or not a link was stored.
        return super.m_6227_(state, level, pos, player, hand, result);
    }

    @NotNull
    @Override
    public RenderShape m_7514_(@NotNull BlockState state) {
        // Nothing is drawn from a baked model; EtherSenderRenderer supplies the visuals.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Chapter getChapter() {
        // Chapter lookup for this block's book entry.
        return MageMiconUtils.getChapter("ether_constructs", "sender");
    }
}
