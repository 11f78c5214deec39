// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.ClipContext (a ray segment and which blocks/fluids stop it).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stores the entity but never reads it, where Minecraft builds the collision context from it.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return to;
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return from;
    }

    /** getBlockShape: the shape the ray tests for this block */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // Always uses an empty collision context; VISUAL and FALLDAMAGE_RESETTING take the outline
        // shape here, unlike Minecraft, which uses the visual shape and the tag-filtered collision
        // shape.
        return block == Block.COLLIDER ? state.m_60742_(level, pos, CollisionContext.m_82749_()) : state.m_60651_(level, pos, CollisionContext.m_82749_());
    }

    /** Whether this fluid stops the ray. */
    public boolean acceptsFluid(FluidState state) {
        if (state.m_76178_()) return false;
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.m_76170_();
            case ANY -> true;
            case WATER -> state.m_76152_() == Fluids.f_76193_ || state.m_76152_() == Fluids.f_76192_;
        };
    }

    /** The block-space box of a shape at a position, or null when empty. */
    static AABB boxOf(VoxelShape shape, BlockPos pos) {
        if (shape == null || shape.m_83281_()) return null;
        AABB b = shape.m_83215_();
        return new AABB(b.f_82288_ + pos.m_123341_(), b.f_82289_ + pos.m_123342_(), b.f_82290_ + pos.m_123343_(),
                b.f_82291_ + pos.m_123341_(), b.f_82292_ + pos.m_123342_(), b.f_82293_ + pos.m_123343_());
    }

    /** The axis direction closest to a vector. */
    static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) return v.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        return v.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Slab test of segment from..to against a box; the entry point and face, or null. */
    static BlockHitResult clipBox(AABB box, Vec3 from, Vec3 to, BlockPos pos) {
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double tMin = 0.0, tMax = 1.0;
        int axis = -1;
        boolean negative = false;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i];
            double t2 = (max[i] - o[i]) / d[i];
            boolean neg = t1 <= t2;
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tMin) {
                tMin = near;
                axis = i;
                negative = neg;
            }
            tMax = Math.min(tMax, far);
            if (tMin > tMax) return null;
        }
        Vec3 hit = new Vec3(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin);
        Direction face;
        if (axis < 0) {
            face = nearest(new Vec3(-d[0], -d[1], -d[2]));
            return new BlockHitResult(hit, face, pos, true);
        }
        face = switch (axis) {
            case 0 -> negative ? Direction.WEST : Direction.EAST;
            case 1 -> negative ? Direction.DOWN : Direction.UP;
            default -> negative ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(hit, face, pos, false);
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
