// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientLevel (the level as the client sees it: a client-side Level whose particles go to the client's particle engine).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * A client-side level (f_46443_ true). Its entities are the level's entity list; particles added
 * while it is the shown level (Minecraft.f_91073_) are made by the particle engine's providers.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The entities to draw: every entity of the level. */
    public Iterable<Entity> m_104735_() {
        return this.getEntityList();
    }

    /** Adds an entity sent by the server under its network id. */
    public void m_104627_(int id, Entity entity) {
        entity.m_20234_(id);
        this.addEntityToList(entity);
    }

    private void particle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == this) mc.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particle(particle, x, y, z, dx, dy, dz);
    }

    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        particle(particle, x, y, z, dx, dy, dz);
    }
}
