/*
 * Spreads a block replacement outward from a start position over several server ticks. Callers
 * queue a spread with start, which stores a FreezeQueue in a static map under a probed hash of the
 * start position. onLevelTick calls tick at the end of each server tick, and each run of tick
 * takes up to 40 positions from every queue, replaces the ones that pass its tests and queues
 * their unvisited neighbors. A queue is dropped once its deque is empty, and the map and tick
 * counter are static, so spreads in every level share them.
 */
package it.callefen.etheria.handlers;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import lombok.Data;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber
public class IceFreezeHandler {
    /**
     * Only feeds getRandomIceBlock; tick builds its own Random for particle sizes.
     */
    private static final Random RANDOM = new Random();

    /**
     * Active spreads; because of the key probing in start, one start position maps to at most one
     * live queue.
     */
    private static final Map<Integer, FreezeQueue> freezeQueues = new HashMap<>();

    /**
     * Shorthand with no replacement state or color, so tick will place random ice and use the CRYO
     * element color.
     */
    public static void start(Level level, BlockPos startPos, Predicate<BlockState> statePredicate, int distance) {
        if (level.f_46443_) return;

        start(level, startPos, statePredicate, distance, null, null);
    }

    /**
     * Queues one spread from startPos. A start is ignored while a queue from the same startPos
     * is still draining.
     */
    public static void start(Level level, BlockPos startPos, Predicate<BlockState> statePredicate, int distance, @Nullable BlockState state, @Nullable Color color) {
        if (level.f_46443_) return;

        // Linear probing: if key 100 already holds a queue for a different position, 101 is tried,
        // and so on, until the key is free or holds a queue for this same position.
        int queueId = startPos.hashCode();
        while (freezeQueues.containsKey(queueId) && !freezeQueues.get(queueId).getStartBlockPos().equals(startPos)) {
            queueId++;
        }

        // When probing stopped on a queue for this same position, the new predicate, distance,
        // state and color are dropped rather than merged.
        if (!freezeQueues.containsKey(queueId)) {
            FreezeQueue freezeQueue = new FreezeQueue(startPos, distance, statePredicate);

            // The start is marked visited as it is queued, so neighbor expansion never pushes it
            // again.
            freezeQueue.queue.add(startPos);
            freezeQueue.visited.add(startPos);
            freezeQueue.setState(state);
            freezeQueue.setColor(color);
            // Stored on the queue because tick edits the level the spread began in, not the one
            // onLevelTick passes.
            freezeQueue.setLevel(level);

            freezeQueues.put(queueId, freezeQueue);
        }
    }

