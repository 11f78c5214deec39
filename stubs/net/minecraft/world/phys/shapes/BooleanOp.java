// Stand-in for Minecraft 1.20.1: net.minecraft.world.phys.shapes.BooleanOp (how two shapes combine; only OR is used).
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    /** OR */
    BooleanOp f_82695_ = (a, b) -> a || b;

    boolean m_82701_(boolean a, boolean b);
}
