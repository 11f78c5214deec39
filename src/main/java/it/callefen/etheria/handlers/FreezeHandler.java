/*
 * Raises a per-player freezing time while the player is near a freezing block entity and lowers it
 * elsewhere, storing it on the entity and in the player's capability and syncing it. Nearness is
 * rescanned every tenth tick and cached in the capability between scans. Once freezing reaches the
 * threshold, tickCounts grows each tick near a source and sets the damage every 20 ticks; dropping
 * below the threshold clears it. The same tick handler also drives SpellManager.tick for the
 * player's level.
 */
package it.callefen.etheria.handlers;

import it.callefen.etheria.blocks.base.IFreezingBlock;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.magic.spells.utils.SpellManager;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.tiles.IceSourceTile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FreezeHandler {
    /**
     * From 0, a player needs 100 ticks near a source to reach this. With the cap at 140, freezing
     * stays at or above 100 for 40 more ticks after leaving.
     */
    private static final int FREEZE_THRESHOLD = 100;
    private static final int MAX_FREEZE_TIME = 140;
    private static final int CHECK_INTERVAL = 10;
    /**
     * Counts, per player, ticks spent near a source while freezing is at or above the threshold;
     * it sets the damage.
     */
    private static final Map<Player, Integer> tickCounts = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;

        // Runs once per player each tick, so SpellManager.tick is called as many times per tick as
        // there are players in the level.
        SpellManager.tick(player.m_9236_());

        // Creative or spectator players are reset only when they have freezing time, so the sync
        // is not sent on every tick.
        if (player.m_7500_() || player.m_5833_()) {
            if (CapabilityRegistry.getCap(player).getFreezingTime() > 0) {
                CapabilityRegistry.getCap(player).setFreezingTime(0);
                player.m_146917_(0);
                tickCounts.remove(player);
                SyncCapabilityManager.sync(player);
            }
            return;
        }

        boolean nearFreezingSource;

        // Chunks are scanned only on ticks where the player's f_19797_ counter divides by 10.
        // Between scans the cached result is used, so a change is noticed up to 9 ticks late.
        if (player.f_19797_ % CHECK_INTERVAL == 0) {
            nearFreezingSource = isNearFreezingSource(player);
            CapabilityRegistry.getCap(player).setNearSource(nearFreezingSource);
        } else {
            nearFreezingSource = CapabilityRegistry.getCap(player).isNearSource();
        }

        int oldFreezeTime = CapabilityRegistry.getCap(player).getFreezingTime();
        int currentFreezeTime;

        if (nearFreezingSource) {
            currentFreezeTime = Math.min(MAX_FREEZE_TIME, oldFreezeTime + 1);
            // This runs on every tick near a source, but any changed tick below the threshold
            // removes the entry. The count therefore effectively starts at 1 on the tick freezing
            // reaches 100.
            tickCounts.merge(player, 1, Integer::sum);
        } else {
            currentFreezeTime = Math.max(0, oldFreezeTime - 1);
        }

        // No change below the threshold, such as at 0 away from a source, means no damage and no
        // sync this tick. At 140 near a source the damage goes on.
        if (currentFreezeTime == oldFreezeTime && currentFreezeTime < FREEZE_THRESHOLD) return;

        if (currentFreezeTime >= FREEZE_THRESHOLD) {
            // At most once per 20 ticks, dealing the player's count / 400; e.g. after 200 counted
            // ticks, 0.5.
            if (player.f_19797_ % 20 == 0) {
                float damage = tickCounts.getOrDefault(player, 0) / 400.0F;
                player.m_6469_(player.m_269291_().m_269109_(), damage);
            }
        } else {
            // Falling below the threshold resets the damage ramp, so a later return starts the
            // damage from a low count again.
            tickCounts.remove(player);
        }

        player.m_146917_(currentFreezeTime);
        CapabilityRegistry.getCap(player).setFreezingTime(currentFreezeTime);
        SyncCapabilityManager.sync(player);
    }

    /**
     * Scans the 3x3 chunks around the player's chunk; >> 4 floors, so x = -1 gives chunk -1.
     * Thawing ice sources are skipped. Both sides of the comparison are squared; for example,
     * radius 4 accepts a squared distance up to 16. A source is found only when its own chunk is
     * among the nine, whatever its radius.
     */
    private boolean isNearFreezingSource(Player player) {
        Level world = player.m_9236_();
        BlockPos playerPos = player.m_20183_();
        int chunkRadius = 1;

        for (int chunkX = (playerPos.m_123341_() >> 4) - chunkRadius; chunkX <= (playerPos.m_123341_() >> 4) + chunkRadius; chunkX++) {
            for (int chunkZ = (playerPos.m_123343_() >> 4) - chunkRadius; chunkZ <= (playerPos.m_123343_() >> 4) + chunkRadius; chunkZ++) {
                LevelChunk chunk = world.m_6325_(chunkX, chunkZ);

                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be instanceof IFreezingBlock freezingBlock) {
                        if (be instanceof IceSourceTile iceSource && iceSource.getThawing() > 0) continue;

                        double radius = freezingBlock.getFreezingRadius();

                        if (be.m_58899_().m_123331_(playerPos) <= radius * radius) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
