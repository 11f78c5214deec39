/*
 * Declares the mod's two Forge capabilities, registers their types, attaches them to entities and
 * copies their data when a player is cloned. Players receive ETHERIA and every LivingEntity
 * receives ENTITY, so a player, being a living entity, carries both. The lookup helpers fall back
 * to a new, detached instance when a capability is absent, so anything written to that fallback is
 * not stored on the entity. On clone, the old player's capabilities are revived, each one's NBT is
 * copied into the new player's, and the old ones are invalidated again.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.EtheriaCapability;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CapabilityRegistry {
    /**
     * The anonymous CapabilityToken subclass keeps the generic type, which is how
     * CapabilityManager.get finds the capability by type.
     */
    public static final Capability<EtheriaCapability> ETHERIA = CapabilityManager.get(new CapabilityToken<>() {
    });

    public static final Capability<EntityCapability> ENTITY = CapabilityManager.get(new CapabilityToken<>() {
    });

    /**
     * Returns the LazyOptional itself, so callers can chain ifPresent or listeners; it is empty
     * when the player has no ETHERIA attached.
     */
    public static LazyOptional<EtheriaCapability> getEtheriaCapability(Player player) {
        return player.getCapability(ETHERIA);
    }

    public static Optional<EtheriaCapability> getCapability(Player player) {
        return player.getCapability(ETHERIA).resolve();
    }

    /**
     * For entities that are not LivingEntity, ENTITY is never attached, so each call returns a
     * brand-new EntityCapability.
     */
    public static EntityCapability getEntityCap(Entity player) {
        return player.getCapability(ENTITY).resolve().orElse(new EntityCapability());
    }

    public static EtheriaCapability getCap(Player player) {
        return getCapability(player).orElse(new EtheriaCapability());
    }

    /**
     * RegisterCapabilitiesEvent fires on the mod bus, while the outer class listens on the default
     * Forge bus, so this nested subscriber forwards it.
     */
    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void onCapabilityRegistry(RegisterCapabilitiesEvent event) {
            CapabilityRegistry.onCapabilityRegistry(event);
        }
    }

    public static void onCapabilityRegistry(RegisterCapabilitiesEvent event) {
        event.register(EtheriaCapability.class);
        event.register(EntityCapability.class);
    }

    @SubscribeEvent
    public static void onCapabilityAttach(AttachCapabilitiesEvent<Entity> event) {
        // The two checks are independent rather than else-if, so a Player gets both providers.
        if (event.getObject() instanceof Player) {
            event.addCapability(new ResourceLocation("etheria", "etheria"), new EtheriaCapability.Provider());
        }
        if (event.getObject() instanceof LivingEntity) {
            event.addCapability(new ResourceLocation("etheria", "entity"), new EntityCapability.Provider());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // The old player's capabilities are invalidated at death, and without reviving them both
        // ifPresent calls below would skip and the data would be lost.
        oldPlayer.reviveCaps();

        oldPlayer.getCapability(ETHERIA).ifPresent(oldCap -> {
            EtheriaCapability oldData = (EtheriaCapability) oldCap;
            newPlayer.getCapability(ETHERIA).ifPresent(newCap -> {
                EtheriaCapability newData = (EtheriaCapability) newCap;
                // Copies by round-tripping through NBT, so the new player gets its own state
                // rather than sharing the old object.
                newData.deserializeNBT(oldData.serializeNBT());
            });
        });

        oldPlayer.getCapability(ENTITY).ifPresent(oldCap -> {
            EntityCapability oldData = (EntityCapability) oldCap;
            newPlayer.getCapability(ENTITY).ifPresent(newCap -> {
                EntityCapability newData = (EntityCapability) newCap;
                newData.deserializeNBT(oldData.serializeNBT());
            });
        });

        // Invalidates the old capabilities again after the copy.
        oldPlayer.invalidateCaps();
    }
}
