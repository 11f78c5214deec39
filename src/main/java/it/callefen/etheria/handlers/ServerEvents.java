/*
 * Server-side event handlers: one adds extra damage to players hit by mobs whose persistent data
 * carries certain flags, the other sends a player the EnigmaBlocksData entries of each chunk they
 * begin watching, one packet per block.
 */
package it.callefen.etheria.handlers;

import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria")
public class ServerEvents {
    @SubscribeEvent
    public static void onMobAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof Mob mob)) return;
        if (!(event.getEntity() instanceof Player player)) return;

        CompoundTag tag = mob.getPersistentData();
        // When hasPiercingDamage is set and the draw from f_46441_ is below 0.3, the player takes
        // an extra 3.5 damage from the m_269425_ source on top of the attack.
        if (tag.m_128471_("hasPiercingDamage") && mob.m_9236_().f_46441_.m_188500_() < 0.3) {
            player.m_6469_(player.m_9236_().m_269111_().m_269425_(), 3.5f);
            player.f_19802_ = 0;
        }
        if (tag.m_128471_("ignoreArmorChance")) {
            // attackTick counts this mob's hits in its persistent data: a stored 0 becomes 1, then
            // 2, and the third hit reaches 3, deals an extra 6 damage and stores 0 again.
            int tick = tag.m_128451_("attackTick");

            tick++;

            if (tick >= 3) {
                player.m_6469_(player.m_9236_().m_269111_().m_269425_(), 6f);
                player.f_19802_ = 0;
                tick = 0;
            }
            tag.m_128405_("attackTick", tick);
        }
    }

    @SubscribeEvent
    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        ServerLevel level = event.getLevel();
        ServerPlayer player = event.getPlayer();
        ChunkPos chunkPos = event.getPos();

        // An empty map sends nothing.
        Map<BlockPos, Integer> blocks = EnigmaBlocksData.get(level).getBlocksInChunk(chunkPos);
        blocks.forEach((pos, stage) -> {
            CompoundTag tag = new CompoundTag();
            // The position travels packed as a long from m_121878_, with the stage alongside it in
            // the same tag.
            tag.m_128356_("pos", pos.m_121878_());
            tag.m_128405_("stage", stage);
            Networking.sendToClient(player, new S2CPacket(tag, 2353));
        });
    }
}
