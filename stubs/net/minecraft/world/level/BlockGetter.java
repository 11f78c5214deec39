// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.BlockGetter (reads block states, fluids and block entities; ray clipping through blocks).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity (null when none) */
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * clip: walks the segment from the context's start to its end through the block grid and
     * stops at the first block whose shape (per the context's Block mode; fluids per its Fluid
     * mode) is not empty. Shapes are taken as their bounding boxes.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        double length = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82480_ * delta.f_82480_ + delta.f_82481_ * delta.f_82481_);
        Direction missFace = ClipContext.nearest(delta);
        if (length < 1.0E-7) {
            return BlockHitResult.m_82426_(to, missFace.m_122424_(), BlockPos.m_274446_(to));
        }
        int steps = (int) Math.ceil(length / 0.05);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(delta.m_82490_(Math.min(1.0, (double) i / steps)));
            BlockPos pos = BlockPos.m_274446_(p);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = m_8055_(pos);
            BlockHitResult hit = null;
            AABB box = ClipContext.boxOf(context.m_45694_(state, this, pos), pos);
            if (box != null) hit = ClipContext.clipBox(box, from, to, pos);
            if (hit == null && context.acceptsFluid(m_6425_(pos))) {
                hit = ClipContext.clipBox(new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                        pos.m_123341_() + 1, pos.m_123342_() + m_6425_(pos).m_76186_() / 9.0, pos.m_123343_() + 1), from, to, pos);
            }
            if (hit != null) return hit;
        }
        return BlockHitResult.m_82426_(to, missFace.m_122424_(), BlockPos.m_274446_(to));
    }
}
