// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientLevel (the level as the client sees it: a client-side Level with the server's blocks, whose particles go to the client's particle engine).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A client-side level (f_46443_ true). Its entities are the level's entity list; particles added
 * while it is the shown level (Minecraft.f_91073_) are made by the particle engine's providers.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The blocks the server sends: those of the running server's level of this dimension (its own when there is none). */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Level level = server == null ? null : server.m_129880_(m_46472_());
        return level != null ? level.m_8055_(pos) : super.m_8055_(pos);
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

    /** getStarBrightness: 0 by day, up to 0.5 at midnight (ClientLevelMixin injects at its head). */
    public float m_104811_(float partialTick) {
        return Math.max(0.0F, -(float) Math.cos(m_46490_(partialTick))) * 0.5F;
    }

    /** getSkyColor: a day blue darkening to black at night (ClientLevelMixin injects at its head). */
    public Vec3 m_171660_(Vec3 pos, float partialTick) {
        double light = Math.max(0.0D, Math.min(1.0D, Math.cos(m_46490_(partialTick)) * 2.0D + 0.5D));
        return new Vec3(0.47D * light, 0.65D * light, light);
    }
}
