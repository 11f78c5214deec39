// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.LocalPlayer (the player of this client, with its movement input).
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player, placed at the origin of a client level (move it with m_7678_). */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
