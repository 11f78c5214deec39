// Stand-in for the ethecore core library: it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData.
package it.callefen.ethecore.systems.particles.data;

public class GlowSmokeParticleData {
}
