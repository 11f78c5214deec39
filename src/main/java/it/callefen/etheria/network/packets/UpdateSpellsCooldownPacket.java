/*
 * Adds a received cooldown amount to one named spell on the client. The current SpellsHud value
 * and the packet value are summed and passed to SpellsHud.setSpellCooldownWithCap.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.client.gui.SpellsHud;
import it.callefen.etheria.magic.spells.SpellsCooldown;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class UpdateSpellsCooldownPacket {

    private final String spell;
    private final int cooldown;

    /**
     * The string is read before the int, matching the write order in encode.
     */
    public UpdateSpellsCooldownPacket(FriendlyByteBuf buf) {
        spell = buf.m_130277_();
        cooldown = buf.readInt();
    }

    public UpdateSpellsCooldownPacket(String spell, int cooldown) {
        this.spell = spell;
        this.cooldown = cooldown;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(spell);
        buf.writeInt(cooldown);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);

        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;

        if (player == null) return;

        SpellsCooldown spellsCooldown = SpellsHud.spellsCooldown.get(spell);
        // The packet value is added to the current cooldown rather than replacing it: a current 20
        // plus a packet 40 gives 60. SpellsHud.spellsCooldown must hold an entry for spell,
        // because the result of get is used without a null check.
        SpellsHud.setSpellCooldownWithCap(spell, spellsCooldown.getCooldown() + cooldown);
    }
}
