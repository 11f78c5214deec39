package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.registry.EntityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Invisible marker entity that shakes the camera of players inside its radius. It shakes at full
 * strength for {@code duration} ticks, then fades linearly to zero over {@code fadeDuration} ticks
 * and removes itself. Radius, strength and timings are synced, so the client camera code
 * (EtheriaClient's ComputeCameraAngles handler) reads them from the client copy.
 */
public class ScreenShakeEntity extends Entity {

    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(ScreenShakeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAGNITUDE = SynchedEntityData.m_135353_(ScreenShakeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DURATION = SynchedEntityData.m_135353_(ScreenShakeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FADE = SynchedEntityData.m_135353_(ScreenShakeEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks lived; counted here on each side. */
    private int age = 0;

    public ScreenShakeEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Spawns a shake at {@code pos}: {@code radius} in blocks, {@code magnitude} the strength at
     * the centre, {@code duration} ticks at full strength, then {@code fadeDuration} ticks of
     * fading. Only the server spawns it; clients receive it like any entity.
     */
    public static void summonShake(Level level, Vec3 pos, float radius, float magnitude, int duration, int fadeDuration) {
        if (level == null || level.f_46443_) return;
        ScreenShakeEntity shake = new ScreenShakeEntity(EntityRegistry.SCREEN_SHAKE.get(), level);
        shake.m_146884_(pos);
        shake.setRadius(radius);
        shake.setMagnitude(magnitude);
        shake.setDuration(duration);
        shake.setFadeDuration(fadeDuration);
        level.m_7967_(shake);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 10.0f);
        this.f_19804_.m_135372_(DATA_MAGNITUDE, 0.0f);
        this.f_19804_.m_135372_(DATA_DURATION, 0);
        this.f_19804_.m_135372_(DATA_FADE, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        // Removal is left to the server, which then removes the client copy too.
        if (!m_9236_().f_46443_ && age >= getDuration() + getFadeDuration()) {
            this.m_146870_();
        }
    }

    /**
     * The shake felt by {@code player}: the magnitude times the time factor (1 during the
     * duration, then falling to 0 over the fade) times the distance factor (1 at the centre, 0 at
     * the radius).
     */
    public float getShakeAmount(Player player, float partialTicks) {
        float time = age + partialTicks;
        int duration = getDuration();
        int fade = getFadeDuration();
        float timeFactor;
        if (time <= duration) {
            timeFactor = 1.0f;
        } else if (fade > 0) {
            timeFactor = Mth.m_14036_(1.0f - (time - duration) / fade, 0.0f, 1.0f);
        } else {
            timeFactor = 0.0f;
        }

        float radius = getRadius();
        float distanceFactor = radius > 0 ? Mth.m_14036_(1.0f - player.m_20270_(this) / radius, 0.0f, 1.0f) : 0.0f;
        return getMagnitude() * timeFactor * distanceFactor;
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public void setRadius(float radius) {
        this.f_19804_.m_135381_(DATA_RADIUS, radius);
    }

    public float getMagnitude() {
        return this.f_19804_.m_135370_(DATA_MAGNITUDE);
    }

    public void setMagnitude(float magnitude) {
        this.f_19804_.m_135381_(DATA_MAGNITUDE, magnitude);
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DATA_DURATION);
    }

    public void setDuration(int duration) {
        this.f_19804_.m_135381_(DATA_DURATION, duration);
    }

    public int getFadeDuration() {
        return this.f_19804_.m_135370_(DATA_FADE);
    }

    public void setFadeDuration(int fadeDuration) {
        this.f_19804_.m_135381_(DATA_FADE, fadeDuration);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Radius")) setRadius(tag.m_128457_("Radius"));
        if (tag.m_128441_("Magnitude")) setMagnitude(tag.m_128457_("Magnitude"));
        if (tag.m_128441_("Duration")) setDuration(tag.m_128451_("Duration"));
        if (tag.m_128441_("FadeDuration")) setFadeDuration(tag.m_128451_("FadeDuration"));
        this.age = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Radius", getRadius());
        tag.m_128350_("Magnitude", getMagnitude());
        tag.m_128405_("Duration", getDuration());
        tag.m_128405_("FadeDuration", getFadeDuration());
        tag.m_128405_("Age", age);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
