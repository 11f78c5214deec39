// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.BlockState (a block plus its property values; behaviour is asked of the block).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import net.minecraft.world.level.block.state.properties.Property;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Vanilla puts these queries in BlockStateBase and caches several values when the state is
 * initialised; in this stub every call asks the block or its properties.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** is(TagKey): asks the block registry's tag manager */
    public boolean m_204336_(TagKey<Block> tag) {
        var tags = ForgeRegistries.BLOCKS.tags();
        return tags != null && tags.getTag(tag).contains(owner);
    }

    /** isAir */
    public boolean m_60795_() {
        return owner.f_60439_.isAir();
    }

    /** liquid */
    public boolean m_278721_() {
        return owner.f_60439_.isLiquid();
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return owner.m_5888_(this);
    }

    /** getRenderShape */
    public RenderShape m_60799_() {
        return owner.m_7514_(this);
    }

    /** getDestroySpeed (hardness; -1 unbreakable) */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.f_60439_.getDestroyTime();
    }

    /** isRedstoneConductor: a full solid block */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        // Vanilla asks a per-block predicate, by default whether the collision shape is a full
        // block; this stub uses solid and occluding instead.
        return m_280296_() && owner.f_60439_.canOcclude();
    }

    /** isSolid */
    public boolean m_280296_() {
        // Vanilla works this out from the collision shape's size and the force-solid settings, not
        // from these flags.
        return !m_60795_() && !m_278721_() && owner.f_60439_.hasCollision() && !owner.f_60439_.isReplaceable();
    }

    /** blocksMotion */
    public boolean m_280555_() {
        // Vanilla also answers false for cobweb and bamboo sapling.
        return m_280296_();
    }

    /** canBeReplaced */
    public boolean m_247087_() {
        return owner.f_60439_.isReplaceable() || m_60795_();
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return owner instanceof EntityBlock;
    }

    /** getSoundType (Forge) */
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        return owner.getSoundType(this, level, pos, entity);
    }

    /** getShape with context */
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5940_(this, level, pos, context);
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return m_60742_(level, pos, CollisionContext.m_82749_());
    }

    /** getCollisionShape with context */
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5939_(this, level, pos, context);
    }

    /** canSurvive */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    /** use */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** onPlace */
    public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        owner.m_6807_(this, level, pos, oldState, isMoving);
    }

    /** onRemove */
    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        owner.m_6810_(this, level, pos, newState, isMoving);
    }

    /** updateShape */
    public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.m_7417_(this, direction, neighborState, level, pos, neighborPos);
    }

    /** neighborChanged */
    public void m_60690_(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
        owner.m_6861_(this, level, pos, neighborBlock, neighborPos, isMoving);
    }

    /** tick (scheduled) */
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.m_213897_(this, level, pos, random);
    }

    /** randomTick */
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.m_213898_(this, level, pos, random);
    }

    /** isRandomlyTicking */
    public boolean m_60823_() {
        return owner.m_6724_(this);
    }

    /** entityInside */
    public void m_60682_(Level level, BlockPos pos, Entity entity) {
        owner.m_7892_(this, level, pos, entity);
    }

    /** spawnAfterBreak */
    public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        owner.m_213646_(this, level, pos, tool, dropExperience);
    }

    /** getDrops */
    public List<ItemStack> m_287290_(LootParams.Builder builder) {
        return owner.m_49635_(this, builder);
    }

    /** rotate */
    public BlockState m_60717_(Rotation rotation) {
        return owner.m_6843_(this, rotation);
    }
}
