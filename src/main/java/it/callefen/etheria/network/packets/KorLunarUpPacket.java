package it.callefen.etheria.network.packets;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.korlunar.data.KorLunarLevel;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ItemUtils;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class KorLunarUpPacket {
    private final int level;

    public KorLunarUpPacket(FriendlyByteBuf buf) {
        this.level = buf.readInt();
    }

    public KorLunarUpPacket(int level) {
        this.level = level;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(level);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) return false;

        ctx.get().enqueueWork(() -> {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        int korLunarLevel = cap.getKorLunar();

        for (int i = 0; i < Math.max(level, 1); i++) {
            KorLunarLevel lunarLevel = KorLunarLevels.getLevel(korLunarLevel + i);

            List<ItemStack> itemStacks = lunarLevel.getIngredients();

            for (ItemStack itemStack : itemStacks) {
                ItemUtils.removeItemsFromInventory(player.m_150109_(), itemStack);
            }
        }

        cap.setKorLunar(korLunarLevel + level);

        SyncCapabilityManager.sync(player);
        });
        ctx.get().setPacketHandled(true);

        return true;
    }
}
