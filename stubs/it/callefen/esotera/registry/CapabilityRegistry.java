// Replacement for the esotera skills mod: it.callefen.esotera.registry.CapabilityRegistry (the player capability: attached through AttachCapabilitiesEvent, read with getCap).
package it.callefen.esotera.registry;

import it.callefen.esotera.capability.EsoteraCapability;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The esotera mod's own subscriber (Forge bus). {@link #register()} puts it on
 * MinecraftForge.EVENT_BUS once; whoever boots the host (loader or test) calls it before players
 * are created, as Forge would for the esotera mod's event subscribers.
 */
@Mod.EventBusSubscriber(modid = "esotera")
public class CapabilityRegistry {

    public static final Capability<EsoteraCapability> ESOTERA = CapabilityManager.get(new CapabilityToken<>() {
    });

    public static final ResourceLocation ID = new ResourceLocation("esotera", "esotera");

    /**
     * Data of players that were created before the capability was attached to them (the
     * subscriber was not registered yet): kept here by UUID, so getCap still returns the same
     * data on every call and after respawn.
     */
    private static final Map<UUID, EsoteraCapability> DETACHED = new ConcurrentHashMap<>();

    private static boolean registered;

    /** Puts this subscriber on the Forge event bus; later calls do nothing. */
    public static synchronized void register() {
        if (!registered) {
            registered = true;
            MinecraftForge.EVENT_BUS.register(CapabilityRegistry.class);
        }
    }

    public static Optional<EsoteraCapability> getCapability(Player player) {
        return player.getCapability(ESOTERA).resolve();
    }

    /** The player's esotera data: the attached capability, or the player's detached data. */
    public static EsoteraCapability getCap(Player player) {
        Optional<EsoteraCapability> attached = getCapability(player);
        if (attached.isPresent()) {
            return attached.get();
        }
        return DETACHED.computeIfAbsent(player.m_20148_(), id -> new EsoteraCapability());
    }

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(EsoteraCapability.class);
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(ID, new EsoteraCapability.Provider());
        }
    }

    /** Copies the data to the new player entity after death or return from the End. */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player player = event.getEntity();
        original.reviveCaps();
        getCapability(original).ifPresent(oldCap ->
                getCapability(player).ifPresent(newCap -> newCap.deserializeNBT(oldCap.serializeNBT())));
        original.invalidateCaps();
    }
}
