/*
 * Defines an altar block that keeps a single item stack in an EtherAltarTile and drives rituals
 * through that tile's ritual manager. The nested Events handlers react to breaking, placing and
 * right-clicking. Placing initialises the ritual manager with the tile's position, and breaking
 * calls RitualManager.breakRitual for that position. A right-click either takes the stored stack
 * back, or inserts one item and calls startRitual, showing any returned message to the player.
 * When the block is replaced by a different block the stored stack is spawned as an item entity,
 * and each tick is forwarded to EtherAltarTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

public class EtherAltar extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    /**
     * Uses the same property chain as EtherDistributor, except that the lambda here returns 4
     * instead of 0.
     */
    public EtherAltar() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> 4)
                .m_60999_()
                .m_60978_(3.0f)
                .m_60918_(SoundType.f_56730_)
                .m_60955_()
        );
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // Drops one altar item whatever the loot parameters are; the stored stack is spawned
        // separately by the removal override below.
        return List.of(new ItemStack(this));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, @NotNull BlockState blockState) {
        // The handlers below recognise an altar by finding this tile class at a position, so the
        // tile type is what marks a block as an altar.
        return new EtherAltarTile(TileRegistry.ETHER_ALTAR.get(), blockPos, blockState);
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    /**
     * The annotation registers these static handlers on the event bus, so they run for every block
     * break, entity placement and right-click, and each one filters by tile type first.
     */
    @Mod.EventBusSubscriber
    public static class Events {
        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            LevelAccessor level = event.getLevel();
            BlockPos pos = event.getPos();
            if (!(level.m_7702_(pos) instanceof EtherAltarTile)) return;

            // Only a ServerLevel can be passed to breakRitual, so on any other LevelAccessor the
            // break is ignored here.
            if (level instanceof ServerLevel serverLevel) RitualManager.breakRitual(serverLevel, event.getPos());
        }

        @SubscribeEvent
        public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
            LevelAccessor level = event.getLevel();
            BlockPos pos = event.getPos();

            if (!(level.m_7702_(pos) instanceof EtherAltarTile altarTile)) return;
            // The manager is initialised with the position the tile itself reports; the
            // right-click handler repeats this init after every change.
            if (level instanceof ServerLevel serverLevel) altarTile.getRitualManager().init(serverLevel, altarTile.m_58899_());
        }

        /**
         * Insert the item in the Altar or start the ritual.
         */
        @SubscribeEvent
        public static void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
            // Returning on this level flag leaves only one side to act, which the ServerPlayer
            // casts below depend on; the hand check then limits the handler to one run per click.
            if(event.getLevel().f_46443_) return;
            if(event.getHand() != InteractionHand.MAIN_HAND) return;

            BlockPos pos = event.getPos();
            Level level = event.getLevel();

            if (!(level.m_7702_(pos) instanceof EtherAltarTile altar)) return;
            // While the ritual manager reports itself blocked, clicks are ignored and the event is
            // left uncanceled.
            if (altar.getRitualManager().isBlocked()) return;

            Player player = event.getEntity();
            ItemStack handStack = player.m_21120_(event.getHand());
            ItemStack tileStack = altar.getStack();
            // Captured before any change so it can be passed as the old state in the update calls.
            BlockState oldState = level.m_8055_(pos);

            // This branch can only take the stored stack back, and only when the hand is empty and
            // the altar is not; it returns in every case, so it never inserts an item or starts a
            // ritual.
            if (player.m_36341_()) {
                if (handStack.m_41619_() && !tileStack.m_41619_()) {
                    // The player is handed a copy; if the inventory call reports failure, a second
                    // copy is dropped instead, and the altar is cleared either way.
                    if (!player.m_150109_().m_36054_(tileStack.m_41777_())) player.m_36176_(tileStack.m_41777_(), false);
                    altar.setStack(ItemStack.f_41583_);
                    altar.m_6596_();
                    level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
                    event.setCanceled(true);
                }

                return;
            }

            // Three cases remain: an empty altar and an item in hand inserts one item and starts
            // the ritual, a filled altar starts the ritual whatever the hand holds, and an empty
            // altar with an empty hand does nothing.
            if (tileStack.m_41619_()) {
                // If altar is empty
                if (!handStack.m_41619_()) {
                    // Insert stack into altar and start ritual
                    altar.setStack(handStack.m_41620_(1));
                    String msg = altar.getRitualManager().startRitual((ServerPlayer) player);
                    // A null or empty message shows nothing; any other message is sent to the
                    // player in red.
                    if(msg != null && !msg.isEmpty()) player.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
                    event.setCanceled(true);
                }
            } else {
                // Start ritual
                String msg = altar.getRitualManager().startRitual((ServerPlayer) player);
                if(msg != null && !msg.isEmpty()) player.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
                event.setCanceled(true);
            }

            // Cancellation doubles as the did-something flag, so only after an insert or a ritual
            // start is the manager re-initialised and the change marked and sent, using the state
            // saved before the change.
            if (event.isCanceled()) {
                if (level instanceof ServerLevel serverLevel) altar.getRitualManager().init(serverLevel, pos);
                altar.m_6596_();
                level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level worldIn, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing blocks rather than states keeps the stack through state changes on the same
        // block; only replacement by a different block spawns it.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity tile = worldIn.m_7702_(pos);
            if (tile instanceof EtherAltarTile altarTile) {
                ItemStack stack = altarTile.getStack();
                if (stack != null && !stack.m_41619_()) {
                    // The stack is read from the tile before the superclass call and spawned at
                    // the block's corner coordinates.
                    worldIn.m_7967_(new ItemEntity(worldIn, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack));
                }
            }
        }
        super.m_6810_(state, worldIn, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // The same ticker is returned for every block entity type; the tile check filters the
        // rest, and tick receives the level given to this method rather than the lambda's own.
        return (level_, blockPos, blockState_, t) -> {
            if (t instanceof EtherAltarTile altarTile) {
                EtherAltarTile.tick(level, blockPos, blockState_, t);
            }
        };
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {

        VoxelShape plate = Block.m_49796_(2, 0, 2, 14, 3, 14);
        VoxelShape book = Block.m_49796_(1, 0, 12, 4, 4, 15);
        VoxelShape spire = Block.m_49796_(5, 3, 5, 11, 9, 11);
        VoxelShape sphere = Block.m_49796_(2, 10, 2, 14, 12, 14);

        VoxelShape[] shapes = new VoxelShape[] { plate, book, spire, sphere };

        // The four boxes are merged pairwise; because the array is never empty, reduce always
        // yields a value and get() cannot throw.
        return Stream.of(shapes)
                .reduce((v1, v2) -> Shapes.m_83113_(v1, v2, BooleanOp.f_82695_))
                .get();
    }

    @Override
    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "ritual_fundamentals");
    }
}
