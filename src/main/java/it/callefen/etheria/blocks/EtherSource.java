/*
 * Ether-element block whose EtherSourceTile stores an ether amount and one item slot. Right-clicks
 * are tried in order: an ether shard refills the tile, one of three ether items goes into an empty
 * slot, and an empty hand takes the stored item back. Any other click falls through to the default
 * block behaviour. State changes happen on the server and are followed by marking the tile changed
 * and sending a block update, while the client only returns the sided success. Breaking yields an
 * ether core instead of the block, and replacing the block spills any stored item.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherSourceTile;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

// Fonte a energia ambiente Etereo
public class EtherSource extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {

    public EtherSource() {
        // Config: luce 7, richiede lo strumento adatto, durezza 3, nessuna occlusione.
        super(BlockBehaviour.Properties.m_284310_().m_60953_(s -> 7).m_60999_().m_60978_(3.0F).m_60918_(SoundType.f_56742_).m_60955_());
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // This drops one fresh ether core rather than the block itself, whatever the loot context.
        // The stored item is spilled separately on removal.
        return List.of(ItemRegistry.ETHER_CORE.get().m_7968_());
    }

    // == TileEntity

    // Creazione tile entity
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new EtherSourceTile(blockPos, blockState);
    }

    // Config collisione blocco
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // Units are sixteenths of a block: 1 to 15 on x and z, 0 to 15 on y, so the shape is inset
        // one pixel on each side and stops one pixel short of the top.
        return Block.m_49796_(1.0, 0.0, 1.0, 15.0, 15.0, 15.0);
    }

    // Ticker tile entity
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the registered source type gets the tile's static tick; any other type gets null.
        return (TileRegistry.ETHER_SOURCE.get() == blockEntityType) ? EtherSourceTile::tick : null;
    }

    // Config modello blocco
    @Override
    public RenderShape m_7514_(BlockState state) {
        // The baked model is skipped, and the block entity renderer draws the source.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        BlockEntity tileEntity = level.m_7702_(pos);
        if (tileEntity instanceof EtherSourceTile tile) {
            ItemStack handStack = player.m_21120_(hand);

            // Shards are checked first, so a shard never reaches the slot logic, even when the
            // source is full.
            if (handStack.m_41720_().equals(ItemRegistry.ETHER_SHARD.get())) {
                // Caso: il player clicca con un frammento di etere

                // Se il tile non è pieno viene "ricaricato"
                if (tile.getEther() < tile.getMaxEther()) {
                    // Example: ether 5 of max 10 becomes 7 and one shard is used. The sum is
                    // passed to setEther with no cap in this method, so 9 of 10 is passed as 11.
                    if (!level.f_46443_) {
                        tile.setEther(tile.getEther() + 2);     // +2 ether all'Etere Source
                        handStack.m_41774_(1);

                        tile.m_6596_();
                        level.m_7260_(pos, state, state, 3);
                    }

                    // Particelle
                    ParticleUtils.createParticle(
                            level,
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.4F, 30, 0.025F),
                            pos.m_252807_().m_82520_(0.0, 0.5, 0.0),
                            30,
                            0.0, 0.0, 0.0, 0.009999999776482582
                    );

                    // The particle call above runs on client and server alike, 30 glowing
                    // ether-coloured particles from half a block above the block centre.
                    return InteractionResult.m_19078_(level.f_46443_);
                }

                // A full source still consumes the shard click without any change, so the shard is
                // neither stored nor used by the default behaviour.
                return InteractionResult.m_19078_(level.f_46443_);
            }

            // The held item's registry id is compared as text, for example "etheria:ether_orb". An
            // empty hand gives the air id, which never matches.
            String heldId = BuiltInRegistries.f_257033_.m_7981_(handStack.m_41720_()).toString();
            boolean flag = heldId.equals("etheria:ether_crystal") || heldId.equals("etheria:ether_orb") || heldId.equals("etheria:enigma_orb");

            // Insertion needs an empty slot. While an item is stored, an accepted item in hand
            // fails this test and also the empty-hand test below, so it falls through to the
            // default behaviour.
            if (tile.getStoredItem().m_41619_() && flag) {
                if (!level.f_46443_) {
                    // The slot gets a one-item copy. Creative players keep their stack, and other
                    // players lose one item.
                    tile.setStoredItem(handStack.m_255036_(1));

                    if (!player.m_7500_())
                        handStack.m_41774_(1);

                    tile.m_6596_();
                    level.m_7260_(pos, state, state, 3);
                }

                return InteractionResult.m_19078_(level.f_46443_);
            }

            // Extraction needs an empty hand, so holding any item never pulls the stored item out.
            if (!tile.getStoredItem().m_41619_() && handStack.m_41619_()) {
                if (!level.f_46443_) {
                    // The copy is taken before the slot is cleared. It goes into the inventory, or
                    // is dropped from the player if adding fails.
                    ItemStack drop = tile.getStoredItem().m_41777_();

                    tile.setStoredItem(ItemStack.f_41583_);

                    tile.m_6596_();
                    level.m_7260_(pos, state, state, 3);

                    if (!player.m_36356_(drop))
                        player.m_36176_(drop, false);
                }

                return InteractionResult.m_19078_(level.f_46443_);
            }

            // A click with any other item defers to the default block behaviour.
            return super.m_6227_(state, level, pos, player, hand, hitResult);
        }

        return super.m_6227_(state, level, pos, player, hand, hitResult);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Items spill only when the block becomes a different one. The stored stack is dropped
        // through the container helper at the block's corner coordinates.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity tileEntity = level.m_7702_(pos);
            if (tileEntity instanceof EtherSourceTile tile) {
                if (!tile.getStoredItem().m_41619_())
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), tile.getStoredItem());
            }

            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public Chapter getChapter() {
        // The guide entry is the ether_source page of the ether_constructs chapter.
        return MageMiconUtils.getChapter("ether_constructs", "ether_source");
    }

}
