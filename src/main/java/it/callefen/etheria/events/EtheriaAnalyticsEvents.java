/*
 * Maps gameplay events to analytics keys. Each handler checks the side and the event details, then
 * calls trackOnce for first-time milestones or trackAlways for repeated visits to ETHERA_LANDS.
 * The milestones are mining ether ore, killing an Aerolith, entering that dimension, and going
 * below height 28 inside it.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EtheriaAnalyticsEvents {
    /**
     * Key for the etheria:ethera_lands dimension. It is compared with both the arrival dimension
     * and the player's current one.
     */
    private static final ResourceKey<Level> ETHERA_LANDS = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("etheria", "ethera_lands")
    );

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent e) {
        if (e.getLevel().m_5776_()) return;

        // Breaks not made by a server player are not counted.
        if (!(e.getPlayer() instanceof ServerPlayer sp)) return;

        if (e.getState().m_60713_(BlockRegistry.ETHER_ORE.get())) {
            EtheriaAnalytics.trackOnce(sp, "first_ether_mined",
                    EtheriaCapability::isMetricFirstEtherMined,
                    EtheriaCapability::setMetricFirstEtherMined);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent e) {
        if (e.getEntity().m_9236_().m_5776_()) return;

        if (e.getEntity().m_6095_() != EntityRegistry.AEROLITH.get()) return;
        // Only kills credited to a server player through m_7639_ count.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;

        EtheriaAnalytics.trackOnce(sp, "aerolith_killed",
                EtheriaCapability::isMetricAerolithKilled,
                EtheriaCapability::setMetricAerolithKilled);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!e.getTo().equals(ETHERA_LANDS)) return;

        // Sent on every arrival, while cradle_entered below is sent only on the first.
        EtheriaAnalytics.trackAlways(sp, "ethera_lands_visit");

        EtheriaAnalytics.trackOnce(sp, "cradle_entered",
                EtheriaCapability::isMetricCradleEntered,
                EtheriaCapability::setMetricCradleEntered);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase is used, so each player tick is checked once.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        // Only check every 40 ticks
        if ((sp.f_19797_ % 40) != 0) return;
        // With f_19797_ at 120 the check goes on, and at 121 it returns. The player must also have
        // m_20186_ below 28.0, so standing at exactly 28 does not count.
        if (sp.m_20186_() >= 28.0D) return;
        // Being below 28 in any other dimension sends nothing.
        if (!sp.m_9236_().m_46472_().equals(ETHERA_LANDS)) return;

        EtheriaAnalytics.trackOnce(sp, "abyss_reached",
                EtheriaCapability::isMetricAbyssReached,
                EtheriaCapability::setMetricAbyssReached);
    }
}
