// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.item.ItemEntity (a dropped stack: falls, ages out after its lifespan, is picked up by a player standing on it).
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2D - 0.1D, 0.2D, level.f_46441_.m_188500_() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    public ItemStack m_32055_() { return item; }

    public void m_32045_(ItemStack stack) { this.item = stack; }

    public void m_32010_(int ticks) { this.pickupDelay = ticks; }

    public void m_32060_() { this.pickupDelay = 10; }

    public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }

    /** Falls (0.04 per tick), slows, ages out after its lifespan, and is picked up by a player touching it. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) --pickupDelay;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        // Ground friction is fixed at 0.588 here; the game takes it from the block below times
        // 0.98, and it also bounces a landing item up at half speed.
        float friction = m_20096_() ? 0.588F : 0.98F;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ * friction, m.f_82480_ * 0.98D, m.f_82481_ * friction);
        if (age != -32768) ++age;
        if (!m_9236_().m_5776_()) {
            // Discards at the lifespan; Forge's ItemExpireEvent, which in the game can extend it,
            // is not posted here.
            if (age >= lifespan) {
                m_146870_();
                return;
            }
            if (pickupDelay == 0) {
                for (Player p : m_9236_().m_45976_(Player.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D))) {
                    m_6123_(p);
                    if (m_213877_()) break;
                }
            }
        }
    }

    /** A player touches the item: as much as fits goes into the inventory; ItemPickupEvent is posted. */
    public void m_6123_(Player player) {
        if (m_9236_().m_5776_() || pickupDelay > 0 || item.m_41619_() || player.m_5833_()) return;
        // Another player is refused for the item's whole life here; the game lets anyone pick it
        // up in its last 200 ticks.
        if (target != null && !target.equals(player.m_20148_())) return;
        ItemStack copy = item.m_41777_();
        int before = item.m_41613_();
        player.m_150109_().m_36054_(item);
        int taken = before - item.m_41613_();
        if (taken > 0) {
            copy.m_41764_(taken);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, copy));
            if (item.m_41619_()) m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
