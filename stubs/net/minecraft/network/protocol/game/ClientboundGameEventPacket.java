// Stand-in for Minecraft 1.20.1: net.minecraft.network.protocol.game.ClientboundGameEventPacket (a game event such as rain start/stop, with a value).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Only three event types exist here, and the float value is stored with no getter, unlike the real
 * getParam.
 */
public class ClientboundGameEventPacket implements Packet<ClientGamePacketListener> {
    /** START_RAINING */
    public static final Type f_132154_ = new Type(1);
    /** STOP_RAINING */
    public static final Type f_132155_ = new Type(2);
    /** RAIN_LEVEL_CHANGE */
    public static final Type f_132160_ = new Type(7);

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    /** getEvent */
    public Type m_132178_() {
        return event;
    }

    public static class Type {
        private final int id;

        public Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
