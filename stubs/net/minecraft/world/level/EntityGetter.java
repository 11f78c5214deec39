// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.EntityGetter (entity queries by box, class, type and player lookups).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** getEntities(except, box, filter): entities (not removed) whose box meets the given box */
    default List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return new ArrayList<>();
    }

    /** getEntities(typeTest, box, filter) */
    default <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        return new ArrayList<>();
    }

    /** players */
    default List<? extends Player> m_6907_() {
        return new ArrayList<>();
    }

    /** getEntitiesOfClass(class, box, filter) */
    default <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        return m_142425_(EntityTypeTest.m_156916_(clazz), box, filter);
    }

    /** getEntitiesOfClass(class, box) */
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) {
        return m_6443_(clazz, box, e -> !e.m_5833_());
    }

    /** getEntities(except, box) */
    default List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    /** getNearestPlayer(x, y, z, maxDistance, filter); maxDistance < 0: no limit */
    default Player m_5788_(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = -1.0;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && (bestSq == -1.0 || d < bestSq)) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** getNearestPlayer(x, y, z, maxDistance, skipCreative): spectators are skipped, creative ones too when asked */
    default Player m_45924_(double x, double y, double z, double maxDistance, boolean skipCreative) {
        return m_5788_(x, y, z, maxDistance, e -> e.m_6084_() && !e.m_5833_() && (!skipCreative || !((Player) e).m_7500_()));
    }

    /** getNearestPlayer(entity, maxDistance) */
    default Player m_45930_(Entity entity, double maxDistance) {
        return m_5788_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), maxDistance, e -> !e.m_5833_());
    }

    /** getPlayerByUUID */
    default Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) {
            if (uuid != null && uuid.equals(p.m_20148_())) return p;
        }
        return null;
    }

    /** The entities a box query sees: those of the list that are not removed and touch the box. */
    static boolean touches(Entity e, AABB box) {
        AABB b = e.m_20191_();
        return b.f_82291_ >= box.f_82288_ && b.f_82288_ <= box.f_82291_
                && b.f_82292_ >= box.f_82289_ && b.f_82289_ <= box.f_82292_
                && b.f_82293_ >= box.f_82290_ && b.f_82290_ <= box.f_82293_;
    }
}
