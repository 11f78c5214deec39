/*
 * Counts ritual ticks on the shared RitualManager and, once the count passes 222, spawns one ether
 * essence item just above the altar and draws a particle line from the altar to it. The counter is
 * then set to -1, which stops both counting and spawning, so one essence comes out per run unless
 * something else resets the counter.
 */
package it.callefen.etheria.magic.rituals.events;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.RitualEvent;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtheriaParticles;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class EssenceGenerationEvent extends RitualEvent {
    public EssenceGenerationEvent(List<RitualStage> activationStages, RitualStage endStage, int priority) {
        super(activationStages, endStage, priority);
    }

    @Override
    public void tick(RitualManager context) {
        // Counting pauses while the ritual is crashed and stays frozen once the counter is -1.
        if (!context.isCrash() && context.getTickCountEssence() != -1)
            context.setTickCountEssence(context.getTickCountEssence() + 1);

        // A count that starts at 0 crosses 222 on its 223rd uncrashed tick.
        if (context.getTickCountEssence() > 222) {
            Vec3 spawnPos = Vec3.m_82512_(context.getAltarPos()).m_82520_(0, 1.2, 0);

            Element element = context.getElement();

            ItemStack stack = ItemRegistry.ESSENCE_ETHER.get().m_7968_();

            ItemEntity itemEntity = new ItemEntity(context.getLevel(), spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, stack);
            itemEntity.m_20334_(0, 0.4, 0);

            context.getLevel().m_7967_(itemEntity);

            // -1 blocks both the increment above and this branch on every later tick, since -1 is
            // never above 222.
            context.setTickCountEssence(-1);

            EtheriaParticles.send(context.getLevel(), context.getAltarPos().m_252807_(), "drawParticleLine", new GlowingParticleData(context.getEtherColor(), 0.2f, 50, 0.05f), context.getAltarPos().m_252807_(), spawnPos, 60, 1);
        }
    }
}
