// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.Entity (position, rotation, motion, synched data, persistent data, save/load, removal; tick moves by motion).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;

public class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public int f_19797_;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean f_19864_;
    public boolean f_19862_;
    public boolean f_19863_;
    public float f_19789_;
    public int f_19802_;
    protected boolean f_19861_;
    protected boolean f_19798_;

    private int remainingFireTicks = -1;
    private int ticksFrozen;
    private int airSupply = 300;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private int portalCooldown;
    @Nullable
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new java.util.ArrayList<>();
    private boolean firstTick = true;
    /** Drops gathered while a living entity dies (Forge's captureDrops); null when not capturing. */
    @Nullable
    protected java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.m_20680_() : EntityDimensions.m_20395_(0.6F, 1.8F);
        this.eyeHeight = this.dimensions.f_20378_ * 0.85F;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_146884_(Vec3.f_82478_);
        this.m_8097_();
    }

    // ---------------------------------------------------------------- identity

    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return f_19820_; }

    public String m_20149_() { return f_19820_.toString(); }

    public Level m_9236_() { return level; }

    /** The level this entity is in (the command-sender level). */
    public Level m_20193_() { return level; }

    /** Moves this entity object into another level (used by teleports between levels). */
    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public SynchedEntityData m_20088_() { return f_19804_; }

    protected void m_8097_() {}

    public void m_7350_(EntityDataAccessor<?> key) {}

    public RandomSource m_217043_() { return f_19796_; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Set<String> m_19880_() { return tags; }

    // ---------------------------------------------------------------- names

    public Component m_7755_() {
        return customName != null ? customName : m_6095_() != null ? m_6095_().m_20676_() : Component.m_237113_("entity");
    }

    public Component m_5446_() { return m_7755_(); }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    /**
     * Always null in this stub, so m_7307_ is always false unless a subclass overrides it, whereas
     * vanilla looks up the entity's scoreboard team.
     */
    @Nullable
    public Team m_5647_() { return null; }

    public boolean m_7307_(Entity other) {
        Team team = this.m_5647_();
        return team != null && team == other.m_5647_();
    }

    // ---------------------------------------------------------------- position

    public Vec3 m_20182_() { return position; }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public double m_20227_(double scale) { return position.f_82480_ + m_20206_() * scale; }

    public double m_20188_() { return position.f_82480_ + eyeHeight; }

    public float m_20192_() { return eyeHeight; }

    public BlockPos m_20183_() { return blockPosition; }

    /** The block under the entity's feet. */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_);
    }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 m_20299_(float partialTicks) {
        double x = f_19854_ + (m_20185_() - f_19854_) * partialTicks;
        double y = f_19855_ + (m_20186_() - f_19855_) * partialTicks + eyeHeight;
        double z = f_19856_ + (m_20189_() - f_19856_) * partialTicks;
        return new Vec3(x, y, z);
    }

    public Vec3 m_20318_(float partialTicks) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTicks,
                f_19855_ + (m_20186_() - f_19855_) * partialTicks,
                f_19856_ + (m_20189_() - f_19856_) * partialTicks);
    }

    /** Sets the position only (no bounding-box update besides the new origin). */
    public void m_20343_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.m_274561_(x, y, z);
        this.bb = dimensions.m_20393_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** Places the entity and sets its old position too, so it does not appear to travel. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }

    // ---------------------------------------------------------------- rotation

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    /**
     * Clamps pitch to -90..90 on every set, whereas vanilla's setXRot stores the value as given
     * and clamps only in paths such as turn and absMoveTo.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

    public float m_6080_() { return 0F; }

    public void m_5616_(float headYaw) {}

    public void m_5618_(float bodyYaw) {}

    public float m_5675_(float partialTicks) { return partialTicks == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTicks; }

    public float m_5686_(float partialTicks) { return partialTicks == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTicks; }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    public Vec3 m_20252_(float partialTicks) {
        return m_20171_(m_5686_(partialTicks), m_5675_(partialTicks));
    }

    /** Direction vector for a pitch and yaw in degrees. */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float f1 = -yRot * ((float) Math.PI / 180F);
        double c1 = Math.cos(f1), s1 = Math.sin(f1), c = Math.cos(f), s = Math.sin(f);
        return new Vec3(s1 * c, -s, c1 * c);
    }

    /** The horizontal direction the entity faces. */
    public Direction m_6350_() {
        int i = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return switch (i) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    // ---------------------------------------------------------------- motion

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    /**
     * Empty here, so entities never push each other, whereas vanilla pushes the two apart when
     * they overlap.
     */
    public void m_7334_(Entity other) {}

    /**
     * Moves by the given amount. Without block physics, the only collision is the floor: a move
     * that is not upward stops on the first non-air, non-fluid block its feet reach on the way down
     * (the block it ends in or on included), puts the entity on top of it and sets onGround; the
     * horizontal part is kept, as the real collision resolves the vertical axis first.
     */
    public void m_6478_(MoverType type, Vec3 move) {
        if (f_19794_) {
            m_6034_(m_20185_() + move.f_82479_, m_20186_() + move.f_82480_, m_20189_() + move.f_82481_);
            return;
        }
        double nx = m_20185_() + move.f_82479_;
        double ny = m_20186_() + move.f_82480_;
        double nz = m_20189_() + move.f_82481_;
        boolean ground = false;
        if (move.f_82480_ <= 0 && level != null) {
            int bottom = (int) Math.floor(ny - 1.0E-4);
            for (int y = (int) Math.floor(m_20186_() - 1.0E-4); y >= bottom && !ground; y--) {
                double t = y == bottom ? 1.0 : Math.max(0.0, (y + 1 - m_20186_()) / move.f_82480_);
                if (isSolid(BlockPos.m_274561_(m_20185_() + move.f_82479_ * t, y, m_20189_() + move.f_82481_ * t))) {
                    ny = y + 1;
                    ground = true;
                }
            }
        }
        this.f_19863_ = ground;
        this.f_19861_ = ground;
        if (ground) {
            if (this.f_19789_ > 0) m_7840_(ny - m_20186_(), true, null, below(nx, ny, nz));
            m_20256_(new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_));
        } else if (move.f_82480_ < 0) {
            this.f_19789_ -= (float) move.f_82480_;
        }
        m_6034_(nx, ny, nz);
        if (level != null) {
            if (ground) {
                BlockPos feet = below(nx, ny, nz);
                BlockState under = level.m_8055_(feet);
                under.m_60734_().m_141947_(level, feet, under, this);
            }
            checkInsideBlocks();
        }
    }

    /** Tells each block the box touches that this entity is inside it (entityInside). */
    protected void checkInsideBlocks() {
        AABB box = m_20191_();
        int x0 = (int) Math.floor(box.f_82288_ + 1.0E-7), x1 = (int) Math.floor(box.f_82291_ - 1.0E-7);
        int y0 = (int) Math.floor(box.f_82289_ + 1.0E-7), y1 = (int) Math.floor(box.f_82292_ - 1.0E-7);
        int z0 = (int) Math.floor(box.f_82290_ + 1.0E-7), z1 = (int) Math.floor(box.f_82293_ - 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state != null && !state.m_60795_()) {
                        state.m_60682_(level, pos, this);
                        if (m_213877_()) return;
                    }
                }
            }
        }
    }

    private BlockPos below(double x, double y, double z) { return BlockPos.m_274561_(x, y - 0.2, z); }

    private boolean isSolid(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state != null && !state.m_60795_() && state.m_60819_().m_76178_();
    }

    /** Fall handling: onGround resets the fall distance. */
    protected void m_7840_(double y, boolean onGround, @Nullable BlockState state, BlockPos pos) {
        if (onGround) {
            // Calls m_142535_ directly with multiplier 1, whereas vanilla goes through the
            // landed-on block's fallOn, so blocks that soften or cancel falls, such as hay bales
            // or slime, change nothing here.
            if (this.f_19789_ > 0.0F) m_142535_(this.f_19789_, 1.0F, m_269291_().m_268989_());
            m_183634_();
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public void m_183634_() { this.f_19789_ = 0.0F; }

    public boolean m_20096_() { return f_19861_; }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    // ---------------------------------------------------------------- size

    public AABB m_20191_() { return bb; }

    public AABB m_6921_() { return m_20191_().m_82400_(0.5); }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.m_20680_() : dimensions; }

    public Pose m_20089_() { return Pose.STANDING; }

    public void m_6210_() {
        this.dimensions = m_6972_(m_20089_());
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
        m_6034_(m_20185_(), m_20186_(), m_20189_());
    }

    // ---------------------------------------------------------------- distances

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---------------------------------------------------------------- state flags

    public boolean m_20069_() { return f_19798_; }

    /**
     * Same as m_20069_ in this stub, whereas vanilla's isUnderWater checks whether the eyes are in
     * water.
     */
    public boolean m_5842_() { return f_19798_; }

    /**
     * Always false, so lava is never detected here, unlike vanilla, which tracks it and sets
     * entities in lava on fire.
     */
    public boolean m_20077_() { return false; }

    public boolean m_6060_() { return remainingFireTicks > 0; }

    public int m_20094_() { return Math.max(0, remainingFireTicks); }

    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }

    /**
     * No Fire Protection reduction is applied here, unlike vanilla, which shortens burning time
     * for living entities through that enchantment.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) m_7311_(ticks);
    }

    public void m_20095_() { m_7311_(0); }

    public int m_146888_() { return ticksFrozen; }

    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }

    public int m_20146_() { return airSupply; }

    public void m_20301_(int air) { this.airSupply = air; }

    public boolean m_20067_() { return silent; }

    public boolean m_20147_() { return invulnerable; }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    public boolean m_6067_() { return false; }

    public boolean m_5833_() { return false; }

    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_6087_() { return false; }

    public float m_6143_() { return 0.0F; }

    public boolean m_6094_() { return false; }

    public boolean m_6063_() { return true; }

    public boolean m_5829_() { return false; }

    public boolean m_6783_(double distanceSq) { return true; }

    public boolean m_6000_(double x, double y, double z) { return true; }

    public boolean m_204031_(TagKey<Fluid> fluid, double speed) { return false; }

    // ---------------------------------------------------------------- vehicles

    public boolean m_20159_() { return vehicle != null; }

    @Nullable
    public Entity m_20202_() { return vehicle; }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }

    // ---------------------------------------------------------------- portals

    public void m_20091_() { this.portalCooldown = m_6078_(); }

    public boolean m_20092_() { return portalCooldown > 0; }

    public int m_6078_() { return 300; }

    // ---------------------------------------------------------------- interaction

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean m_6469_(DamageSource source, float amount) {
        return !m_6673_(source) && false;
    }

    public boolean m_6673_(DamageSource source) {
        // Lacks vanilla's fire clause, so fire damage is not refused for fire-immune entities
        // here, and the bypass check uses fixed keys rather than a damage-type tag.
        return m_213877_() || invulnerable && !source.bypassesInvulnerability() && !source.m_269014_();
    }

    public DamageSources m_269291_() { return level.m_269111_(); }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!m_20067_() && level != null) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    @Nullable
    public ItemEntity m_19998_(ItemLike item) { return m_20000_(item, 0); }

    @Nullable
    public ItemEntity m_20000_(ItemLike item, int yOffset) { return m_19984_(new ItemStack(item), (float) yOffset); }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) { return m_19984_(stack, 0.0F); }

    /** Drops a stack here; while drops are captured (death) it is collected instead of added. */
    @Nullable
    public ItemEntity m_19984_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32060_();
        if (capturedDrops != null) capturedDrops.add(item);
        else level.m_7967_(item);
        return item;
    }

    // ---------------------------------------------------------------- tick

    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        if (portalCooldown > 0) portalCooldown--;
        // Only counts down, whereas vanilla's baseTick also deals on_fire damage every 20 ticks to
        // entities that are not fire-immune.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        updateInWater();
        if (m_20186_() < (level != null ? level.m_141937_() - 64 : -128)) m_6088_();
        firstTick = false;
    }

    private void updateInWater() {
        if (level == null) return;
        BlockState state = level.m_8055_(m_20183_());
        // Any fluid in the block at the feet counts here, lava included, whereas vanilla checks
        // only water over the bounding box and also pushes the entity with the current.
        f_19798_ = state != null && !state.m_60819_().m_76178_();
    }

    protected void m_6088_() { m_146870_(); }

    public void m_6043_() {}

    // ---------------------------------------------------------------- removal

    public boolean m_213877_() { return removalReason != null; }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public void m_142687_(RemovalReason reason) { setRemoved(reason); }

    protected final void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
            m_8127_();
            m_20153_();
            if (reason.m_146965_()) invalidateCaps();
            onRemovedFromWorld();
        }
    }

    /** Clears the removal, e.g. when a player object comes back in another level. */
    public void unsetRemoved() { this.removalReason = null; }

    public void onAddedToWorld() {}

    /** A player starts seeing this entity (ServerPlayer tracking calls it). */
    public void m_6457_(net.minecraft.server.level.ServerPlayer player) {}

    /** A player stops seeing this entity. */
    public void m_6452_(net.minecraft.server.level.ServerPlayer player) {}

    public void onRemovedFromWorld() {}

    /** Forge: moves the entity to another level through the teleporter (see m_5489_). */
    @Nullable
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || m_213877_()) return null;
        Entity result = teleporter.placeEntity(this, current, destination, yRot, spawnPortal -> {
            Entity copy = this.m_6095_().m_20615_(destination);
            if (copy == null) return null;
            copy.m_20361_(this);
            copy.m_7678_(m_20185_(), m_20186_(), m_20189_(), yRot, xRot);
            copy.m_20256_(deltaMovement);
            destination.m_7967_(copy);
            return copy;
        });
        this.setRemoved(RemovalReason.CHANGED_DIMENSION);
        return result;
    }

    /** Copies saved state (except UUID and id) from another entity. */
    public void m_20361_(Entity other) {
        CompoundTag tag = other.m_20240_(new CompoundTag());
        tag.m_128473_("Dimension");
        UUID uuid = this.f_19820_;
        this.m_20258_(tag);
        // Puts back this entity's own UUID after loading, whereas vanilla's restoreFrom keeps the
        // UUID read from the other entity's tag, so an entity changing dimension there keeps its
        // UUID.
        this.f_19820_ = uuid;
        this.portalCooldown = other.portalCooldown;
    }

    // ---------------------------------------------------------------- save / load

    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    protected void m_7378_(CompoundTag tag) {}

    protected void m_7380_(CompoundTag tag) {}

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rot = new ListTag();
        rot.add(net.minecraft.nbt.FloatTag.m_128566_(yRot));
        rot.add(net.minecraft.nbt.FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        // Fire and Air are stored as ints, whereas vanilla writes both as shorts; reading them
        // back with getInt works for either.
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", f_19861_);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128405_("PortalCooldown", portalCooldown);
        tag.m_128362_("UUID", f_19820_);
        // Stores the name's plain text, whereas vanilla stores it as a JSON text component, so
        // styling does not survive a save and load here.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String s : tags) list.add(StringTag.m_129297_(s));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.m_128500_(v));
        return list;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag motion = tag.m_128437_("Motion", 6);
        // Loaded motion is taken as is, whereas vanilla sets any component whose magnitude exceeds
        // 10 to zero.
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) {
            double x = pos.m_128772_(0), y = pos.m_128772_(1), z = pos.m_128772_(2);
            // Loaded position is not limited, whereas vanilla clamps x and z to ±3.0E7 and y to
            // ±2.0E7.
            m_6034_(x, y, z);
            f_19854_ = f_19790_ = x;
            f_19855_ = f_19791_ = y;
            f_19856_ = f_19792_ = z;
        }
        ListTag rot = tag.m_128437_("Rotation", 5);
        if (rot.size() == 2) {
            m_146922_(rot.m_128775_(0));
            m_146926_(rot.m_128775_(1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        f_19861_ = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        portalCooldown = tag.m_128451_("PortalCooldown");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        // Reads the name as literal text, whereas vanilla parses it as a JSON component.
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", pos=" + position + "]";
    }
}
