// Stand-in for Minecraft 1.20.1: net.minecraft.network.syncher.EntityDataSerializers (the kinds of synched values the project uses).
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each serializer here only names its kind for toString; none writes, reads or copies values as
 * the real serializers do.
 */
public class EntityDataSerializers {
    /** int */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple("int");
    /** float */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple("float");
    /** string */
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple("string");
    /** block state */
    public static final EntityDataSerializer<BlockState> f_135034_ = EntityDataSerializer.simple("block_state");
    /** boolean */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple("boolean");
    /** optional block pos */
    public static final EntityDataSerializer<Optional<BlockPos>> f_135039_ = EntityDataSerializer.simple("optional_block_pos");
    /** optional uuid */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.simple("optional_uuid");
}
