// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.NbtUtils (block positions and block states as NBT).
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** writeBlockPos: {X, Y, Z} */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** writeBlockState: {Name: block id, Properties: {name: value}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet())
                props.m_128359_(e.getKey().m_61708_(), valueName(e.getKey(), e.getValue()));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    /** readBlockState(blocks, tag): air when the name is missing or unknown; unknown properties are skipped */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        // An unparsable name gives air in this stub, unlike Minecraft, which builds the id with
        // the constructor that throws on a bad name.
        ResourceLocation name = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        if (name == null) return Blocks.f_50016_.m_49966_();
        Block block = null;
        if (blocks != null) {
            Optional<? extends Holder<Block>> h = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, name));
            if (h.isPresent()) block = h.get().m_203334_();
        }
        // Falls back to the Forge block registry when the getter is null or lacks the id, unlike
        // Minecraft, which looks only in the given getter and gives air when the id is not there.
        if (block == null) block = ForgeRegistries.BLOCKS.getValue(name);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.m_128469_("Properties");
            StateDefinition<Block, BlockState> def = block.m_49965_();
            for (String key : props.m_128431_()) {
                Property<?> p = def.m_61081_(key);
                if (p != null) state = withValue(state, p, props.m_128461_(key));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> v = property.m_6215_(value);
        // An unparsable value keeps the state silently here, where Minecraft also keeps it but
        // logs a warning.
        return v.isPresent() ? state.m_61124_(property, v.get()) : state;
    }
}
