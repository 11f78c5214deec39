// Stand-in for the ethecore core library: it.callefen.ethecore.systems.particles.data.GlowingParticleData.
package it.callefen.ethecore.systems.particles.data;

public class GlowingParticleData {
}
