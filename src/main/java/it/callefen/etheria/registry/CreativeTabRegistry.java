/*
 * Builds the mod's own creative tab through a DeferredRegister and adds a few blocks to one
 * existing tab. init must run to register TABS and the listener on the mod bus. The tab's contents
 * come from the lambda. It adds block items except a fixed exclusion list. It then adds registry
 * items, skipping RuneItems, taking IEtherTabEntry items from their own etherTab(), and expanding
 * spell scrolls into one stack per registered spell.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.magic.spells.SpellsRegistry;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class CreativeTabRegistry {

    /**
     * Entries are only held here until init registers TABS on the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "etheria");

    public static final RegistryObject<CreativeModeTab> ETHERIA_TAB =
        TABS.register("etheria_items", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("tab.etheria"))
            .m_257737_(() -> new ItemStack(BlockRegistry.MAGEMICON.get()))
            .m_257501_((parameters, output) -> {
                // Every block item is passed to output unless it is the same Item object as one of
                // the ten excluded blocks' items.
                BlockRegistry.ITEMS.getEntries().forEach(item -> {
                    Item currentItem = item.get();
                    if (
                        currentItem != BlockRegistry.BOSS_BLOCK.get().m_5456_() &&
                            currentItem != BlockRegistry.EFFECTS.get().m_5456_() &&
                            currentItem != BlockRegistry.ENIGMA_SEAL.get().m_5456_() &&
                            currentItem != BlockRegistry.SOURCE_GRASS.get().m_5456_() &&
                            currentItem != BlockRegistry.BEAM_EMITTER.get().m_5456_() &&
                            currentItem != BlockRegistry.BEAM_REFRACTOR.get().m_5456_() &&
                            currentItem != BlockRegistry.RUNIC_PEDESTAL.get().m_5456_() &&
                            currentItem != BlockRegistry.BRAZIER.get().m_5456_() &&
                            currentItem != BlockRegistry.TRIAL.get().m_5456_() &&
                            currentItem != BlockRegistry.ENIGMA_BLACKSTONE.get().m_5456_()
                    )
                        output.m_246326_(currentItem);
                });

                ItemRegistry.ITEMS.getEntries().forEach(item -> {
                    Item currentItem = item.get();

                    // The RuneItem check comes first, so a rune that also implements
                    // IEtherTabEntry is still skipped.
                    if (currentItem instanceof RuneItem) return;
                    if (currentItem instanceof IEtherTabEntry specialItem) {
                        output.m_246601_(specialItem.etherTab());
                    }
                    else {
                        if (currentItem instanceof SpellScrollItem) {
                            // The spells list is rebuilt on every run of this lambda. With three
                            // spells, three scroll stacks are produced.
                            Map<String, SpellData> spells = SpellsRegistry.createSpellsList().getSpells().getSpells();
                            spells.forEach((spellId, spellData) -> {
                                // A fresh stack per spell keeps each stack's tag separate, so no
                                // two scrolls share a spell_id.
                                ItemStack stack = new ItemStack(currentItem);
                                CompoundTag nbt = stack.m_41784_();
                                // Both tags are derived from spellData.getId(), not from the map
                                // key spellId.
                                nbt.m_128359_("spell_id", spellData.getId());
                                nbt.m_128359_("etheria$element", SpellsUtils.getSpellElement(spellData.getId()));
                                output.m_246342_(stack);
                            });
                        }
                        else
                            output.m_246326_(currentItem);
                    }
                });
            }).m_257652_());


    /**
     * Registers TABS on the mod bus and adds fillCreativeTab as a listener. Neither the tab nor
     * the extra entries exist until this has run.
     */
    public static void init() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        TABS.register(modEventBus);
        modEventBus.addListener(CreativeTabRegistry::fillCreativeTab);
    }

    public static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only this one tab key matches, and all other tabs pass through untouched. BRAZIER is
        // excluded from the mod's own tab above, so it shows only here.
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.m_246326_(BlockRegistry.SANDSTONE_BRICKS.get());
            event.m_246326_(BlockRegistry.CRACKED_SANDSTONE_BRICKS.get());
            event.m_246326_(BlockRegistry.POLISHED_ICE_BRICKS.get());
            event.m_246326_(BlockRegistry.CRACKED_ICE_BRICKS.get());
            event.m_246326_(BlockRegistry.POLISHED_DIORITE_BRICKS.get());
            event.m_246326_(BlockRegistry.CRACKED_DIORITE_BRICKS.get());
            event.m_246326_(BlockRegistry.BRAZIER.get());
        }
    }
}
