/*
 * Listens on the Forge event bus for equipment changes and player ticks, narrowing each to the
 * main hand or to the server-side end of a tick.
 */
package it.callefen.etheria.magic.weapon;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WeaponHandler {

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Changes to any slot other than the main hand return at once.
        if (event.getSlot() != EquipmentSlot.MAINHAND) return;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases on both sides, so this keeps one server-side pass per
        // tick.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;

        ItemStack offhand = event.player.m_21206_();
        if (offhand.m_41720_() instanceof WeaponItem weapon) {
        }
    }
}
