// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.Block (state definition, default state, drops and the player hooks).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mirrors Block's state setup and drop helpers, but playerWillDestroy does nothing here, while
 * Minecraft's spawns break particles and emits a block-destroy game event.
 */
public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: subclasses add their properties */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** getStateForPlacement */
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** box: a shape from 1/16 block coordinates */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** asItem: the item placing this block, or air */
    @Override
    public Item m_5456_() {
        Item air = Items.f_41852_;
        Item item = Item.f_41373_.get(this);
        return item == null ? air : item;
    }

    /** getDescriptionId: "block.namespace.path" */
    public String m_7705_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
            descriptionId = key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getName */
    public net.minecraft.network.chat.MutableComponent m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    /** stepOn */
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** playerWillDestroy: before a player breaks the block */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** playerDestroy: after a player broke the block, drops its loot */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Only drops loot; Minecraft's playerDestroy first awards the mined-block stat and adds
        // food exhaustion to the player.
        m_49881_(state, level, pos, blockEntity, player, tool);
    }

    /** setPlacedBy */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** animateTick: client display ticks */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** destroy: after the block was removed by a player or explosion */
    public void m_6786_(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
    }

    /** getSoundType (Forge) */
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return soundType;
    }

    /** getLightEmission (Forge) */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return f_60439_.lightEmission().applyAsInt(state);
    }

    /** getExplosionResistance */
    public float m_7325_() {
        return explosionResistance;
    }

    /** getDrops(state, level, pos, blockEntity) */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return m_49874_(state, level, pos, blockEntity, null, ItemStack.f_41583_);
    }

    /** getDrops(state, level, pos, blockEntity, entity, tool) */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287289_(LootContextParams.f_81455_, entity)
                .m_287289_(LootContextParams.f_81462_, blockEntity);
        return state.m_287290_(builder);
    }

    /** dropResources(state, level, pos, blockEntity) */
    public static void m_49892_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            m_49869_(state, serverLevel, pos, blockEntity).forEach(stack -> m_49840_(level, pos, stack));
            state.m_222967_(serverLevel, pos, ItemStack.f_41583_, true);
        }
    }

    /** dropResources(state, level, pos, blockEntity, entity, tool) */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            m_49874_(state, serverLevel, pos, blockEntity, entity, tool).forEach(stack -> m_49840_(level, pos, stack));
            state.m_222967_(serverLevel, pos, tool, true);
        }
    }

    /** popResource: spawns an item entity near the block's centre */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Skips only client levels and empty stacks; Minecraft also returns when the doTileDrops
        // game rule is off, and it sets the item entity's default pickup delay, which this stub
        // does not.
        if (level.f_46443_ || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(entity);
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (key == null ? getClass().getSimpleName() : key) + "}";
    }
}
