package it.callefen.etheria.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * All triggers live in one static map shared by every TriggerHandler instance. Each event handler
 * filters it by subclass, so a trigger only sees the parameter shape its own handler passes.
 */
public class TriggerHandler {
    // Mappa per tenere traccia dei trigger attivati
    private static final Map<String, Trigger> triggers = new HashMap<>();

    /**
     * Registra un nuovo trigger.
     *
     * @param id      l'ID del trigger
     * @param trigger il trigger da registrare
     */
    public static void registerTrigger(String id, Trigger trigger) {
        // A second registration under the same id replaces the first.
        triggers.put(id, trigger);
    }

    // Registra gli eventi di interazione
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_ || event.getHand() != InteractionHand.MAIN_HAND) return;
        Player player = event.getEntity();
        BlockPos pos = event.getPos();

        // Controlla tutti i trigger registrati
        triggers.values().forEach(trigger -> {
            // Block triggers receive (pos, level). The check reads only params[0], but the action
            // gets both.
            if (trigger instanceof BlockRightClickTrigger) {
                trigger.checkAndExecute(player, pos, event.getLevel());
            }
        });
    }

    // Registra gli eventi di pickup di oggetti
    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        Player player = event.getEntity();
        Item item = event.getStack().m_41720_();

        // Controlla i trigger che riguardano il pickup di oggetti
        triggers.values().forEach(trigger -> {
            // Pickup triggers receive the picked-up Item as params[0].
            if (trigger instanceof ItemPickupTrigger) {
                trigger.checkAndExecute(player, item);
            }
        });
    }

    @SubscribeEvent
    public void onTickEvent(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases, so returning on START keeps the
        // checks to once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        // Returns when the level's f_46443_ is set, because DungeonEntryTrigger casts the level it
        // is handed to ServerLevel. The checks below then run only when f_19797_ is a multiple of
        // 100, e.g. 0, 100 or 200, so each player is checked once every 100 ticks.
        if (player.m_9236_().f_46443_) return;

        // Ogni 100 tick, controlla i trigger

        if (event.player.f_19797_ % 100 == 0) {
            // Trigger per controllare la presenza dell'area (dungeon, struttura, ecc.)
            triggers.values().forEach(trigger -> {
                if (trigger instanceof DungeonEntryTrigger) {
                    trigger.checkAndExecute(player, player.m_9236_());
                }
            });

            // Trigger per controllare la presenza di oggetti nell'inventario del giocatore
            Inventory inventory = player.m_150109_();
            // Each slot is checked on its own, skipping stacks where m_41619_ is true. An item
            // held in three slots runs a matching pickup action three times per check, and items
            // already held fire again every 100 ticks.
            for (int i = 0; i < inventory.m_6643_(); i++) {  // Scorre tutti gli slot dell'inventario
                ItemStack stack = inventory.m_8020_(i);  // Ottieni l'ItemStack dall'indice
                if (!stack.m_41619_()) {
                    triggers.values().forEach(trigger -> {
                        if (trigger instanceof ItemPickupTrigger) {
                            trigger.checkAndExecute(player, stack.m_41720_());
                        }
                    });
                }
            }
        }
    }

    // Classe generica per i trigger
    public abstract static class Trigger {
        /**
         * The action receives the same params array that was passed to checkAndExecute.
         */
        protected final BiConsumer<Player, Object[]> action;

        public Trigger(BiConsumer<Player, Object[]> action) {
            this.action = action;
        }

        /**
         * params[0] must have the type the subclass casts to (BlockPos, Item or ServerLevel). Any
         * other type throws ClassCastException.
         */
        public abstract void checkAndExecute(Player player, Object... params);
    }

    // Trigger per il clic destro su un blocco
    public static class BlockRightClickTrigger extends Trigger {
        private final BlockPos targetPos;

        public BlockRightClickTrigger(BlockPos targetPos, BiConsumer<Player, Object[]> action) {
            super(action);
            this.targetPos = targetPos;
        }

        @Override
        public void checkAndExecute(Player player, Object... params) {
            BlockPos pos = (BlockPos) params[0];
            if (pos.equals(targetPos)) {
                // Esegui l'azione
                action.accept(player, params);
            }
        }
    }

    // Trigger per la raccolta di un oggetto
    public static class ItemPickupTrigger extends Trigger {
        /**
         * Exactly one of targetItem and clazz is set, depending on the constructor, and clazz is
         * tested first.
         */
        private Item targetItem; // Item specifico
        private Class<? extends Item> clazz; // Tipo di Item generico

        // Costruttore per una classe di item
        public ItemPickupTrigger(Class<? extends Item> clazz, BiConsumer<Player, Object[]> action) {
            super(action);
            this.clazz = clazz;
        }

        // Costruttore per un item specifico
        public ItemPickupTrigger(Item targetItem, BiConsumer<Player, Object[]> action) {
            super(action);
            this.targetItem = targetItem;
        }

        @Override
        public void checkAndExecute(Player player, Object... params) {
            Item item = (Item) params[0];

            // Controlla se l'oggetto raccolto è della classe o dell'item specificato
            if (clazz != null) {
                // Class mode also matches subclasses, via isInstance.
                if (clazz.isInstance(item)) {
                    action.accept(player, params);
                }
            } else if (item.equals(targetItem)) {
                action.accept(player, params);
            }
        }
    }


    // Trigger per l'ingresso in una struttura del dungeon
    public static class DungeonEntryTrigger extends Trigger {
        private final ResourceLocation dungeonId; // Singolo dungeon
        private ResourceLocation[] dungeonIds; // Il dungeon (o i dungeon) da monitorare

        // Costruttore per gestire il singolo dungeon
        public DungeonEntryTrigger(ResourceLocation dungeonId, BiConsumer<Player, Object[]> action) {
            super(action);
            this.dungeonId = dungeonId;
        }

        // Costruttore per gestire più dungeon
        public DungeonEntryTrigger(ResourceLocation[] dungeonIds, BiConsumer<Player, Object[]> action) {
            super(action);
            this.dungeonIds = dungeonIds;
            // The array must hold at least one id, or this line throws
            // ArrayIndexOutOfBoundsException. dungeonId keeps the first entry, but the check uses
            // the whole array whenever it is non-null.
            this.dungeonId = dungeonIds[0];
        }

        @Override
        public void checkAndExecute(Player player, Object... params) {
            ServerLevel level = (ServerLevel) params[0];

            if (dungeonIds != null) {
                // Gestione multipla di dungeon
                Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);

                for (ResourceLocation dungeonId : dungeonIds) {
                    Optional<Holder.Reference<Structure>> structureHolder = structureRegistry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, dungeonId));
                    // An id absent from the structure registry ends the whole check without
                    // running the action.
                    if (structureHolder.isEmpty()) return;

                    StructureManager structureManager = level.m_215010_();
                    Optional<StructureStart> structureStart = Optional.of(structureManager.m_220494_(player.m_20183_(), structureHolder.get().m_203334_()));

                    StructureStart start = structureStart.get();
                    boolean isInside = false;
                    // An IllegalStateException from the containment test counts as not inside.
                    try {
                        isInside = start.m_73601_().m_71051_(player.m_20183_());
                    } catch (IllegalStateException ignored) {
                    }
                    if (isInside) {
                        action.accept(player, params);
                        // Stops at the first structure the player is in, so the action runs at
                        // most once per check even when listed structures overlap.
                        return; // Se il giocatore è all'interno di un dungeon, interrompiamo il ciclo
                    }
                }
            } else {
                // Gestione del singolo dungeon
                Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
                Optional<Holder.Reference<Structure>> structureHolder = structureRegistry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, dungeonId));

                // Nothing happens when the id is not a registered structure.
                if (structureHolder.isEmpty()) return;

                StructureManager structureManager = level.m_215010_();
                Optional<StructureStart> structureStart = Optional.of(structureManager.m_220494_(player.m_20183_(), structureHolder.get().m_203334_()));

                StructureStart start = structureStart.get();
                boolean isInside = false;
                try {
                    isInside = start.m_73601_().m_71051_(player.m_20183_());
                } catch (IllegalStateException ignored) {
                }
                if (isInside) {
                    action.accept(player, params);
                }
            }
        }
    }

}
