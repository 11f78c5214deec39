/*
 * On each server-side login, resets every purchased skill that is not an echo skill and refunds
 * its spent points, then moves the whole Etheria skill-point balance into the Esotera capability.
 * Each capability is synced after it changes. A static helper looks up an attribute instance on an
 * entity and takes away a modifier whose UUID comes from a name string.
 */
package it.callefen.etheria.leveling;

import it.callefen.esotera.capability.EsoteraCapability;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.leveling.data.SkillData;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria")
public class SkillsHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            EtheriaCapability cap = CapabilityRegistry.getCap(player);
            int refunded = 0;
            boolean changed = false;

            for(SkillData data : cap.getSkills()) {
                if(data == null) continue;
                if(data.isPurchased()) {
                    // A purchased skill with no info is still reset but refunds nothing. Echo
                    // skills stay purchased and active.
                    SkillInfo info = SkillsUtils.getInfoSkillById(data.getId());
                    if(info != null && info.isEcho()) continue;
                    if(info != null) refunded += SkillsUtils.getSpentPoints(info, data.getLvl());
                    data.setPurchased(false);
                    data.setActive(false);
                    data.setLvl(0);
                    changed = true;
                }
            }

            // Example: refunds of 3 and 5 on a balance of 2 give 10 here, and all 10 are moved to
            // Esotera below, leaving 0.
            if(refunded > 0) {
                cap.setSkillPoints(cap.getSkillPoints() + refunded);
            }

            if(changed)
                SyncCapabilityManager.sync(player);

            // Points held before login are moved too, not only this login's refunds. Esotera is
            // synced before the Etheria balance is zeroed and synced.
            int points = cap.getSkillPoints();
            if(points > 0) {
                EsoteraCapability cap2 = it.callefen.esotera.registry.CapabilityRegistry.getCap(player);
                cap2.setSkillPoints(cap2.getSkillPoints() + points);
                it.callefen.esotera.capability.SyncCapabilityManager.sync(player);
                cap.setSkillPoints(0);
                SyncCapabilityManager.sync(player);
            }
        }
    }

    public static void removeAttribute(LivingEntity entity, String name, Attribute attribute, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.m_21051_(attribute);

        if(instance != null) {
            // nameUUIDFromBytes is deterministic, so a given name always maps to the same UUID,
            // and the modifier can be rebuilt from the name alone.
            UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
            AttributeModifier modifier = new AttributeModifier(uuid, name, instance.m_22135_(), operation);
            // Returns without removing when the instance's check on this modifier is false. A null
            // instance above also leaves the entity unchanged.
            if(!instance.m_22109_(modifier)) return;
            instance.m_22130_(modifier);
        }
    }
}
