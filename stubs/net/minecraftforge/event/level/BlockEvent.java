// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.level.BlockEvent (block break and place events; the player break path posts BreakEvent, BlockItem posts EntityPlaceEvent).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A player is about to break a block; cancelling keeps the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            // Unlike Forge's BreakEvent, this one carries no experience to drop, so it has no
            // getExpToDrop or setExpToDrop.
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity placed a block; cancelling puts the old block back. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        private final BlockState placedAgainst;
        private final BlockState replaced;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, BlockState replaced, Entity entity) {
            // Forge builds this event from a BlockSnapshot. This overload instead takes
            // placedAgainst from the state read at pos.
            this(level, pos, placed, replaced, entity, level.m_8055_(pos));
        }

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, BlockState replaced, Entity entity, BlockState placedAgainst) {
            super(level, pos, placed);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
            this.replaced = replaced;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
