/*
 * On each execute, rolls for a splash whose chance is 45 percent plus the ETHER_SPLASH stat. A hit
 * picks ether or pyro at even odds and bursts particles in that element's color above the altar. A
 * pyro hit also damages each living entity in a box around the altar. The method returns false in
 * every case.
 */
package it.callefen.etheria.magic.rituals.events;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.RitualEvent;
import it.callefen.etheria.magic.rituals.data.RitualStage;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class SplashParticleEvent extends RitualEvent {
    public SplashParticleEvent(List<RitualStage> activationStages, RitualStage endStage, int priority) {
        super(activationStages, endStage, priority);
    }

    @Override
    public boolean execute(RitualManager context) {
        float splashPercentage = (45f + context.getArtifacts().getStatValue(StatType.ETHER_SPLASH));

        // With ETHER_SPLASH at 10 the threshold is 55, so rolls from 0 to 55 out of 100 succeed; a
        // stat of 55 or more makes every roll succeed.
        if (random.nextFloat() * 100 <= splashPercentage) {
            Element element = random.nextBoolean() ? Element.ETHER : Element.PYRO;
            createSplashParticle(context.getLevel(), element, context.getAltarPos());

            if (element == Element.PYRO)
                applyDamageToEntities(context.getLevel(), context.getAltarPos(), 6);
        }

        return false;
    }

    private void createSplashParticle(Level level, Element element, BlockPos altarPos) {
        GlowingParticleData particleData = new GlowingParticleData(ElementsUtils.getColorByElement(element), 0.3f, (60 + level.f_46441_.m_216339_(10, 14)), 0.002f);
        // The burst is centered half a block in on x and z and 0.85 above the altar block's base
        // corner.
        ParticleUtils.createParticle(level, particleData, (double) altarPos.m_123341_() + 0.5, (double) altarPos.m_123342_() + 0.85, (double) altarPos.m_123343_() + 0.5, 100, 0.2, 0.2, 0.2, 0.3f);
    }

    private void applyDamageToEntities(Level level, BlockPos center, int radius) {
        // The box reaches radius blocks each way on all three axes, so radius 6 makes a cube 12
        // blocks wide, not a sphere.
        AABB area = new AABB(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius));
        List<Entity> entitiesInRadius = level.m_45976_(Entity.class, area);

        // Non-living entities in the box are skipped.
        for (Entity entity : entitiesInRadius)
            if (entity instanceof LivingEntity livingEntity) {
                // Each entity gets its own damage roll, so entities hit by the same splash can
                // take different amounts.
                int damage = random.nextInt(4, 12);
                livingEntity.m_6469_(level.m_269111_().m_269425_(), damage);
            }
    }
}
