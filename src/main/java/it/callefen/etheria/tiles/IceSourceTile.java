/*
 * On the server, counts ticks, runs a thawing timer down to zero and, while a player is within 48
 * blocks, sends named particle events. When active and not thawing, an ambient effect plays every
 * tick and a ring sized by the freezing radius every 60 ticks; while thawing, an ambient effect
 * with the thaw flag plays instead. tickCount, thawing and active travel in NBT and update
 * packets, but the freezing radius does not.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.blocks.base.IFreezingBlock;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.EtheriaParticles;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class IceSourceTile extends BlockEntity
        implements IAnimatedTile, IFreezingBlock {

    private final AnimationController controller;
    /**
     * A random whole number from 5 to 9 drawn in the constructor; it is not saved, so every new
     * instance, including one rebuilt on load, draws its own value.
     */
    private final float freezingRadius;
    public boolean active = true;
    /**
     * Countdown in ticks; while above 0 the ring is suppressed and the ambient effect carries the
     * thaw flag.
     */
    public int thawing    = 0;
    public int tickCount  = 0;

    public IceSourceTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ICE_SOURCE.get(), pos, state);
        this.controller    = new AnimationController(this);
        this.freezingRadius = ThreadLocalRandom.current().nextInt(5, 10);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T blockEntity) {
        if (!(blockEntity instanceof IceSourceTile tile)) return;

        tile.controller.tick();

        // Client tiles stop after animating; counters and particle events are server-only.
        if (level.f_46443_) return;

        tile.setTickCount(tile.getTickCount() + 1);

        if (tile.getThawing() > 0) tile.setThawing(tile.getThawing() - 1);

        // Only the particle events need a player nearby; the counters above keep running without
        // one.
        if (!hasNearbyPlayer(level, pos, 48)) return;

        Vec3 cornerPos = Vec3.m_82528_(pos);

        // An inactive source that is not thawing sends nothing.
        if (tile.thawing == 0 && tile.isActive()) {
            EtheriaParticles.send(level, cornerPos, "drawIceSourceAmbient", cornerPos, false);
            // Fires on counts divisible by 60, such as 60 and 120, so the ring plays every three
            // seconds at 20 ticks per second.
            if (tile.getTickCount() % 60 == 0) {
                EtheriaParticles.send(level, cornerPos, "drawIceSourceRing", cornerPos, tile.getFreezingRadius());
            }
        } else if (tile.thawing > 0) {
            EtheriaParticles.send(level, cornerPos, "drawIceSourceAmbient", cornerPos, true);
        }
    }

    private static boolean hasNearbyPlayer(Level level, BlockPos pos, double radius) {
        // Compares squared distances against the block center, so 48 becomes 2304 and no square
        // root is taken.
        double maxDistSq = radius * radius;
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        for (Player player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) <= maxDistSq) return true;
        }
        return false;
    }

    /* ---------- NBT Synchronization ---------- */

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        this.tickCount = tag.m_128451_("tickCount");
        this.thawing   = tag.m_128451_("thawing");
        this.active    = tag.m_128471_("active");
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("tickCount",   this.tickCount);
        tag.m_128405_("thawing",     this.thawing);
        tag.m_128379_("active",  this.active);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(net, pkt);
        // Throws if the packet carries no tag.
        this.m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }

    @Override
    public @NotNull CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /* ---------- Getter e Setter ---------- */

    @Override public AnimationController getController()  { return this.controller;   }
    public BlockEntity getAnimatedTile()        { return this;             }
    @Override public float getFreezingRadius()  { return this.freezingRadius; }
    public boolean isActive()                   { return this.active;         }
    public void setActive(boolean active)       { this.active = active;       }
    public int getThawing()                     { return this.thawing;        }
    public void setThawing(int thawing)         { this.thawing = thawing;     }
    public int getTickCount()                   { return this.tickCount;      }
    public void setTickCount(int tickCount)     { this.tickCount = tickCount; }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
