// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerLevel (the server's level: its tick advances time, runs scheduled and random block ticks, entity ticks and block-entity tickers).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * Made by the server: {@code new ServerLevel(server, dimensionKey, dimensionType, seed)} (a
 * ChunkGenerator may be given too; it is kept for getChunkSource().getGenerator()). Players join
 * with {@link #m_8834_(ServerPlayer)}. {@link #m_8793_(BooleanSupplier)} is one game tick.
 * When the level has a ChunkGenerator (or a chunk populator, see {@link #setChunkPopulator}),
 * each chunk is generated the first time it is read or written outside a generation (chunks
 * that a generation spills into are generated when first used afterwards); reads then make
 * chunks too. Each chunk posts ChunkEvent.Load(chunk, true) when made (after its generation).
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private DimensionDataStorage dataStorage = new DimensionDataStorage();
    private StructureManager structureManager;
    private BiConsumer<ServerLevel, LevelChunk> chunkPopulator;
    private BlockPos sharedSpawn = BlockPos.f_121853_;
    private float sharedSpawnAngle;
    /** How many random block ticks a 16x16x16 section gets per tick (gamerule randomTickSpeed). */
    public int randomTickSpeed = 3;
    /** Whether day time advances (gamerule doDaylightCycle). */
    public boolean doDaylightCycle = true;
    private int clearWeatherTime;
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed, ChunkGenerator generator) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        this(server, dimension, dimensionType, seed, null);
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public long m_7328_() {
        return seed;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Replaces the data storage (e.g. one built on saved files of an earlier run). */
    public void setDataStorage(DimensionDataStorage storage) {
        this.dataStorage = storage;
    }

    /** structureManager */
    public StructureManager m_215010_() {
        if (structureManager == null) structureManager = new StructureManager(this);
        return structureManager;
    }

    /** getStructureManager: the server's structure templates */
    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    @Override
    public LevelTicks<Block> m_183326_() {
        return blockTicks;
    }

    @Override
    public LevelTicks<Fluid> m_183324_() {
        return fluidTicks;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    /** getSharedSpawnAngle */
    public float m_220361_() {
        return sharedSpawnAngle;
    }

    /** setDefaultSpawnPos */
    public void m_8733_(BlockPos pos, float angle) {
        this.sharedSpawn = pos.m_7949_();
        this.sharedSpawnAngle = angle;
    }

    // ------------------------------------------------------------------ chunks

    /** Sets what fills each new chunk (e.g. a chunk generator run); null for empty chunks. */
    public void setChunkPopulator(BiConsumer<ServerLevel, LevelChunk> populator) {
        this.chunkPopulator = populator;
    }

    private boolean generates() {
        return chunkPopulator != null || chunkSource.m_8481_() != null;
    }

    @Override
    protected void onChunkCreated(LevelChunk chunk) {
        if (!generates()) {
            chunk.generated = true;
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        }
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        LevelChunk chunk = super.m_6325_(chunkX, chunkZ);
        if (!chunk.generated && generationDepth == 0) {
            chunk.generated = true;
            generationDepth++;
            try {
                if (chunkPopulator != null) chunkPopulator.accept(this, chunk);
                else chunkSource.m_8481_().generateChunk(this, chunk);
            } finally {
                generationDepth--;
            }
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        }
        return chunk;
    }

    private int generationDepth;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (generates() && !m_151570_(pos)) m_46745_(pos);
        return super.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (generates() && !m_151570_(pos)) m_46745_(pos);
        return super.m_7702_(pos);
    }

    // ------------------------------------------------------------------ tick

    /**
     * tick: game time (and day time, unless fixed or stopped) +1, due scheduled block ticks,
     * random ticks, weather countdown, entity ticks, block-entity tickers.
     */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (doDaylightCycle && !m_6042_().m_63967_()) dayTime++;
        blockTicks.m_183405_(gameTime, 65536, (pos, block) -> {
            BlockState state = m_8055_(pos);
            if (state.m_60713_(block)) state.m_222963_(this, pos, f_46441_);
        });
        fluidTicks.m_183405_(gameTime, 65536, (pos, fluid) -> { });
        tickRandomBlocks();
        tickWeather();
        tickEntities();
        m_46463_();
    }

    private void tickRandomBlocks() {
        if (randomTickSpeed <= 0) return;
        for (LevelChunk chunk : new ArrayList<>(loadedChunks())) {
            for (Long key : new ArrayList<>(chunk.randomTickingPositions())) {
                if (f_46441_.m_188503_(4096) >= randomTickSpeed) continue;
                BlockPos pos = BlockPos.m_122022_(key);
                BlockState state = m_8055_(pos);
                if (state.m_60823_()) state.m_222972_(this, pos, f_46441_);
            }
        }
    }

    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (rainTime > 0) {
            rainTime--;
            if (rainTime == 0) {
                m_46734_(0.0F);
                m_46707_(0.0F);
            }
        }
    }

    // ------------------------------------------------------------------ entities

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) (List<?>) super.m_6907_().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    /** getEntity(uuid) */
    public Entity m_8791_(UUID uuid) {
        if (uuid == null) return null;
        for (Entity e : getEntityList()) {
            if (uuid.equals(e.m_20148_())) return e;
        }
        return null;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return getEntityList();
    }

    // ------------------------------------------------------------------ effects

    /** sendParticles: nothing is drawn; gives the number of players within 32 blocks */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : m_6907_()) {
            if (p.m_20275_(x, y, z) < 32.0 * 32.0) n++;
        }
        return n;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
