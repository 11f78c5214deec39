// Replacement for the ethecore core library: it.callefen.ethecore.systems.vfx.VFXUtils.
package it.callefen.ethecore.systems.vfx;

import it.callefen.ethecore.client.ClientVFXManager;
import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.network.Networking;
import it.callefen.ethecore.systems.vfx.data.base.IVFXData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class VFXUtils {

    private VFXUtils() {
    }

    /**
     * Plays an effect: on a server level it is sent (VFXSpawnPacket) to the players tracking the
     * chunk of its origin; on a client level it is added to ClientVFXManager directly.
     */
    public static void play(Level level, IVFXData data) {
        if (level == null || data == null) return;
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            Networking.sendTrackingChunk(serverLevel.m_46745_(BlockPos.m_274446_(data.getOrigin())), new VFXSpawnPacket(data));
        } else {
            ClientVFXManager.add(data);
        }
    }
}