    public static void tick(Level level) {
        if (level.f_46443_) return;
        if (freezeQueues.isEmpty()) return;

        // Lets the body run on one call in five: calls that find the counter at 0 to 3 return, and
        // the fifth finds 4, resets it and proceeds. The counter only advances while some queue
        // exists.
        if (tickCounter++ < 4) return;
        tickCounter = 0;

        // Iterates a copy because finished queues are removed from freezeQueues inside this loop.
        Map<Integer, FreezeQueue> currentQueues = new HashMap<>(freezeQueues);

        Random random = new Random();
        for (var entry : currentQueues.entrySet()) {
            var freezeQueue = entry.getValue();
            level = freezeQueue.getLevel();

            // Caps work per queue per run; a larger spread simply takes more runs, and the
            // remainder waits in the deque.
            int blocksPerTick = 40;
            for (int i = 0; i < blocksPerTick && !freezeQueue.getQueue().isEmpty(); ++i) {
                var currentPos = freezeQueue.getQueue().poll();
                if (currentPos == null) continue;

                BlockState currentState = level.m_8055_(currentPos);
                if (currentState.m_60795_()) {
                    // When the level reports m_60795_ for the position, the state is read again
                    // from the chunk at that position's section coordinates.
                    LevelChunk levelchunk = level.m_6325_(SectionPos.m_123171_(currentPos.m_123341_()), SectionPos.m_123171_(currentPos.m_123343_()));
                    currentState = levelchunk.m_8055_(currentPos);
                }
                // The start position is judged by the state at its m_7495_ neighbor instead of its
                // own.
                if (currentPos.equals(freezeQueue.getStartBlockPos())) {
                    currentState = level.m_8055_(currentPos.m_7495_());
                }

                // Each flag holds the negation of its test, and all five must be true: the
                // predicate rejects the state, it is not already frozen, it does not satisfy
                // m_60795_, its block is not Blocks.f_50454_, and it is not a snow layer, carpet
                // or tall grass.
                boolean blockTest = !freezeQueue.getBlockPredicate().test(currentState);
                boolean isFrozen = !isFrozen(currentState, freezeQueue.getState());
                boolean isAir = !currentState.m_60795_();
                boolean isVoid = currentState.m_60734_() != Blocks.f_50454_;
                boolean isSolid = !isSolidBlock(currentState);
                if (
                        blockTest &&
                        isFrozen &&
                        isAir &&
                        isVoid &&
                        isSolid
                ) {
                    // Use a random ice block unless a replacement state was supplied
                    var newState = getRandomIceBlock();
                    if (freezeQueue.getState() != null) {
                        newState = freezeQueue.getState();
                    }

                    // The block is written first, then m_7260_ receives both the old and the new
                    // state for this position.
                    level.m_7731_(currentPos, newState, 3);
                    level.m_7260_(currentPos, currentState, newState, 3);

                    // A supplied color overrides the CRYO element color; particle scale is 0.2
                    // plus up to 0.1 at random.
                    var color = ElementsUtils.getColorByElement(Element.CRYO);
                    if (freezeQueue.getColor() != null) {
                        color = freezeQueue.getColor();
                    }
                    // The box is flat, from y+1 to y+1, so the 10 particles are spread over the
                    // block's top face.
                    ParticleUtils.createAABB(
                            level,
                            new GlowingParticleData(
                                    color,
                                    0.2f + (random.nextFloat() * 0.1f),
                                    60,
                                    1f
                            ),
                            new AABB(
                                    currentPos.m_123341_(),
                                    currentPos.m_123342_() + 1,
                                    currentPos.m_123343_(),
                                    currentPos.m_123341_() + 1,
                                    currentPos.m_123342_() + 1,
                                    currentPos.m_123343_() + 1
                            ),
                            10,
                            0.005f
                    );

                    // Neighbors are expanded only from a position that was actually replaced, so
                    // the spread stops at blocks that fail the tests.
                    var neighbors = getDirectNeighbors(currentPos);
                    for (var neighbor : neighbors) {
                        // A neighbor is skipped when already visited or when its m_123333_
                        // distance from the start exceeds maxDistance; with maxDistance 5, a
                        // neighbor at distance 6 is never queued.
                        if (
                                freezeQueue.getBlockPredicate().test(currentState) ||
                                freezeQueue.getVisited().contains(neighbor) ||
                                freezeQueue.getStartBlockPos().m_123333_(neighbor) > freezeQueue.getMaxDistance()
                        ) continue;

                        var neighborState = level.m_8055_(neighbor);
                        // A neighbor satisfying m_60795_ is not queued itself; instead the first
                        // of its own neighbors that does not satisfy m_60795_ and is not frozen
                        // gets queued, letting the spread jump past it. Which one comes first
                        // follows Set.of iteration order.
                        if (neighborState.m_60795_()) {
                            for (var airNeighbor : getDirectNeighbors(neighbor)) {
                                var airNeighborState = level.m_8055_(airNeighbor);
                                if (
                                        !airNeighborState.m_60795_() &&
                                        !isFrozen(airNeighborState, freezeQueue.getState())
                                ) {
                                    freezeQueue.getQueue().add(airNeighbor);
                                    freezeQueue.getVisited().add(airNeighbor);
                                    break;
                                }
                            }

                            continue;
                        }

                        // Already frozen neighbors are neither queued nor marked visited.
                        if (isFrozen(neighborState, freezeQueue.getState())) continue;

                        freezeQueue.getQueue().add(neighbor);
                        freezeQueue.getVisited().add(neighbor);
                    }
                }
            }

            // A queue is removed only after a run leaves it empty, which also frees its key for
            // the next start at that position.
            if (freezeQueue.getQueue().isEmpty()) {
                freezeQueues.remove(entry.getKey());
            }
        }
    }

