// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.Explosion (blocks within reach of the blast and entities within twice the radius; posts ExplosionEvent.Detonate).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Picks blocks by a fixed sphere-and-resistance test and hurts entities by distance alone, with no
 * random rays, line-of-sight exposure, fire, particles or sounds, unlike Minecraft's Explosion.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /**
     * explode: collects the blocks whose resistance the blast overcomes at their distance, posts
     * ExplosionEvent.Detonate with the entities within twice the radius, then damages and pushes
     * those entities (less with distance).
     */
    public void m_46061_() {
        toBlow.clear();
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    double dist = Math.sqrt((pos.m_123341_() + 0.5 - x) * (pos.m_123341_() + 0.5 - x)
                            + (pos.m_123342_() + 0.5 - y) * (pos.m_123342_() + 0.5 - y)
                            + (pos.m_123343_() + 0.5 - z) * (pos.m_123343_() + 0.5 - z));
                    if (dist > radius) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    float resistance = state.m_60734_().m_7325_();
                    float strength = radius * 1.15F - (float) dist * 0.9F - (resistance + 0.3F) * 0.3F;
                    if (strength > 0.0F) toBlow.add(pos);
                }
            }
        }
        double reach = radius * 2.0;
        List<Entity> entities = level.m_45933_(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (Entity entity : entities) {
            double dist = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (dist > 1.0) continue;
            double ex = entity.m_20185_() - x;
            double ey = entity.m_20188_() - y;
            double ez = entity.m_20189_() - z;
            double len = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (len == 0.0) continue;
            double impact = 1.0 - dist;
            // Damage is neither scaled by how much of the entity is exposed nor truncated to a
            // whole number, and knockback ignores protection, unlike Minecraft.
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            DamageSource src = damageSource != null ? damageSource : level.m_269111_().m_269093_(this);
            entity.m_6469_(src, damage);
            entity.m_20256_(entity.m_20184_().m_82520_(ex / len * impact, ey / len * impact, ez / len * impact));
        }
    }

    /** finalizeExplosion: breaks the collected blocks (with drops) unless blocks are kept */
    public void m_46075_(boolean spawnParticles) {
        // Returns at once on the client and ignores spawnParticles and decay, where Minecraft
        // plays effects there and lets DESTROY_WITH_DECAY thin the drops.
        if (blockInteraction == BlockInteraction.KEEP || level.f_46443_) return;
        for (BlockPos pos : new ArrayList<>(toBlow)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            BlockEntity be = state.m_155947_() ? level.m_7702_(pos) : null;
            Block.m_49881_(state, level, pos, be, source, ItemStack.f_41583_);
            level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            state.m_60734_().m_6786_(level, pos, state);
        }
    }

    /** getToBlow: the positions the blast breaks (ExplosionEvent.Detonate may edit this list) */
    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    /** getDirectSourceEntity */
    public Entity m_253049_() {
        return source;
    }

    /** getIndirectSourceEntity */
    public LivingEntity m_252906_() {
        return source instanceof LivingEntity living ? living : null;
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
