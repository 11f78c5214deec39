/*
 * Carries an item stack, an icon string and a text to the client, where a MageMiconToast showing
 * them is queued.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.client.gui.toast.MageMiconToast;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class AddToastPacket {
    private final ItemStack item;
    private final String icon;
    private final String text;

    /**
     * Reads item, icon, text in the same order encode writes them; changing one side alone breaks
     * decoding.
     */
    public AddToastPacket(FriendlyByteBuf buf) {
        this.item = buf.m_130267_();
        this.icon = buf.m_130277_();
        this.text = buf.m_130277_();
    }

    public AddToastPacket(ItemStack item, String text) {
        this.item = item;
        // With no icon given, the icon is the empty string.
        this.icon = "";
        this.text = text;
    }

    public AddToastPacket(ItemStack item, String icon, String text) {
        this.item = item;
        this.icon = icon;
        this.text = text;
    }

    public AddToastPacket(String icon, String text) {
        this.icon = icon;
        this.item = ItemStack.f_41583_;
        this.text = text;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130055_(item);
        buf.m_130070_(icon);
        buf.m_130070_(text);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The toast is added on the main thread through the work queue; the packet always reports
        // itself handled.
        ctx.get().enqueueWork(this::handleClient);

        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;

        // No toast is shown while there is no local player.
        if (player == null) {
            return;
        }

        Minecraft.m_91087_().m_91300_().m_94922_(new MageMiconToast(item, icon, text));
    }
}
