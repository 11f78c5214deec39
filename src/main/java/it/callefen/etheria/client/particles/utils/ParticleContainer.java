/*
 * Keeps a list of particles, ticks each against the given screen, and drops those flagged removed
 * after their tick.
 */
package it.callefen.etheria.client.particles.utils;

import it.callefen.etheria.client.particles.data.AbstractParticle;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import net.minecraft.client.gui.screens.Screen;

@Data
public class ParticleContainer {
    public final List<AbstractParticle> particles;

    public ParticleContainer() {
        this.particles = new ArrayList<>();
    }

    public void addParticle(AbstractParticle particle) {
        particles.add(particle);
    }

    public void tickParticles(Screen screen) {
        // Removals are gathered and applied after the loop, because removing from the list while
        // the for-each iterates it would throw ConcurrentModificationException. A particle that
        // flags itself during its tick is dropped in the same call.
        List<AbstractParticle> toRemove = new ArrayList<>();
        for(AbstractParticle particle : particles) {
            particle.tick(screen);
            if (particle.isRemoved()) {
                toRemove.add(particle);
            }
        }
        particles.removeAll(toRemove);
    }

    public void clear() {
        this.particles.clear();
    }
}