    /**
     * Shared by all queues, so the one-in-five cadence is global rather than per spread.
     */
    private static int tickCounter = 0;

    /**
     * Returns true only for snow layers, carpets and tall grass, which tick then refuses to
     * replace.
     */
    private static boolean isSolidBlock(BlockState state) {
        if (state.m_60734_() instanceof SnowLayerBlock) return true;
        if (state.m_60734_() instanceof CarpetBlock) return true;
        if (state.m_60734_() instanceof TallGrassBlock) return true;

        return false;
    }

    /**
     * Six positions from the BlockPos step methods, returned as a Set, so callers get no fixed
     * order.
     */
    private static Iterable<BlockPos> getDirectNeighbors(BlockPos pos) {
        return Set.of(
                pos.m_122012_(),
                pos.m_122019_(),
                pos.m_122029_(),
                pos.m_122024_(),
                pos.m_7494_(),
                pos.m_7495_()
        );
    }

    private static BlockState getRandomIceBlock() {
        Block selectedBlock;

        // Only case 0 of three picks Blocks.f_50354_, so it comes one time in three and
        // Blocks.f_50568_ two times in three.
        switch (RANDOM.nextInt(3)) {
            default -> selectedBlock = Blocks.f_50568_;
            case 0 -> selectedBlock = Blocks.f_50354_;
        }

        return selectedBlock.m_49966_();
    }

    /**
     * Frozen means equal to the queue's replacement state when one was given, otherwise either
     * block getRandomIceBlock can place; this keeps a spread from treating its own output as new
     * work.
     */
    private static boolean isFrozen(BlockState state, BlockState blockState) {
        if (blockState != null) {
            return state.equals(blockState);
        }

        return state.m_60713_(Blocks.f_50354_) || state.m_60713_(Blocks.f_50568_);
    }

    @Data
    private static class FreezeQueue {
        /**
         * Pending positions; add appends and poll takes the head, so the spread advances breadth
         * first from the start.
         */
        public final Deque<BlockPos> queue = new ArrayDeque<>();
        /**
         * Every position ever queued, the start included; checked before a normal neighbor is
         * queued.
         */
        public final Set<BlockPos> visited = new HashSet<>();

        public int tickDelay = 0;

        private BlockPos startBlockPos;
        private int maxDistance;
        private Predicate<BlockState> blockPredicate;

        /**
         * Left null, tick falls back to random ice and the CRYO color.
         */
        private BlockState state = null;
        private Color color = null;
        private Level level = null;

        public FreezeQueue(BlockPos blockPos, int distance, Predicate<BlockState> predicate) {
            this.startBlockPos = blockPos;
            this.maxDistance = distance;
            this.blockPredicate = predicate;
        }

        public FreezeQueue(BlockPos blockPos, int distance, Predicate<BlockState> predicate, BlockState state, Color color) {
            this.startBlockPos = blockPos;
            this.maxDistance = distance;
            this.blockPredicate = predicate;
            this.state = state;
            this.color = color;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in END phase only. Each queue is drained against the level
        // its start was given.
        if (event.phase != TickEvent.Phase.END) return;

        // When the server returns null for this level, no queue advances on this tick.
        Level level = event.getServer().m_129880_(Level.f_46428_);

        if (level != null) {
            IceFreezeHandler.tick(level);
        }
    }
}
