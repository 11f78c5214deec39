// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.projectile.ProjectileUtil (ray and sweep tests against entity boxes and the floor).
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity (within maxDistSq of start) whose box the segment start-end crosses. */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        Entity hit = null;
        Vec3 hitPos = null;
        // Lacks the game's rule that passes over an entity sharing the shooter's vehicle unless
        // nothing else is hit.
        for (Entity e : shooter.m_9236_().m_45933_(shooter, box)) {
            if (!filter.test(e)) continue;
            AABB bb = e.m_20191_().m_82400_(e.m_6143_());
            Vec3 at = clip(bb, start, end);
            if (contains(bb, start)) at = start;
            if (at != null) {
                double d = start.m_82557_(at);
                if (d < best || best == 0.0D) {
                    best = d;
                    hit = e;
                    hitPos = at;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }

    /** First entity box (inflated by margin) the segment crosses, nearest first. */
    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.m_45933_(projectile, box)) {
            if (!filter.test(e)) continue;
            AABB bb = e.m_20191_().m_82400_(0.3D);
            Vec3 at = contains(bb, start) ? start : clip(bb, start, end);
            if (at != null) {
                double d = start.m_82557_(at);
                if (d < best) {
                    best = d;
                    hit = e;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }

    /**
     * What a projectile moving by its motion this tick hits: an entity box on the way, else a
     * non-air, non-fluid block at a point of the path, else a miss at the end point.
     */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 start = projectile.m_20182_();
        Vec3 end = start.m_82549_(motion);
        // Blocks are found by sampling four points per block of path and count as full cubes; the
        // game ray-casts collision shapes, so slabs and fences differ, and thin corners can be
        // skipped here.
        BlockHitResult blockHit = firstBlock(level, start, end);
        if (blockHit != null) end = blockHit.m_82450_();
        AABB sweep = projectile.m_20191_().m_82369_(motion).m_82400_(1.0D);
        EntityHitResult entityHit = m_37304_(level, projectile, start, end, sweep, filter);
        if (entityHit != null) return entityHit;
        if (blockHit != null) return blockHit;
        // A miss faces UP here; the game uses the direction nearest the motion.
        return BlockHitResult.m_82426_(end, Direction.UP, BlockPos.m_274446_(end));
    }

    @Nullable
    private static BlockHitResult firstBlock(Level level, Vec3 start, Vec3 end) {
        double len = start.m_82554_(end);
        int steps = Math.max(1, (int) Math.ceil(len * 4));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = start.m_82549_(end.m_82546_(start).m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(p);
            BlockState state = level.m_8055_(pos);
            // A block holding any fluid is passed through here, waterlogged ones included; the
            // game ignores only the fluid and still hits the block.
            if (state != null && !state.m_60795_() && state.m_60819_().m_76178_()) {
                Vec3 prev = start.m_82549_(end.m_82546_(start).m_82490_((double) (i - 1) / steps));
                return new BlockHitResult(p, faceFrom(prev, pos), pos, false);
            }
        }
        return null;
    }

    private static Direction faceFrom(Vec3 from, BlockPos pos) {
        double dx = from.f_82479_ - (pos.m_123341_() + 0.5), dy = from.f_82480_ - (pos.m_123342_() + 0.5), dz = from.f_82481_ - (pos.m_123343_() + 0.5);
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    static boolean contains(AABB b, Vec3 p) {
        return p.f_82479_ >= b.f_82288_ && p.f_82479_ <= b.f_82291_ && p.f_82480_ >= b.f_82289_ && p.f_82480_ <= b.f_82292_
                && p.f_82481_ >= b.f_82290_ && p.f_82481_ <= b.f_82293_;
    }

    /** Where the segment from-to first enters the box, or null. */
    @Nullable
    static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double tMin = 0.0, tMax = 1.0;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_};
        double[] hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
            } else {
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return null;
            }
        }
        return new Vec3(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin);
    }
}
