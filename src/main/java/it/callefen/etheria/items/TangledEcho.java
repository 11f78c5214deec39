/*
 * A stackable PARADOXICAL-element item that, on its inventory tick in a player's inventory, turns
 * its whole stack into the player's tangled echo counter. The stack count is added to the
 * capability value and synced; on the server a packet describing the gain is sent to that player,
 * and then the stack's count is set to zero.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TangledEcho extends Item implements IElementItem, IMageMiconEntryItem {

    public TangledEcho() {
        super(new Properties().m_41487_(64));
    }

    @Override
    public Element getElement() {
        return Element.PARADOXICAL;
    }

    @Override
    public void m_6883_(ItemStack p_41404_, Level p_41405_, Entity p_41406_, int p_41407_, boolean p_41408_) {
        super.m_6883_(p_41404_, p_41405_, p_41406_, p_41407_, p_41408_);

        // the item is converted into the player's tangled echo counter
        if (p_41406_ instanceof Player player) {
            // Only a Player check guards this, so the addition runs on whichever side ticks the
            // item, e.g. a stack of 5 adds 5 to the counter.
            CapabilityRegistry.getCap(player).setTangledEcho(CapabilityRegistry.getCap(player).getTangledEcho() + p_41404_.m_41613_());
            SyncCapabilityManager.sync(player);

            if (player instanceof ServerPlayer serverPlayer) {
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("amount", p_41404_.m_41613_());
                tag.m_128359_("id", "tangled_echo");
                tag.m_128359_("prefix", "item.etheria.tangled_echo");
                tag.m_128359_("imageId", "etheria:textures/item/tangled_echo.png");
                tag.m_128359_("imageType", "TEXTURE");

                // The tag carries the amount, an id, a translation prefix and a texture, and is
                // sent with the number 1800.
                Networking.sendToClient(serverPlayer, new S2CPacket(tag, 1800));
            }

            // Zeroing the stack stops the same items from being added again on the next tick.
            p_41404_.m_41764_(0);
        }
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "altar_of_adaptation");
    }
}
