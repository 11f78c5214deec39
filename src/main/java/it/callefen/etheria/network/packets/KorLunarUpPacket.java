/*
 * Client request to raise the player's KorLunar level by up to a requested number of steps, paying
 * each level's ingredients from the inventory. The loop stops at the first level it cannot raise,
 * keeps what was raised so far, stores the new level and syncs the capability.
 */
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

        // A level is raised only while the player holds all its ingredients; a ritual's level is
        // raised by the ritual.
        int raised = 0;
        // Step n looks at the level at current plus n, e.g. current 4 and a request of 3 checks
        // levels 4, 5 and 6 in turn.
        for (; raised < level; raised++) {
            KorLunarLevel lunarLevel = KorLunarLevels.getLevel(korLunarLevel + raised);
            if (lunarLevel == null || !lunarLevel.getRitual().isEmpty() || lunarLevel.getIngredients().stream().anyMatch(need ->
                    player.m_150109_().f_35974_.stream().filter(held -> ItemStack.m_150942_(held, need)).mapToInt(ItemStack::m_41613_).sum() < need.m_41613_())) break;

            List<ItemStack> itemStacks = lunarLevel.getIngredients();

            for (ItemStack itemStack : itemStacks) {
                ItemUtils.removeItemsFromInventory(player.m_150109_(), itemStack);
            }
        }

        // A request of 0 or less raises nothing but still stores the level and syncs.
        cap.setKorLunar(korLunarLevel + raised);

        SyncCapabilityManager.sync(player);
        });
        // Marked handled at once; the work itself runs later on the server thread.
        ctx.get().setPacketHandled(true);

        return true;
    }
}
