/*
 * Client-to-server request to cast a named spell with an optional target point sent as three
 * floats. The handler rebuilds the point, turns the sentinel into null and casts on the server
 * thread.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.magic.spells.SpellsCast;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class CastSpellPacket {
    private final String spell;
    private final float x;
    private final float y;
    private final float z;

    public CastSpellPacket(FriendlyByteBuf buf) {
        this.spell = buf.m_130277_();
        this.x = buf.readFloat();
        this.y = buf.readFloat();
        this.z = buf.readFloat();
    }

    // 0.001 on every axis marks a cast without a target position
    public CastSpellPacket(String spell) {
        this.spell = spell;
        this.x = 0.001f;
        this.y = 0.001f;
        this.z = 0.001f;
    }

    public CastSpellPacket(String spell, Vec3 pos) {
        this.spell = spell;
        // Coordinates are narrowed to float, so large positions lose precision.
        this.x = (float) pos.f_82479_;
        this.y = (float) pos.f_82480_;
        this.z = (float) pos.f_82481_;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(spell);
        buf.writeFloat(x);
        buf.writeFloat(y);
        buf.writeFloat(z);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Packets without a server sender are rejected and nothing is cast.
        if (player == null) return false;

        Vec3 vec3 = new Vec3(x, y, z);

        // Exact float comparison works because the sentinel is written and read as the same float
        // literal.
        if (x == 0.001f && y == 0.001f && z == 0.001f) {
            vec3 = null;
        }

        // Copied into an effectively final local, since the lambda cannot capture the reassigned
        // vec3.
        Vec3 target = vec3;
        ctx.get().enqueueWork(() -> SpellsCast.cast(player, spell, target));

        return true;
    }
}
