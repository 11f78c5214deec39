/*
 * Generates block tag data for the etheria namespace. The mod's blocks go under
 * BlockTags.f_144282_, and its two ores go under Forge's ore tag. It runs only during data
 * generation, where CommonSetup registers it and passes its lookup to the item tag provider.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.registry.BlockRegistry;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.NotNull;

public class BlocksTagsProvider extends BlockTagsProvider {

    public BlocksTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        // The "etheria" string is the mod id the generated tags belong to.
        super(output, lookupProvider, "etheria", existingFileHelper);
    }

    @Override
    protected void m_6577_(HolderLookup.@NotNull Provider provider) {
        // A block is in this tag only if it is added to this chain. Each new block needs its own
        // line here, and the change appears only after data is generated again.
        this.m_206424_(BlockTags.f_144282_)
                .m_255245_(BlockRegistry.ETHER_BLOCK.get())
                .m_255245_(BlockRegistry.ETHER_ORE.get())
                .m_255245_(BlockRegistry.SOURCE_ORE.get())
                .m_255245_(BlockRegistry.ETHER_DISTRIBUTOR.get())
                .m_255245_(BlockRegistry.ETHER_SOURCE.get())
                .m_255245_(BlockRegistry.ETHER_PEDESTAL.get())
                .m_255245_(BlockRegistry.ETHER_COLLECTOR.get())
                .m_255245_(BlockRegistry.ETHER_ALTAR.get())
                .m_255245_(BlockRegistry.RUNIC_PEDESTAL.get())
                .m_255245_(BlockRegistry.ETHER_PRISM.get())
                .m_255245_(BlockRegistry.ETHER_ANVIL.get())
                .m_255245_(BlockRegistry.CRYO_PEDESTAL.get())
                .m_255245_(BlockRegistry.PYRO_PEDESTAL.get())
                .m_255245_(BlockRegistry.TRANSLATOR.get())
                .m_255245_(BlockRegistry.SANDSTONE_BRICKS.get())
                .m_255245_(BlockRegistry.CRACKED_SANDSTONE_BRICKS.get())
                .m_255245_(BlockRegistry.POLISHED_DIORITE_BRICKS.get())
                .m_255245_(BlockRegistry.CRACKED_DIORITE_BRICKS.get())
                .m_255245_(BlockRegistry.POLISHED_ICE_BRICKS.get())
                .m_255245_(BlockRegistry.CRACKED_ICE_BRICKS.get())
                .m_255245_(BlockRegistry.BRAZIER.get());

        // ETHER_ORE and SOURCE_ORE are listed in both tags, because each chain is built
        // separately.
        this.m_206424_(Tags.Blocks.ORES)
                .m_255245_(BlockRegistry.ETHER_ORE.get())
                .m_255245_(BlockRegistry.SOURCE_ORE.get());
    }
}
