/*
 * Ether-element block that owns an EtherCollectorTile. The block creates the tile and supplies the
 * tile's static tick only for the matching registered type. The animated render shape hands
 * drawing over to the block entity renderer. It extends DropWithNbtBlock and carries an ENIGMA
 * boolean state property, which starts as false. Its guide entry is the ether_collector page of
 * the ether_constructs chapter.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.blocks.base.DropWithNbtBlock;
import it.callefen.etheria.blocks.base.IEnigmaBlock;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherCollectorTile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// Collector ambientale di Ether
public class EtherCollector extends DropWithNbtBlock implements EntityBlock, IElementItem, IEnigmaBlock, IMageMiconEntryItem {

    public EtherCollector() {
        // Config: luce 7, richiede lo strumento adatto, durezza 3, nessuna occlusione.
        super(BlockBehaviour.Properties.m_284310_().m_60953_(s -> 7).m_60999_().m_60978_(3.0F).m_60918_(SoundType.f_56742_).m_60955_());

        // The default state has to set ENIGMA because the property is added in the state
        // definition below. Starting at false means every placed collector begins with ENIGMA off
        // until other code changes it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ENIGMA, false));
    }

    // Definisce la proprietà ENIGMA
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // If ENIGMA were not registered here, the setValue call in the constructor would fail,
        // since the state would have no such property.
        builder.m_61104_(ENIGMA);
    }

    // Creazione tile entity
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new EtherCollectorTile(blockPos, blockState);
    }

    // Config collisione blocco
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // Box coordinates are in sixteenths of a block. The shape spans 1 to 15 on x and z and 0
        // to 15 on y, so it is inset one pixel on each side and stops one pixel short of the top.
        return Block.m_49796_(1.0, 0.0, 1.0, 15.0, 15.0, 15.0);
    }

    // Ticker tile entity
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The tile's static tick is returned only when asked for the registered collector type.
        // For any other type it returns null, so nothing ticks.
        return (TileRegistry.ETHER_COLLECTOR.get() == blockEntityType) ? EtherCollectorTile::tick : null;
    }

    // Config modello blocco
    @Override
    public RenderShape m_7514_(BlockState state) {
        // With ENTITYBLOCK_ANIMATED the baked block model is not drawn, and the look comes from a
        // block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "ether_collector");
    }

}
