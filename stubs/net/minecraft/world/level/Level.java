// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.Level (blocks and block entities kept per position in chunks, entities in a list, block-entity tickers, time, weather; sounds and particles do nothing).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level of the stand-in. Chunks are made when a block is written (or a chunk is asked for);
 * reading a position of a missing chunk gives air. {@link #tickBlockEntities()} runs the
 * block-entity tickers; ServerLevel's tick also advances time and ticks entities.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** isClientSide */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BoundTicker> tickers = new LinkedHashMap<>();
    private boolean tickingBlockEntities;
    private final List<BlockEntity> pendingTickerUpdates = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    /** rainLevel */
    protected float f_46440_;
    /** thunderLevel */
    protected float f_46438_;
    protected Difficulty difficulty = Difficulty.NORMAL;
    protected MinecraftServer server;
    private RecipeManager recipeManager;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType == null ? DimensionType.OVERWORLD_DEFAULT : dimensionType;
        this.f_46443_ = isClientSide;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, null, isClientSide);
    }

    // ------------------------------------------------------------------ identity

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public int m_141937_() {
        return dimensionType.f_156647_();
    }

    @Override
    public int m_141928_() {
        return dimensionType.f_156648_();
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.HOST;
    }

    /** holderLookup */
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        return m_9598_().m_255025_(key);
    }

    /** damageSources */
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        if (recipeManager == null) recipeManager = RecipeManager.shared();
        return recipeManager;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    /**
     * Closing does nothing in this stub. Minecraft's Level closes its chunk source here.
     */
    @Override
    public void close() {
    }

    // ------------------------------------------------------------------ time and weather

    @Override
    public long m_46467_() {
        return gameTime;
    }

    @Override
    public long m_46468_() {
        // A dimension with a fixed time returns that fixed time here. In Minecraft, getDayTime
        // returns the stored day time, and only DimensionType.timeOfDay substitutes the fixed
        // time.
        return dimensionType.f_63854_().orElse(dayTime);
    }

    /** setDayTime */
    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    /** getTimeOfDay(partialTicks): 0..1, 0 at noon */
    public float m_46942_(float partialTicks) {
        return dimensionType.m_63904_(m_46468_());
    }

    /** getSunAngle(partialTicks): the time of day as an angle (LevelMixin injects at its head) */
    public float m_46490_(float partialTicks) {
        return m_46942_(partialTicks) * ((float) Math.PI * 2.0F);
    }

    /** getSkyDarken: 0 (day) .. 11 (night), darker with rain and thunder */
    public int m_46803_() {
        float angle = m_46942_(1.0F);
        float f = 1.0F - (float) (Math.cos(angle * Math.PI * 2) * 2.0 + 0.5);
        f = Math.max(0.0F, Math.min(1.0F, f));
        f = 1.0F - f;
        f *= 1.0F - m_46722_(1.0F) * 5.0F / 16.0F;
        f *= 1.0F - m_46661_(1.0F) * 5.0F / 16.0F;
        f = 1.0F - f;
        return (int) (f * 11.0F);
    }

    /** isDay */
    public boolean m_46461_() {
        return !dimensionType.m_63967_() && m_46803_() < 4;
    }

    /** isNight */
    public boolean m_46462_() {
        return !dimensionType.m_63967_() && !m_46461_();
    }

    /** getRainLevel */
    public float m_46722_(float partialTicks) {
        // partialTicks is ignored, so the current rain level comes back directly. Minecraft
        // interpolates between the previous and the current rain level.
        return f_46440_;
    }

    /** setRainLevel */
    public void m_46734_(float level) {
        this.f_46440_ = Math.max(0.0F, Math.min(1.0F, level));
    }

    /** getThunderLevel */
    public float m_46661_(float partialTicks) {
        // partialTicks is ignored for the thunder level as well. Minecraft interpolates it before
        // multiplying by the rain level.
        return f_46438_ * m_46722_(partialTicks);
    }

    /** setThunderLevel */
    public void m_46707_(float level) {
        this.f_46438_ = Math.max(0.0F, Math.min(1.0F, level));
    }

    // ------------------------------------------------------------------ chunks

    private static long chunkKey(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    /** The chunk when it exists, else null. */
    public LevelChunk getChunkIfExists(int chunkX, int chunkZ) {
        return chunks.get(chunkKey(chunkX, chunkZ));
    }

    /** getChunk(x, z): made when missing */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(chunkKey(chunkX, chunkZ));
        if (chunk == null) {
            // A new chunk starts empty, so positions never written read as air. Minecraft would
            // load or generate the chunk instead.
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(chunkKey(chunkX, chunkZ), chunk);
            onChunkCreated(chunk);
        }
        return chunk;
    }

    /** Called once for each new chunk (ServerLevel posts ChunkEvent.Load). */
    protected void onChunkCreated(LevelChunk chunk) {
    }

    /** getChunkAt(pos) */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** All chunks made so far. */
    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    /** getChunkSource */
    public ChunkSource m_7726_() {
        Level self = this;
        return new ChunkSource() {
            @Override
            public LevelChunk m_7131_(int x, int z) {
                return getChunkIfExists(x, z);
            }
        };
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        // Every chunk counts as present in this stub, even one that was never made. Minecraft asks
        // its chunk source instead.
        return true;
    }

    /** isLoaded */
    public boolean m_46749_(BlockPos pos) {
        // Only the build height is checked here. Minecraft also requires the chunk at the position
        // to be present.
        return !m_151570_(pos);
    }

    @Override
    public boolean isAreaLoaded(BlockPos center, int range) {
        // This always returns true. Forge checks that the chunks around the centre are loaded.
        return true;
    }

    // ------------------------------------------------------------------ blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        LevelChunk chunk = getChunkIfExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (m_151570_(pos)) return null;
        LevelChunk chunk = getChunkIfExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    /**
     * setBlock: stores the state in its chunk (running onRemove/onPlace and the block entity
     * bookkeeping), then with flag 1 tells the neighbours (neighborChanged) and, unless flag 16,
     * lets the neighbours update their shapes (updateShape) recursively.
     */
    @Override
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = m_8055_(pos);
        if (now == state) {
            if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
            if ((flags & 1) != 0) m_6289_(pos, old.m_60734_());
            if ((flags & 16) == 0 && recursionLeft > 0) {
                // Only the direct neighbours' updateShape runs, through updateNeighbourShapes.
                // Minecraft also calls updateIndirectNeighbourShapes on both the old and the new
                // state.
                updateNeighbourShapes(pos, state, flags & -34, recursionLeft - 1);
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(direction);
            BlockState neighbor = m_8055_(neighborPos);
            if (neighbor.m_60795_()) continue;
            BlockState updated = neighbor.m_60728_(direction.m_122424_(), state, this, neighborPos, pos);
            if (updated != neighbor) {
                if (updated.m_60795_()) {
                    if (!f_46443_) m_7740_(neighborPos, (flags & 32) == 0, null, recursionLeft);
                } else {
                    m_6933_(neighborPos, updated, flags & -33, recursionLeft);
                }
            }
        }
    }

    /** blockUpdated: the neighbours' neighborChanged */
    @Override
    public void m_6289_(BlockPos pos, Block block) {
        m_46672_(pos, block);
    }

    /** updateNeighborsAt */
    public void m_46672_(BlockPos pos, Block block) {
        // No NeighborNotifyEvent is posted before these calls. In Forge's Level, cancelling that
        // event skips them.
        for (Direction direction : new Direction[]{Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
            BlockPos neighborPos = pos.m_121945_(direction);
            m_8055_(neighborPos).m_60690_(this, neighborPos, block, pos, false);
        }
    }

    /** sendBlockUpdated: client sync (nothing to send in the stand-in) */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        FluidState fluid = m_6425_(pos);
        return m_7731_(pos, fluid.m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    /** destroyBlock: drops the loot when asked, then replaces the block by its fluid (or air) */
    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        FluidState fluid = m_6425_(pos);
        if (drop) {
            BlockEntity be = state.m_155947_() ? m_7702_(pos) : null;
            Block.m_49881_(state, this, pos, be, entity, ItemStack.f_41583_);
        }
        // No break level event (particles and sound) and no block-destroy game event is raised
        // here, unlike in Minecraft.
        return m_6933_(pos, fluid.m_76188_(), 3, recursionLeft);
    }

    /** hasNeighborSignal: redstone is not modelled */
    public boolean m_276867_(BlockPos pos) {
        return false;
    }

    // ------------------------------------------------------------------ block entities

    /** setBlockEntity */
    public void m_151523_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (m_151570_(pos)) return;
        m_46745_(pos).m_142170_(blockEntity);
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        LevelChunk chunk = getChunkIfExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk != null) chunk.m_8114_(pos);
    }

    /** blockEntityChanged: marks the chunk unsaved */
    public void m_151543_(BlockPos pos) {
        LevelChunk chunk = getChunkIfExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk != null) chunk.m_8092_(true);
    }

    /** (Re)binds the ticker EntityBlock.getTicker gives for this block entity, or drops it. */
    public void updateBlockEntityTicker(BlockEntity blockEntity) {
        if (tickingBlockEntities) {
            pendingTickerUpdates.add(blockEntity);
            return;
        }
        long key = blockEntity.m_58899_().m_121878_();
        BlockState state = blockEntity.m_58900_();
        BlockEntityTicker<BlockEntity> ticker = null;
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            ticker = ticker(entityBlock, state, blockEntity);
        }
        if (ticker == null) tickers.remove(key);
        else tickers.put(key, new BoundTicker(blockEntity, ticker));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockEntityTicker<BlockEntity> ticker(EntityBlock block, BlockState state, BlockEntity be) {
        return (BlockEntityTicker<BlockEntity>) block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
    }

    /** Drops the ticker at a position. */
    public void removeBlockEntityTicker(BlockPos pos) {
        if (tickingBlockEntities) {
            long key = pos.m_121878_();
            BoundTicker t = tickers.get(key);
            if (t != null) t.dropped = true;
        } else {
            tickers.remove(pos.m_121878_());
        }
    }

    /** tickBlockEntities: runs every bound ticker once (removed block entities are dropped) */
    public void m_46463_() {
        tickingBlockEntities = true;
        try {
            for (BoundTicker t : new ArrayList<>(tickers.values())) {
                BlockEntity be = t.blockEntity;
                if (t.dropped || be.m_58901_()) continue;
                BlockPos pos = be.m_58899_();
                if (m_7702_(pos) != be) continue;
                t.ticker.m_155252_(this, pos, be.m_58900_(), be);
            }
        } finally {
            tickingBlockEntities = false;
        }
        tickers.values().removeIf(t -> t.dropped || t.blockEntity.m_58901_());
        List<BlockEntity> pending = new ArrayList<>(pendingTickerUpdates);
        pendingTickerUpdates.clear();
        for (BlockEntity be : pending) {
            if (!be.m_58901_()) updateBlockEntityTicker(be);
        }
    }

    private static final class BoundTicker {
        final BlockEntity blockEntity;
        final BlockEntityTicker<BlockEntity> ticker;
        boolean dropped;

        BoundTicker(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }
    }

    // ------------------------------------------------------------------ entities

    /**
     * addFreshEntity: posts EntityJoinLevelEvent (cancelling keeps the entity out), then adds it
     * to the list and calls onAddedToWorld.
     */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (entities.contains(entity)) {
            if (entity.m_9236_() == this) return false;
            entities.remove(entity);
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Puts an entity in the list without the join event (client levels, moving players). */
    protected void addEntityToList(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
            entity.onAddedToWorld();
        }
    }

    /** Takes an entity out of the list at once (calls onRemovedFromWorld). */
    public void removeEntityFromList(Entity entity) {
        if (entities.remove(entity)) entity.onRemovedFromWorld();
    }

    /** Whether a listed entity still belongs here (not removed, still in this level). */
    private boolean present(Entity e) {
        return !e.m_213877_() && e.m_9236_() == this;
    }

    /** Drops removed entities (and those moved to another level) from the list. */
    protected void pruneRemovedEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!present(e)) removeEntityFromList(e);
        }
    }

    /**
     * Ticks every listed entity that is present and not riding (on the server its checkDespawn
     * m_6043_ first; then tickCount+1, then m_8119_), then drops removed ones.
     */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!present(e) || e.m_20159_()) continue;
            if (!m_5776_()) {
                e.m_6043_();
                if (!present(e)) continue;
            }
            e.f_19797_++;
            e.m_8119_();
        }
        pruneRemovedEntities();
    }

    /** All listed entities that are present (not removed, still in this level). */
    public List<Entity> getEntityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (present(e)) out.add(e);
        return out;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id && present(e)) return e;
        }
        return null;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e == except || !present(e)) continue;
            if (EntityGetter.touches(e, box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!present(e) || !EntityGetter.touches(e, box)) continue;
            T t = test.m_141992_(e);
            if (t != null && (filter == null || filter.test(t))) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && present(p)) out.add(p);
        }
        return out;
    }

    // ------------------------------------------------------------------ effects

    /** playSound(player, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playSound(player, entity, sound, source, volume, pitch) */
    public void m_6269_(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playLocalSound(x, y, z, ...) */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** playLocalSound(pos, ...) */
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** addAlwaysVisibleParticle */
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ------------------------------------------------------------------ explosions

    /** explode(source, x, y, z, radius, interaction) */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_254877_(source, null, null, x, y, z, radius, false, interaction);
    }

    /**
     * explode: posts ExplosionEvent.Start (cancel: nothing happens), computes the blast
     * (ExplosionEvent.Detonate may trim the lists), damages entities and, unless the interaction is
     * NONE, breaks the affected blocks with their drops.
     */
    public Explosion m_254877_(Entity source, DamageSource damageSource, Object calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Game rules are not read, so BLOCK, MOB and TNT all destroy blocks with drops. Minecraft
        // may choose KEEP or DESTROY_WITH_DECAY from the rules, using mob griefing for MOB.
        Explosion.BlockInteraction blockInteraction = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, MOB, TNT -> Explosion.BlockInteraction.DESTROY;
        };
        // The calculator argument is ignored and never reaches the explosion.
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, radius, fire, blockInteraction);
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
