/*
 * Defines the item form of the solar lotus block, placed on water, tagged with the SOURCE element
 * and linked to a book chapter. On the client its name is coloured by element through getName, and
 * it reports a loot table that covers only cryo.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.world.loot.data.LootData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class SolarLotus extends PlaceOnWaterBlockItem implements IEtherItem, IElementItem, ILootData, IMageMiconEntryItem {


    public SolarLotus() {
        // Reads the block from the registry holder when the item is constructed, so the block has
        // to be registered by then; up to 16 per stack.
        super(BlockRegistry.SOLAR_LOTUS.get(), new Item.Properties().m_41487_(16));
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

    @Override
    public LootData getLootData() {
        // All three cryo tiers are listed with chance 0, so the table has entries but none with a
        // positive chance.
        return new LootData()
                .addData("cryo", "basic", 0f)
                .addData("cryo", "enchanted", 0f)
                .addData("cryo", "epic", 0f);
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // The environment check keeps the server off the client-only getName; the server uses the
        // block item's plain name.
        if (FMLEnvironment.dist == Dist.CLIENT) return getName(pStack, 0.0f);
        else return super.m_7626_(pStack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float pPartialTick) {
        String text = Component.m_237115_(pStack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public Chapter getChapter() {
        // The chapter sits under basics, alongside other island entries.
        return MageMiconUtils.getChapter("basics", "hydro_island");
    }
}
