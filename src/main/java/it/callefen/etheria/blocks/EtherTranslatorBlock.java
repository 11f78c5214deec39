/*
 * Runs a block whose MODE state is SEND or RECEIVE and whose EtherTranslatorTile holds one bound
 * item stack. Using the block with the main hand either toggles MODE when player.m_6144_() is
 * true, or else clears the bound item with an empty hand or binds a single-count stack taken from
 * the held item. MODE also picks the shape returned by m_5940_. The tile is created per position
 * by m_142194_ and gets EtherTranslatorTile::tick only when the requested type is
 * TileRegistry.TRANSLATOR. The block also reports the Ether element and a chapter entry.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherTranslatorTile;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class EtherTranslatorBlock extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    /**
     * Values and their stored names come from TranslatorMode; the constructor makes SEND the
     * default.
     */
    public static final EnumProperty<TranslatorMode> MODE = EnumProperty.m_61587_("mode", TranslatorMode.class);

    /**
     * Units are sixteenths of a block: an 8 by 8 footprint centred in the cell (4 to 12), topping
     * out at 9 and starting at 2, so 7 units tall.
     */
    private static final VoxelShape SHAPE_SEND = Block.m_49796_(4, 2, 4, 12, 9, 12);
    /**
     * Same footprint and top as SHAPE_SEND but starting at 4, so the receive shape is only 5 units
     * tall.
     */
    private static final VoxelShape SHAPE_RECEIVE = Block.m_49796_(4, 4, 4, 12, 9, 12);

    public EtherTranslatorBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> 0)
                .m_60999_()
                .m_60978_(3f)
                .m_60918_(SoundType.f_56742_)
        );

        // Any state built from the default has MODE set to SEND, so a newly placed translator
        // starts sending unless other code changes it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(MODE, TranslatorMode.SEND));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // MODE has to be registered here before the constructor and the toggle can set it on a
        // state.
        builder.m_61104_(MODE);
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.Builder builder){
        // Always drops exactly one of this block, whatever the state; the tile's bound item is not
        // part of this list.
        return List.of(new ItemStack(this));
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new EtherTranslatorTile(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // Any other block entity type gets null, so nothing ticks for it.
        return TileRegistry.TRANSLATOR.get() == type ? EtherTranslatorTile::tick : null;
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        TranslatorMode mode = state.m_61143_(MODE);
        // Anything other than RECEIVE, which today means SEND, falls back to the taller send
        // shape.
        return (mode == TranslatorMode.RECEIVE) ? SHAPE_RECEIVE : SHAPE_SEND;
    }

    @Override
    public @NotNull InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // The off-hand call passes, so one click acts once, through the main hand only.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        BlockEntity be = level.m_7702_(pos);
        // With no tile, or a tile of another class, the click passes and nothing changes.
        if (!(be instanceof EtherTranslatorTile tile)) return InteractionResult.PASS;

        // Sneaking toggles between send and receive mode
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                TranslatorMode current = state.m_61143_(MODE);
                // Two-way flip: SEND becomes RECEIVE and any other value becomes SEND.
                TranslatorMode next = (current == TranslatorMode.SEND) ? TranslatorMode.RECEIVE : TranslatorMode.SEND;
                level.m_7731_(pos, state.m_61124_(MODE, next), 3);
                String modeKey = (next == TranslatorMode.SEND) ? "etheria.translator.mode.send" : "etheria.translator.mode.receive";
                player.m_5661_(Component.m_237115_(modeKey), true);

                // Outlines the block box grown by 0.02 on each side with 40 particles in the fixed
                // Ether colour.
                ParticleUtils.createHollowAABB(level, new GlowingParticleData(ElementsUtils.getColorByElement(Element.ETHER), 0.3f, 30, 0.025f), new AABB(pos).m_82400_(0.02), 40, 0F);
            }
            // Returning here means a sneaking click never binds or clears, whatever is in hand.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        ItemStack inHand = player.m_21120_(hand);
        if (inHand.m_41619_()){
            // An empty hand with nothing bound does nothing and passes.
            if (tile.getBoundItem().m_41619_()) return InteractionResult.PASS;

            if (!level.f_46443_) {
                tile.setBoundItem(ItemStack.f_41583_);
                player.m_5661_(Component.m_237115_("etheria.translator.cleared"), true);
            }
        } else{
            if (!level.f_46443_) {
                // The bound stack is made by m_255036_ with argument 1, so only a count of one is
                // stored; no line here changes the held stack's count.
                ItemStack toBind = inHand.m_255036_(1);
                tile.setBoundItem(toBind);

                // Unlike the mode toggle, this uses a random Ether colour, 60 particles and the
                // box without growth.
                ParticleUtils.createHollowAABB(level, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.3f, 40, 0.025f), new AABB(pos), 60, 0F);

                // The message is filled in with the bound stack's name from m_41786_.
                player.m_5661_(Component.m_237110_("etheria.translator.bound", toBind.m_41786_()), true);
            }
        }

        // Both sides return from the same flag that guards the server-side work above.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public @NotNull RenderShape m_7514_(@NotNull BlockState state) {
        // With ENTITYBLOCK_ANIMATED the block's static model is not drawn, so its look depends on
        // a block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "sender");
    }

    /**
     * The strings passed here are what m_7912_ returns and what MODE stores, so changing them
     * changes saved state names.
     */
    public enum TranslatorMode implements StringRepresentable {
        SEND("send"),
        RECEIVE("receive");

        private final String name;
        TranslatorMode(String name) { this.name = name; }
        @Override public @NotNull String m_7912_() { return name; }
    }
}
