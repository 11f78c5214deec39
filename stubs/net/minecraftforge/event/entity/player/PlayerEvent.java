// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.entity.player.PlayerEvent (player events: login, logout, respawn, clone, dimension change, tracking, item pickup).
package net.minecraftforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * This stub has no getter for this, unlike Forge's isEndConquered.
         */
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }
    }

    /** The new player object made on respawn or return from the End, with the old one. */
    public static class Clone extends PlayerEvent {
        private final Player original;
        /**
         * This stub has no getter for this, unlike Forge's isWasDeath.
         */
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() { return original; }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * This stub has no getter for this, unlike Forge's getFrom.
         */
        private final ResourceKey<Level> fromDim;
        private final ResourceKey<Level> toDim;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
            super(player);
            this.fromDim = fromDim;
            this.toDim = toDim;
        }

        public ResourceKey<Level> getTo() { return toDim; }
    }

    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    public static class StopTracking extends PlayerEvent {
        /**
         * This stub has no getter for this, unlike Forge's getTarget.
         */
        private final Entity target;

        public StopTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }
    }

    /** Posted after a player picked up (part of) an item entity. */
    public static class ItemPickupEvent extends PlayerEvent {
        private final ItemStack stack;
        /**
         * This stub has no getter for this, unlike Forge's getOriginalEntity.
         */
        private final ItemEntity originalEntity;

        public ItemPickupEvent(Player player, ItemEntity entPickedUp, ItemStack stack) {
            super(player);
            this.originalEntity = entPickedUp;
            this.stack = stack;
        }

        public ItemStack getStack() { return stack; }
    }
}
