// Stand-in for Minecraft 1.20.1: net.minecraft.world.phys.shapes.CollisionContext (who asks for a shape; carries nothing here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() {
        return Empty.INSTANCE;
    }

    /** The context without an entity. */
    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
