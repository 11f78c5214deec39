// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.BlockBehaviour (the overridable block hooks with plain defaults, and the Properties builder).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockBehaviour {
    /** The id of "no loot table" (vanilla BuiltInLootTables.EMPTY). */
    public static final ResourceLocation EMPTY_LOOT_TABLE = new ResourceLocation("minecraft", "empty");
    /** properties */
    protected final Properties f_60439_;
    /** hasCollision */
    protected final boolean f_60443_;
    /**
     * Only these settings are kept as fields in this stub; vanilla also keeps friction, speed and
     * jump factors and more from the properties.
     */
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float explosionResistance;
    protected ResourceLocation drops;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.explosionResistance = properties.explosionResistance;
        this.drops = properties.drops;
    }

    /** use: right click on the block */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    /** onRemove: removes the block entity when the block changes to another block */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    /** updateShape: the state after a neighbour changed */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** neighborChanged */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
    }

    /** getFluidState */
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    /** getShape: empty for air and liquids, else a full block */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Vanilla's base hook gives a full block for every state; this stub also gives an empty
        // shape when the properties mark air or liquid.
        return f_60439_.isAir || f_60439_.liquid ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** tick: a scheduled tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** randomTick */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** isRandomlyTicking */
    public boolean m_6724_(BlockState state) {
        return isRandomlyTicking;
    }

    /** entityInside */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** spawnAfterBreak: extra drops (experience...) after the block is broken */
    public void m_213646_(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    /** rotate */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    /** getLootTable: "namespace:blocks/path", or the table set by Properties.dropsLike/noLootTable */
    public final ResourceLocation m_60589_() {
        if (drops == null) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey((Block) this);
            drops = key == null ? BlockBehaviour.EMPTY_LOOT_TABLE : new ResourceLocation(key.m_135827_(), "blocks/" + key.m_135815_());
        }
        return drops;
    }

    /** getDrops: rolls the block's loot table (no table, no drops) */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        ResourceLocation table = m_60589_();
        if (table == null || table.equals(EMPTY_LOOT_TABLE)) return Collections.emptyList();
        LootParams params = builder.m_287286_(LootContextParams.f_81461_, state).m_287235_(LootContextParamSets.f_81421_);
        ServerLevel level = params.m_287258_();
        // Without a server this stub returns no drops; vanilla asks the level's server without
        // checking it.
        if (level.m_7654_() == null) return Collections.emptyList();
        LootTable lootTable = level.m_7654_().m_278653_().m_278676_(table);
        return lootTable.m_287195_(params);
    }

    /** How the model is offset inside its block. */
    public enum OffsetType {
        NONE, XZ, XYZ
    }

    /** The block settings given at construction. */
    public static class Properties {
        /**
         * Vanilla properties hold further settings, such as spawn, redstone conductor and
         * suffocation predicates and push reaction, which this stub lacks.
         */
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        ResourceLocation drops;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean ignitedByLava;
        boolean dynamicShape;
        OffsetType offsetType = OffsetType.NONE;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;

        private Properties() {
        }

        /** of: fresh settings */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** copy: the settings of another block */
        public static Properties m_60926_(BlockBehaviour other) {
            Properties o = other.f_60439_;
            Properties p = new Properties();
            p.mapColor = o.mapColor;
            p.hasCollision = o.hasCollision;
            p.soundType = o.soundType;
            p.lightEmission = o.lightEmission;
            p.explosionResistance = o.explosionResistance;
            p.destroyTime = o.destroyTime;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.friction = o.friction;
            p.speedFactor = o.speedFactor;
            p.jumpFactor = o.jumpFactor;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.liquid = o.liquid;
            p.replaceable = o.replaceable;
            p.ignitedByLava = o.ignitedByLava;
            p.dynamicShape = o.dynamicShape;
            p.offsetType = o.offsetType;
            p.instrument = o.instrument;
            return p;
        }

        /** mapColor */
        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /** noCollission */
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** friction */
        public Properties m_60911_(float friction) {
            this.friction = friction;
            return this;
        }

        /** sound */
        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        /** strength(value) */
        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        /** instabreak */
        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** randomTicks */
        public Properties m_60977_() {
            this.isRandomlyTicking = true;
            return this;
        }

        /** noLootTable */
        public Properties m_222994_() {
            this.drops = BlockBehaviour.EMPTY_LOOT_TABLE;
            return this;
        }

        /** air: the block counts as air */
        public Properties air() {
            this.isAir = true;
            return this;
        }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** offsetType */
        public Properties m_222979_(OffsetType type) {
            // This stub only stores the enum; vanilla turns it into an offset function used to
            // place the model.
            this.offsetType = type;
            return this;
        }

        /** instrument */
        public Properties m_280658_(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        /** liquid */
        public Properties m_278788_() {
            this.liquid = true;
            return this;
        }

        /** replaceable */
        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        public float getDestroyTime() {
            return destroyTime;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean isLiquid() {
            return liquid;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public ToIntFunction<BlockState> lightEmission() {
            return lightEmission;
        }
    }
}
