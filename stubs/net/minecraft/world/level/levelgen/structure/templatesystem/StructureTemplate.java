// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (a saved block/entity layout placed into a level).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

/**
 * Holds one palette of blocks (template-relative positions) and entities, read from and written to
 * the structure NBT layout: "size" [x,y,z], "palette" [{Name, Properties}], "blocks" [{state, pos,
 * nbt?}], "entities" [{pos, blockPos, nbt}]. Placing mirrors, then rotates positions around the
 * settings' pivot, adds the placement position, runs the processors, skips blocks outside the
 * settings' box, rotates the states, sets them with the given flags, loads block-entity data and
 * spawns the entities (unless ignored).
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entityInfoList = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /** A template block: position (relative to the template, or in the world once placed), state, block-entity data. */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {
    }

    /** A template entity: exact position, block position, saved data (with its "id"). */
    public static class StructureEntityInfo {
        public final Vec3 pos;
        public final BlockPos blockPos;
        public final CompoundTag nbt;

        public StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
            this.pos = pos;
            this.blockPos = blockPos;
            this.nbt = nbt;
        }
    }

    public void setBlocks(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks.clear();
        this.blocks.addAll(blocks);
    }

    /** getSize */
    public Vec3i m_163801_() {
        return size;
    }

    /** The template-relative position moved by the settings' mirror and rotation (around its pivot). */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.m_123341_();
        int pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    public static Vec3 transform(Vec3 pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        double x = pos.f_82479_;
        double y = pos.f_82480_;
        double z = pos.f_82481_;
        switch (mirror) {
            case LEFT_RIGHT -> z = 1.0 - z;
            case FRONT_BACK -> x = 1.0 - x;
            default -> {
            }
        }
        int px = pivot.m_123341_();
        int pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new Vec3(px - pz + z, y, px + pz + 1 - x);
            case CLOCKWISE_90 -> new Vec3(px + pz + 1 - z, y, pz - px + x);
            case CLOCKWISE_180 -> new Vec3(px + px + 1 - x, y, pz + pz + 1 - z);
            default -> new Vec3(x, y, z);
        };
    }

    /** getBoundingBox: the box the template covers when placed at pos with the settings. */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = calculateRelativePosition(settings, BlockPos.f_121853_);
        // The clamp gives a zero-size axis a one-block extent; vanilla subtracts 1 with no floor.
        BlockPos b = calculateRelativePosition(settings, new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1), Math.max(0, size.m_123343_() - 1)));
        return BoundingBox.fromCorners(a, b).move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** The template blocks moved into the world at pos and passed through the settings' processors. */
    public List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings) {
        List<StructureBlockInfo> result = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            BlockPos worldPos = calculateRelativePosition(settings, info.f_74675_()).m_121955_(pos);
            StructureBlockInfo relative = new StructureBlockInfo(worldPos, info.f_74676_(), info.f_74677_() == null ? null : info.f_74677_().m_6426_());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (relative == null) break;
                relative = processor.processBlock(level, pos, pivot, info, relative, settings);
            }
            if (relative != null) result.add(relative);
        }
        return result;
    }

    /**
     * placeInWorld: places the template at pos (pivot is handed to the processors); flags go to
     * setBlock. False when the template has no blocks.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // Vanilla also returns false when any side of the size is below 1; this stub ignores the
        // size.
        if (blocks.isEmpty() && entityInfoList.isEmpty()) {
            return false;
        }
        BoundingBox clip = settings.getBoundingBox();
        for (StructureBlockInfo info : processBlockInfos(level, pos, pivot, settings)) {
            BlockPos target = info.f_74675_();
            if (clip != null && !clip.m_71051_(target)) continue;
            // Only the rotation is applied to the state; vanilla mirrors the state by the
            // settings' mirror before rotating it.
            BlockState state = info.f_74676_().m_60717_(settings.getRotation());
            // Vanilla also carries the level's existing fluids into waterloggable states and
            // updates neighbour shapes; this stub only sets the state.
            if (level.m_7731_(target, state, flags) && info.f_74677_() != null) {
                BlockEntity blockEntity = level.m_7702_(target);
                if (blockEntity != null) {
                    CompoundTag tag = info.f_74677_().m_6426_();
                    tag.m_128405_("x", target.m_123341_());
                    tag.m_128405_("y", target.m_123342_());
                    tag.m_128405_("z", target.m_123343_());
                    // Vanilla also writes a random LootTableSeed into the tag of randomizable
                    // containers before loading it; this stub does not.
                    blockEntity.m_142466_(tag);
                }
            }
        }
        if (!settings.isIgnoreEntities()) {
            placeEntities(level, pos, settings, clip);
        }
        return true;
    }

    private void placeEntities(ServerLevelAccessor level, BlockPos pos, StructurePlaceSettings settings, @Nullable BoundingBox clip) {
        for (StructureEntityInfo info : entityInfoList) {
            BlockPos blockPos = transform(info.blockPos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).m_121955_(pos);
            if (clip != null && !clip.m_71051_(blockPos)) continue;
            Vec3 relative = transform(info.pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
            Vec3 target = relative.m_82520_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            String id = info.nbt.m_128461_("id");
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id));
            if (type == null) continue;
            Entity entity = type.m_20615_(level.m_6018_());
            if (entity == null) continue;
            CompoundTag tag = info.nbt.m_6426_();
            tag.m_128473_("UUID");
            entity.m_20258_(tag);
            // The saved yaw is kept as is; vanilla turns the entity by the rotation and mirror
            // before spawning it.
            entity.m_7678_(target.f_82479_, target.f_82480_, target.f_82481_, entity.m_146908_(), entity.m_146909_());
            level.m_7967_(entity);
        }
    }

    /** save: writes the structure NBT layout into the tag and returns it. */
    public CompoundTag m_74618_(CompoundTag tag) {
        Map<BlockState, Integer> palette = new LinkedHashMap<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.computeIfAbsent(info.f_74676_(), s -> palette.size());
            CompoundTag block = new CompoundTag();
            block.m_128365_("pos", intList(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_()));
            block.m_128405_("state", index);
            if (info.f_74677_() != null) block.m_128365_("nbt", info.f_74677_().m_6426_());
            blockList.add(block);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette.keySet()) {
            paletteList.add(NbtUtils.m_129202_(state));
        }
        ListTag entityList = new ListTag();
        for (StructureEntityInfo info : entityInfoList) {
            CompoundTag entity = new CompoundTag();
            ListTag posTag = new ListTag();
            posTag.add(DoubleTag.m_128500_(info.pos.f_82479_));
            posTag.add(DoubleTag.m_128500_(info.pos.f_82480_));
            posTag.add(DoubleTag.m_128500_(info.pos.f_82481_));
            entity.m_128365_("pos", posTag);
            entity.m_128365_("blockPos", intList(info.blockPos.m_123341_(), info.blockPos.m_123342_(), info.blockPos.m_123343_()));
            entity.m_128365_("nbt", info.nbt.m_6426_());
            entityList.add(entity);
        }
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("palette", paletteList);
        tag.m_128365_("entities", entityList);
        tag.m_128365_("size", intList(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128405_("DataVersion", 3465);
        return tag;
    }

    /** Reads the structure NBT layout ("palette", or the first of "palettes"). */
    public void load(CompoundTag tag) {
        blocks.clear();
        entityInfoList.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = sizeTag.size() >= 3 ? new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2)) : new Vec3i(0, 0, 0);
        // Only the first palette is kept; vanilla keeps every palette and picks one at random for
        // each placement.
        ListTag paletteTag = tag.m_128441_("palettes") ? tag.m_128437_("palettes", 9).m_128744_(0) : tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.m_247651_(RegistryManager.get(Registries.f_256747_), paletteTag.m_128728_(i)));
        }
        ListTag blockList = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.m_128728_(i);
            ListTag posTag = block.m_128437_("pos", 3);
            BlockPos pos = new BlockPos(posTag.m_128763_(0), posTag.m_128763_(1), posTag.m_128763_(2));
            int state = block.m_128451_("state");
            // An out-of-range index drops the block here; vanilla's palette gives air for it.
            if (state < 0 || state >= palette.size()) continue;
            CompoundTag nbt = block.m_128441_("nbt") ? block.m_128469_("nbt") : null;
            // Blocks keep their file order; vanilla regroups them and sorts them by y, x and z
            // when loading.
            blocks.add(new StructureBlockInfo(pos, palette.get(state), nbt));
        }
        ListTag entityList = tag.m_128437_("entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entity = entityList.m_128728_(i);
            ListTag posTag = entity.m_128437_("pos", 6);
            ListTag blockPosTag = entity.m_128437_("blockPos", 3);
            if (!entity.m_128441_("nbt") || posTag.size() < 3 || blockPosTag.size() < 3) continue;
            entityInfoList.add(new StructureEntityInfo(
                    new Vec3(posTag.m_128772_(0), posTag.m_128772_(1), posTag.m_128772_(2)),
                    new BlockPos(blockPosTag.m_128763_(0), blockPosTag.m_128763_(1), blockPosTag.m_128763_(2)),
                    entity.m_128469_("nbt")));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.m_128679_(v));
        return list;
    }
}
