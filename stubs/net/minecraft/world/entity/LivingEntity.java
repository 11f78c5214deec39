// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.LivingEntity (health, attributes, effects, equipment, hurt with armor and invulnerability ticks, death with drops; posts Forge living events).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean f_20890_;
    public int f_20919_;
    public int f_20916_;
    public int f_20917_;
    protected float f_20898_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player f_20888_;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    private DamageSource lastDamageSource;
    private float speed;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    /** The experience the last death handed out (after LivingExperienceDropEvent). */
    public int droppedExperience;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type != null ? DefaultAttributes.m_22297_(type) : null;
        this.attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // ---------------------------------------------------------------- health

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0F, Math.min(health, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** Heals by the amount after LivingHealEvent. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // ---------------------------------------------------------------- attributes

    public AttributeMap m_21204_() { return attributes; }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }

    // ---------------------------------------------------------------- effects

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    /** Adds or upgrades an effect; the stronger or longer one wins, as in the host. */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        if (!m_7301_(instance)) return false;
        // No Forge MobEffectEvent.Added is posted here, although Forge posts it when an effect is
        // added.
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            instance.m_19544_().addAttributeModifiers(this, m_21204_(), instance.m_19564_());
            return true;
        }
        return old.update(instance);
    }

    /**
     * This stub accepts every effect. Minecraft refuses regeneration and poison for undead mob
     * types, and Forge's MobEffectEvent.Applicable can veto any effect.
     */
    public boolean m_7301_(MobEffectInstance instance) { return true; }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.removeAttributeModifiers(this, m_21204_(), removed.m_19564_());
        return removed != null;
    }

    protected void m_21217_() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance inst = activeEffects.get(effect);
            if (!inst.tick(this)) m_21195_(effect);
        }
    }

    // ---------------------------------------------------------------- equipment

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** Once per tick (server side): posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            boolean same = last.m_41619_() && now.m_41619_() || last.m_41720_() == now.m_41720_() && last.m_41613_() == now.m_41613_()
                    && java.util.Objects.equals(last.m_41783_(), now.m_41783_());
            if (!same) {
                // This stub only posts the event. Minecraft, at this point, also removes the old
                // stack's attribute modifiers, adds the new stack's modifiers and sends the change
                // to clients.
                MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
                lastEquipment.put(slot, now.m_41777_());
            }
        }
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * This stub always returns the right arm. In Minecraft each entity class decides, and mobs can
     * be left-handed.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    public void m_21190_(InteractionHand hand) {}

    // ---------------------------------------------------------------- using items

    public boolean m_6117_() { return !useItem.m_41619_(); }

    public ItemStack m_21211_() { return useItem; }

    public int m_21212_() { return useItemRemaining; }

    public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Forge's LivingEntityUseItemEvent.Start is not posted here. In Minecraft that event can
        // cancel the use or change its duration.
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            useItemRemaining = stack.m_41779_();
            usedHand = hand;
        }
    }

    /** updatingUsingItem: while the used hand still holds the item, its use tick runs and the count falls; at 0 the use completes (server side). */
    protected void m_142106_() {
        if (!m_6117_()) return;
        ItemStack held = m_21120_(m_7655_());
        if (!ItemStack.m_41656_(held, useItem)) {
            m_5810_();
            return;
        }
        useItem = held;
        if (useItemRemaining > 0) useItem.m_41731_(m_9236_(), this, useItemRemaining);
        // Minecraft posts Forge's use-tick event before this point and does not complete items
        // that are used on release (such as crossbows). This stub does neither.
        if (m_6117_() && --useItemRemaining == 0 && !m_9236_().m_5776_()) m_8095_();
    }

    /** completeUsingItem: finishUsingItem's result goes into the used hand. */
    protected void m_8095_() {
        InteractionHand hand = m_7655_();
        ItemStack result = useItem.m_41671_(m_9236_(), this);
        m_5810_();
        m_21008_(hand, result);
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
        usedHand = null;
    }

    public void m_21253_() {
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    // ---------------------------------------------------------------- rotation

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float headYaw) { this.f_20885_ = headYaw; }

    @Override
    public void m_5618_(float bodyYaw) { this.f_20883_ = bodyYaw; }

    // ---------------------------------------------------------------- combat

    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    public void m_21335_(Entity target) {
        if (target instanceof LivingEntity living) this.lastHurtMob = living;
    }

    public boolean m_6779_(LivingEntity target) { return target.m_6084_() && !target.m_5833_(); }

    /** Kill: lethal generic-kill damage, so the death events run. */
    @Override
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_() == null || m_9236_().m_5776_()) return false;
        LivingAttackEvent attack = new LivingAttackEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(attack);
        if (attack.isCanceled()) return false;
        if (m_21224_()) return false;
        // No shield check happens in this stub. In Minecraft a raised shield that blocks the
        // source reduces the damage to zero before this point.
        if (source.isFireDamage() && m_21023_(MobEffects.f_19607_)) return false;
        boolean hurt = true;
        if ((float) this.f_19802_ > 10.0F) {
            if (amount <= this.f_20898_) return false;
            m_6475_(source, amount - this.f_20898_);
            this.f_20898_ = amount;
            hurt = false;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            living.m_21335_(this);
        }
        if (attacker instanceof Player player) {
            this.f_20888_ = player;
            this.f_20889_ = 100;
        }
        this.lastDamageSource = source;
        if (hurt && source.m_7640_() != null && !source.noKnockback()) {
            Entity direct = source.m_7640_();
            double dx = direct.m_20185_() - m_20185_();
            double dz = direct.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > 1.0E-4) m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected int f_20889_;

    /** Applies armor, then posts LivingHurtEvent and LivingDamageEvent and takes the health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(hurt);
        if (hurt.isCanceled()) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        // Absorption hearts are not drained first in this stub. In Minecraft the absorption amount
        // takes the damage before LivingDamageEvent and health.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(damage);
        if (damage.isCanceled()) return;
        amount = damage.getAmount();
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    /** Armor reduction: damage * (1 - clamp(armor - damage / (2 + toughness / 4), armor / 5, 20) / 25). */
    protected float m_21161_(DamageSource source, float amount) {
        // This stub does not wear armor down. Minecraft damages the worn armor before reducing the
        // amount with this formula.
        if (source.bypassesArmor()) return amount;
        float armor = (float) m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float f1 = Math.max(armor - amount / f, armor * 0.2F);
        f1 = Math.min(f1, 20.0F);
        return amount * (1.0F - f1 / 25.0F);
    }

    /** Resistance effect: 20% less per level. */
    protected float m_6515_(DamageSource source, float amount) {
        MobEffectInstance res = m_21124_(MobEffects.f_19606_);
        // This stub gates Resistance on bypassesArmor and applies no protection enchantments.
        // Minecraft uses the separate bypasses-resistance damage tag and then subtracts
        // enchantment protection.
        if (res != null && !source.bypassesArmor()) {
            amount = Math.max(amount * (1F - (res.m_19564_() + 1) * 0.2F), 0F);
        }
        return amount;
    }

    public void m_147240_(double strength, double x, double z) {
        // Forge's LivingKnockBackEvent, which in Minecraft can change or cancel the knockback, is
        // not posted here.
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0D) return;
        this.f_19812_ = true;
        Vec3 motion = m_20184_();
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 push = new Vec3(x / len * strength, 0, z / len * strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        // Jump Boost is not counted here. With Jump Boost I, a 5-block fall and a multiplier of 1,
        // this gives ceil(2) = 2 damage, while Minecraft subtracts amplifier plus one and gives 1.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, (float) damage);
            return true;
        }
        return false;
    }

    /** Death: posts LivingDeathEvent, then (server side) the drops through LivingDropsEvent and the experience. */
    public void m_6667_(DamageSource source) {
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        if (m_213877_() || this.f_20890_) return;
        this.f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_5993_(this, 0, source);
        if (!m_9236_().m_5776_()) {
            m_6668_(source);
            dropExperience();
        }
    }

    public void m_5993_(Entity killed, int score, DamageSource source) {}

    protected void m_6668_(DamageSource source) {
        this.capturedDrops = new ArrayList<>();
        boolean recentlyHit = this.f_20888_ != null;
        // Looting is always 0 here and no loot table is rolled. Minecraft uses the killer's
        // looting level and drops the type's loot table when the doMobLoot rule allows.
        m_7472_(source, 0, recentlyHit);
        m_5907_();
        Collection<ItemEntity> drops = this.capturedDrops;
        this.capturedDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, recentlyHit);
        MinecraftForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            for (ItemEntity item : event.getDrops()) m_9236_().m_7967_(item);
        }
    }

    /** Custom drops of the entity (subclasses spawn them with spawnAtLocation). */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    protected void m_5907_() {}

    public int m_213860_() { return 0; }

    private void dropExperience() {
        int xp = m_213860_();
        // This stub spawns no experience orbs and only stores the amount. Minecraft awards it as
        // orbs at the entity's position.
        if (xp <= 0 || this.f_20888_ == null && !(this instanceof Player)) {
            droppedExperience = 0;
            return;
        }
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, this.f_20888_, xp);
        MinecraftForge.EVENT_BUS.post(event);
        droppedExperience = event.isCanceled() ? 0 : event.getDroppedExperience();
    }

    protected void m_6153_() {
        ++this.f_20919_;
        if (this.f_20919_ >= 20 && !m_213877_()) {
            // This stub removes the entity on either side. Minecraft removes it after 20 death
            // ticks only on the server.
            m_142687_(RemovalReason.KILLED);
        }
    }

    public boolean m_6040_() { return false; }

    public MobType m_6336_() { return MobType.f_21640_; }

    public boolean m_6147_() { return false; }

    public int m_21256_() { return 0; }

    public float m_20998_(float partialTicks) { return 0F; }

    // ---------------------------------------------------------------- movement

    public float m_6113_() { return speed; }

    public void m_7910_(float speed) { this.speed = speed; }

    public boolean m_21515_() { return !m_9236_().m_5776_(); }

    /** Adds input-relative motion (here: along the facing) scaled by the speed. */
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82553_();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        float sin = (float) Math.sin(m_146908_() * ((float) Math.PI / 180F));
        float cos = (float) Math.cos(m_146908_() * ((float) Math.PI / 180F));
        m_20256_(m_20184_().m_82520_(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin));
    }

    public void m_21564_(float zza) { this.f_20902_ = zza; }

    public void m_21567_(float yya) { this.f_20901_ = yya; }

    public void m_21570_(float xxa) { this.f_20900_ = xxa; }

    /** Moves by the input (accelerating by the speed), then by the motion, then gravity (unless no-gravity) and drag. */
    public void m_7023_(Vec3 travel) {
        boolean grounded = m_20096_() || m_20068_();
        m_19920_(grounded ? m_6113_() : 0.02F, travel);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double y = motion.f_82480_;
        MobEffectInstance levitation = m_21124_(MobEffects.f_19620_);
        if (levitation != null) {
            y += (0.05D * (levitation.m_19564_() + 1) - y) * 0.2D;
        } else if (!m_20068_() && !m_20096_()) {
            y -= m_21023_(MobEffects.f_19591_) && y <= 0 ? 0.01D : 0.08D;
        }
        // Friction here is fixed and fluids are not handled. Minecraft multiplies 0.91 by the
        // friction of the block below (0.6 for most blocks, which gives 0.546) and moves
        // differently in water and lava.
        float friction = m_20096_() ? 0.546F : 0.91F;
        m_20334_(motion.f_82479_ * friction, m_20068_() ? y * friction : y * 0.98D, motion.f_82481_ * friction);
    }

    public void m_6674_(InteractionHand hand) {}

    // ---------------------------------------------------------------- tick

    /** Posts LivingTickEvent (cancellable) and then runs the living update. */
    @Override
    public void m_8119_() {
        LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        super.m_8119_();
        m_142106_();
        if (!m_9236_().m_5776_()) detectEquipmentUpdates();
        m_8107_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (this.f_20916_ > 0) --this.f_20916_;
        if (m_6084_() && !m_9236_().m_5776_()) m_21217_();
        if (this.f_20889_ > 0) {
            --this.f_20889_;
            if (this.f_20889_ == 0) this.f_20888_ = null;
        }
        if (m_21224_() && !m_213877_()) m_6153_();
    }

    /** The AI step: server AI, then travel by the current motion. */
    public void m_8107_() {
        if (m_21224_()) return;
        if (!m_9236_().m_5776_()) m_6140_();
        this.f_20900_ *= 0.98F;
        this.f_20902_ *= 0.98F;
        m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
    }

    protected void m_6140_() {}

    // ---------------------------------------------------------------- save / load

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128365_("Attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance inst : activeEffects.values()) list.add(inst.save(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) attributes.load(tag.m_128469_("Attributes"));
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        f_20919_ = tag.m_128451_("DeathTime");
        if (tag.m_128441_("ActiveEffects")) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.load(list.m_128728_(i));
                if (inst != null) activeEffects.put(inst.m_19544_(), inst);
            }
        }
    }
}
