// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.util.ITeleporter (places an entity moving to another level).
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ITeleporter {
    /**
     * Places the entity in the destination. repositionEntity.apply(spawnPortal) makes the copy in
     * the destination level (placed by the host) and returns it. Default: reposition with a portal.
     */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }
}
