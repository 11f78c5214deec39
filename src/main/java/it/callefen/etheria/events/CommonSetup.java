/*
 * Connects the mod to Forge events. On the mod bus it registers entity attributes and data
 * generators. On the game bus it remaps old registry names and adds an anvil recipe that makes
 * tools unbreakable with a SealOfCreation. It also sends animation state to players who start
 * tracking an animated entity, and on login it syncs configs and may give the starting book once
 * per player. The handlers share no state; they act through registries, capabilities and packets.
 */
package it.callefen.etheria.events;

import it.callefen.ethecore.systems.animations.base.IAnimated;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.entities.SourceJellyfish;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.handlers.ConfigCommandHandler;
import it.callefen.etheria.items.SealOfCreation;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

public class CommonSetup {

    /**
     * These handlers run on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModEvents {

        @SubscribeEvent
        public static void onAttributeCreation(EntityAttributeCreationEvent event) {
            // Aerolith's attributes are passed as returned, while the other two go through
            // m_22265_ first.
            event.put(EntityRegistry.AEROLITH.get(), Aerolith.createAttributes());
            event.put(EntityRegistry.SOURCE_JELLYFISH.get(), SourceJellyfish.createAttributes().m_22265_());
            event.put(EntityRegistry.SHATTERED_ECHO.get(), ShatteredEcho.createAttributes().m_22265_());
        }

        @SubscribeEvent
        public static void onGatherData(GatherDataEvent event) {
            DataGenerator generator = event.getGenerator();
            // Item models are produced only for a client data run, and tags only for a server run.
            generator.addProvider(event.includeClient(), new ItemModelGenerator(generator, event.getExistingFileHelper()));
            // The block tag provider is kept because the item tag provider below needs its lookup,
            // so it must be created first.
            BlocksTagsProvider blockTags = generator.addProvider(event.includeServer(), new BlocksTagsProvider(event.getPackOutput(), event.getLookupProvider(), event.getExistingFileHelper()));
            generator.addProvider(event.includeServer(), new ItemTagsProvider(event.getPackOutput(), event.getLookupProvider(), blockTags.m_274426_(), event.getExistingFileHelper()));
        }
    }

    /**
     * These handlers run on the game bus.
     */
    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onMissingItemMappings(MissingMappingsEvent event) {
            // Any missing etheria item whose path starts with "essence_" is remapped to
            // ESSENCE_ETHER. For example, "essence_fire" becomes essence_ether, while
            // "essence_ether" itself is excluded.
            for (MissingMappingsEvent.Mapping<Item> mappings : event.getMappings(Registries.f_256913_, "etheria")) {
                String path = mappings.getKey().m_135815_();

                if (path.startsWith("essence_") && !path.equals("essence_ether")) mappings.remap(ItemRegistry.ESSENCE_ETHER.get());
            }

            // The four names sender, receiver, ether_sender and ether_receiver all map to
            // TRANSLATOR. The same check repeats below for items and block entity types.
            for (MissingMappingsEvent.Mapping<Block> mappings : event.getMappings(ForgeRegistries.Keys.BLOCKS, "etheria")) {
                String path = mappings.getKey().m_135815_();

                if (path.equals("sender") || path.equals("receiver") || path.equals("ether_sender") || path.equals("ether_receiver")) {
                    mappings.remap(BlockRegistry.TRANSLATOR.get());
                }
            }

            for (MissingMappingsEvent.Mapping<Item> mappings : event.getMappings(ForgeRegistries.Keys.ITEMS, "etheria")) {
                String path = mappings.getKey().m_135815_();

                if (path.equals("sender") || path.equals("receiver") || path.equals("ether_sender") || path.equals("ether_receiver")) {
                    // Items are remapped to the TRANSLATOR block's m_5456_ result, not to the
                    // block.
                    mappings.remap(BlockRegistry.TRANSLATOR.get().m_5456_());
                }
            }

            for (MissingMappingsEvent.Mapping<BlockEntityType<?>> mappings : event.getMappings(ForgeRegistries.Keys.BLOCK_ENTITY_TYPES, "etheria")) {
                String path = mappings.getKey().m_135815_();

                if (path.equals("sender") || path.equals("receiver") || path.equals("ether_sender") || path.equals("ether_receiver")) {
                    mappings.remap(TileRegistry.TRANSLATOR.get());
                }
            }
        }

        @SubscribeEvent
        public static void onAnvilUpdate(AnvilUpdateEvent event) {
            ItemStack left = event.getLeft();
            ItemStack right = event.getRight();

            // An empty stack on either side leaves the anvil result untouched.
            if (left.m_41619_() || right.m_41619_()) return;

            if (right.m_41720_() instanceof SealOfCreation) {
                Item leftItem = left.m_41720_();
                // Swords, projectile weapons and tridents are excluded even when they pass
                // m_41763_.
                boolean isWeapon = leftItem instanceof SwordItem || leftItem instanceof ProjectileWeaponItem || leftItem instanceof TridentItem;

                boolean isTool = left.m_41763_() && !isWeapon;

                if (isTool) {
                    if (left.m_41782_()) {
                        CompoundTag existingTag = left.m_41783_();
                        // A stack that is already Unbreakable with element PARADOXICAL gets no
                        // result. A stack with only one of the two, such as Unbreakable with
                        // element FIRE, still qualifies and has its element overwritten.
                        if (existingTag != null && existingTag.m_128471_("Unbreakable") && "PARADOXICAL".equals(existingTag.m_128461_("etheria$element"))) {
                            return;
                        }
                    }

                    ItemStack output = left.m_41777_();
                    CompoundTag outputTag = output.m_41784_();

                    outputTag.m_128379_("Unbreakable", true);
                    outputTag.m_128359_("etheria$element", "PARADOXICAL");

                    event.setOutput(output);

                    // Costs 30 levels and uses one item from the right slot.
                    event.setCost(30);
                    event.setMaterialCost(1);
                }
            }
        }

        @SubscribeEvent
        public static void onTrackingEntity(PlayerEvent.StartTracking event) {
            // Entities that are not IAnimated send nothing. For animated ones, the whole
            // controller state goes out as packet 112.
            if (event.getTarget() instanceof IAnimated animated) {
                AnimationController controller = animated.getController();
                CompoundTag tag = controller.serializeNBT();

                // Send the current animation state to the player that starts tracking
                Networking.sendTrackingEntity(event.getTarget(), new S2CPacket(tag, 112));
            }
        }

        @SubscribeEvent
        public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
            // The joining client gets the server's ritual, skill and trial configs.
            if (event.getEntity() instanceof ServerPlayer sp) ConfigCommandHandler.handeSyncAllConfigs(sp);
            // The config sync above runs for every server player, and everything from here on
            // depends on giveBookOnStart.
            if (EtheriaConfig.COMMON.giveBookOnStart.get()) {
                Player player = event.getEntity();

                if (player instanceof ServerPlayer sp) {
                    // The magemicon advancement is granted on every login while the option is on,
                    // not only the first one.
                    AchievementHandler.grantAdvancement(sp, "magemicon");
                }
                // isFirst is set to true once the book is given, so the book arrives only on the
                // first login with the option on.
                if (!CapabilityRegistry.getCap(player).isFirst()) {
                    CapabilityRegistry.getCap(player).setFirst(true);

                    // The flag change is synced before the item is added.
                    SyncCapabilityManager.sync(player);
                    player.m_36356_(BlockRegistry.MAGEMICON.get().m_7968_());
                }
            }
        }
    }

    /**
     * No handlers are defined here, so this subscriber registers nothing.
     */
    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class GameEvents {}
}
