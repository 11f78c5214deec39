/*
 * Places structure templates into a server level, a bounded number of blocks per tick, lined up on
 * a chosen anchor block. schedulePlacement gets the template's blocks and the anchor positions,
 * both cached per structure, and queues a PlacementTask. onServerTick works only on the task at
 * the head of the queue until it is finished, so tasks are placed one after another in the order
 * they were scheduled. Block lists are read from the template's NBT form, and each task sorts its
 * own copy so that f_50016_ states come last.
 */
package it.callefen.etheria.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.Data;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class StructureHandler {

    /**
     * Anchor positions per structure and anchor block; an empty list is stored as well, so a
     * template without the anchor is not scanned again.
     */
    private static final Map<ResourceLocation, Map<Block, List<BlockPos>>> CACHE = new HashMap<>();
    /**
     * Template blocks per structure, in template-local positions; when the template cannot be
     * found, an empty list stays cached and later calls for that key keep getting it.
     */
    private static final Map<ResourceLocation, List<StructureTemplate.StructureBlockInfo>> BLOCK_INFO_CACHE = new HashMap<>();

    /**
     * Tasks waiting to be placed; each tick works only on the head.
     */
    private static final Queue<PlacementTask> queue = new ConcurrentLinkedQueue<>();

    /**
     * Returns without queueing anything if the structure has no block matching anchorBlock or no
     * blocks at all.
     */
    public static void schedulePlacement(ServerLevel level, BlockPos pos, ResourceLocation structure, Rotation rotation, Block anchorBlock) {

        Optional<BlockPos> possibleAnchor = getAnchor(level, structure, anchorBlock);
        if (possibleAnchor.isEmpty()) {
            return;
        }

        List<StructureTemplate.StructureBlockInfo> blocks = getBlockInfo(level, structure);
        if (blocks.isEmpty()) {
            return;
        }

        // The anchor's template position goes through the same m_7954_(rotation) the task applies
        // to every block, and is then combined with pos by m_121996_ to give the task origin.
        BlockPos result = pos.m_121996_(possibleAnchor.get().m_7954_(rotation));

        queue.add(new PlacementTask(level, result, rotation, blocks));
    }

    /**
     * Fills both caches ahead of time, so a later schedulePlacement with the same arguments skips
     * the NBT read and the scan.
     */
    public static void preloadStructure(ServerLevel level, ResourceLocation structure, Block anchorBlock) {
        getAnchor(level, structure, anchorBlock);

        getBlockInfo(level, structure);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens only in the END phase, so once per server tick.
        if (event.phase == TickEvent.Phase.END && !queue.isEmpty()) {
            PlacementTask task = queue.peek();

            if (task != null) {
                // At most 4000 blocks are written per tick, and skipped or unchanged entries do
                // not count; for example, 10000 changing blocks take three ticks: 4000, 4000 and
                // 2000.
                task.placeBlocks(4000);

                // The task stays at the head until its index passes the end of its list; the next
                // task starts on a following tick.
                if (task.isFinished()) {
                    queue.poll();
                }
            }
        }
    }

    private static Optional<BlockPos> getAnchor(ServerLevel level, ResourceLocation structure, Block block) {
        // The getBlockInfo call inside the inner computeIfAbsent works on the other map, so
        // filling one cache does not modify CACHE while it is being computed.
        List<BlockPos> poses = CACHE.computeIfAbsent(structure, k -> new HashMap<>())
                .computeIfAbsent(block, key -> findAnchorsInTemplate(level, structure, key));

        if (poses.isEmpty()) {
            return Optional.empty();
        }

        // With several anchors, one is chosen by index from the level's m_213780_() source, so
        // repeated placements may line up on different anchors.
        return Optional.of(poses.size() == 1 ? poses.get(0) :
                poses.get(level.m_213780_().m_188503_(poses.size())));
    }

    private static List<StructureTemplate.StructureBlockInfo> getBlockInfo(ServerLevel level, ResourceLocation structure) {
        return BLOCK_INFO_CACHE.computeIfAbsent(structure, k -> {
            Optional<StructureTemplate> templateOpt = level.m_215082_().m_230407_(k);
            return templateOpt.map(template -> getAllBlocksFromTemplate(template, level)).orElse(Collections.emptyList());
        });
    }

    /**
     * Collects, in template order, the position of each entry whose state passes m_60713_ against
     * the anchor.
     */
    private static List<BlockPos> findAnchorsInTemplate(ServerLevel level, ResourceLocation structure, Block anchor) {
        List<BlockPos> found = new ArrayList<>();

        List<StructureTemplate.StructureBlockInfo> allBlocks = getBlockInfo(level, structure);
        for (StructureTemplate.StructureBlockInfo info : allBlocks) {
            if (info.f_74676_().m_60713_(anchor)) {
                found.add(info.f_74675_());
            }
        }

        return found;
    }

    private static List<StructureTemplate.StructureBlockInfo> getAllBlocksFromTemplate(StructureTemplate template, ServerLevel level) {
        List<StructureTemplate.StructureBlockInfo> allBlocks = new ArrayList<>();

        // The template is written into a fresh tag and read back; 10 and 3 are the NBT type ids
        // for compound and int lists.
        CompoundTag nbt = template.m_74618_(new CompoundTag());
        ListTag paletteNBT = nbt.m_128437_("palette", 10);
        ListTag blocksNBT = nbt.m_128437_("blocks", 10);

        for (int i = 0; i < blocksNBT.size(); ++i) {
            CompoundTag blockData = blocksNBT.m_128728_(i);
            // Each block stores an index into the palette list rather than a state; for example,
            // state 2 reads the third palette entry.
            int stateIndex = blockData.m_128451_("state");
            CompoundTag stateData = paletteNBT.m_128728_(stateIndex);

            BlockState state = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), stateData);


            ListTag posNBT = blockData.m_128437_("pos", 3);
            BlockPos pos = new BlockPos(posNBT.m_128763_(0), posNBT.m_128763_(1), posNBT.m_128763_(2));

            // The nbt compound is kept only when present; null means there is no block entity data
            // to apply.
            CompoundTag blockNbt = blockData.m_128441_("nbt") ? blockData.m_128469_("nbt") : null;

            allBlocks.add(new StructureTemplate.StructureBlockInfo(pos, state, blockNbt));
        }
        return allBlocks;
    }

    @Data
    private static class PlacementTask {
        private final ServerLevel level;
        private final BlockPos origin;
        private final Rotation rotation;
        private final List<StructureTemplate.StructureBlockInfo> blockInfoList;
        private int currentIndex = 0;

        public PlacementTask(ServerLevel level, BlockPos origin, Rotation rotation, List<StructureTemplate.StructureBlockInfo> allBlocks) {
            this.level = level;
            this.origin = origin;
            this.rotation = rotation;
            List<StructureTemplate.StructureBlockInfo> list = new ArrayList<>(allBlocks);
            // Boolean keys sort false before true, so entries whose state is f_50016_ move to the
            // end; List.sort is stable, so the other entries keep template order.
            list.sort(Comparator.comparing(info -> info.f_74676_().m_60713_(Blocks.f_50016_)));
            this.blockInfoList = list;
        }

        public void placeBlocks(int blocksPerTick) {
            int placed = 0;
            // Stops at the budget or at the end of the list; currentIndex keeps the position
            // between calls.
            while (placed < blocksPerTick && !isFinished()) {
                StructureTemplate.StructureBlockInfo info = blockInfoList.get(currentIndex);

                // Both position and state go through the task's rotation, and the position is then
                // offset from origin through m_121955_.
                BlockPos rotated = info.f_74675_().m_7954_(rotation);
                BlockPos targetPos = origin.m_121955_(rotated);
                BlockState newState = info.f_74676_().m_60717_(rotation);

                BlockState targetState = level.m_8055_(targetPos);

                // An f_50016_ state is always written; any other state is written only when it
                // differs from what the level holds, so going over an already placed structure
                // writes little.
                if (newState.m_60713_(Blocks.f_50016_) || targetState != newState) {
                    // Entries of f_50678_ and f_50454_ are passed over without writing anything
                    // and without using the budget.
                    if (newState.m_60713_(Blocks.f_50678_)) {
                        currentIndex++;
                        continue;
                    }

                    if (newState.m_60713_(Blocks.f_50454_)) {
                        currentIndex++;
                        continue;
                    }

                    level.m_7731_(targetPos, newState, 18);
                    // Saved block entity data is loaded, through m_6426_, into whatever block
                    // entity now sits at the target, and m_6596_ is called on it afterwards.
                    if (info.f_74677_() != null) {
                        BlockEntity blockEntity = level.m_7702_(targetPos);
                        if (blockEntity != null) {
                            blockEntity.m_142466_(info.f_74677_().m_6426_());
                            blockEntity.m_6596_();
                        }
                    }
                    // Only blocks actually written count toward the budget.
                    placed++;
                }

                currentIndex++;
            }
        }

        /**
         * True once every entry has been visited, whether written or skipped; an empty list counts
         * as finished from the start.
         */
        public boolean isFinished() {
            return currentIndex >= blockInfoList.size();
        }
    }
}
