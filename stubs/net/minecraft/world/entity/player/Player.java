// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.player.Player (inventory, abilities, cooldowns, messages received; each tick posts PlayerTickEvent START and END).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    private float exhaustion;
    /** Every message shown to this player (chat and action bar), oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.f_20532_, level);
        this.f_19820_ = uuid;
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1F)
                .m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    // ---------------------------------------------------------------- identity

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    @Override
    public Component m_5446_() { return m_7755_(); }

    @Override
    public SoundSource m_5720_() { return SoundSource.PLAYERS; }

    // ---------------------------------------------------------------- state

    public Inventory m_150109_() { return inventory; }

    public Abilities m_150110_() { return abilities; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    /**
     * Fixed to false, as is the spectator check below; in the game each player type answers both
     * from its game mode.
     */
    public boolean m_7500_() { return false; }

    @Override
    public boolean m_5833_() { return false; }

    public boolean m_36341_() { return m_6144_(); }

    /**
     * Only sums into a field here; the game passes exhaustion on to the player's food data.
     */
    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_) this.exhaustion += exhaustion;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.6F, 1.8F); }

    @Override
    public float m_20192_() { return 1.62F; }

    @Override
    public double m_20188_() { return m_20186_() + 1.62F; }

    // ---------------------------------------------------------------- messages

    /** Shows a message (chat, or the action bar when overlay is true); recorded in receivedMessages. */
    public void m_5661_(Component message, boolean overlay) { receivedMessages.add(message); }

    public void m_213846_(Component message) { receivedMessages.add(message); }

    // ---------------------------------------------------------------- items

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /** Adds to the inventory; false when it did not all fit. */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** Drops a stack in front of the player; the item entity is added to the level. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { return m_7197_(stack, false, traceItem); }

    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean traceItem) {
        // dropAround is ignored and the item keeps the spawn's small random motion; the game
        // throws it along the player's look, or randomly when dropAround is true.
        if (stack.m_41619_() || m_9236_() == null) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (traceItem) item.m_32052_(m_20148_());
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    // ---------------------------------------------------------------- damage

    @Override
    public boolean m_6673_(DamageSource source) {
        // Creative invulnerability is checked here; the game checks it when hurt and uses damage
        // gamerules here.
        if (super.m_6673_(source)) return true;
        return abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    @Override
    public int m_213860_() { return 0; }

    // ---------------------------------------------------------------- tick

    /** Posts PlayerTickEvent START, runs the living tick, then posts END. */
    @Override
    public void m_8119_() {
        TickEvent.PlayerTickEvent start = new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this);
        MinecraftForge.EVENT_BUS.post(start);
        super.m_8119_();
        cooldowns.m_41518_();
        TickEvent.PlayerTickEvent end = new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this);
        MinecraftForge.EVENT_BUS.post(end);
    }

    /** travel: a flying player (creative flight, spectator) does not fall; its vertical motion fades. */
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 travel) {
        if (!abilities.f_35935_ || m_20159_()) {
            super.m_7023_(travel);
            return;
        }
        double y = m_20184_().f_82480_;
        super.m_7023_(travel);
        m_20334_(m_20184_().f_82479_, y * 0.6D, m_20184_().f_82481_);
        m_183634_();
    }

    /** aiStep: the inventory's tick, then the living AI step. */
    @Override
    public void m_8107_() {
        inventory.m_36068_();
        super.m_8107_();
    }

    // ---------------------------------------------------------------- save / load

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (!s.m_41619_()) {
                CompoundTag t = new CompoundTag();
                // Slot is the flat index 0 to 40 as an int; the game saves armor from 100 and the
                // offhand at 150, as bytes.
                t.m_128405_("Slot", i);
                s.m_41739_(t);
                items.add(t);
            }
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            inventory.m_6836_(t.m_128451_("Slot"), ItemStack.m_41712_(t));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
