/*
 * Client-to-server packet with an NBT tag of arguments and an integer action code. The handler
 * rejects packets without a server sender, then on the server thread switches on the code to
 * change the player's capability (elements, stars, spells, active spells, a HUD flag) and syncs it
 * back. Codes with no case do nothing. Code 312 instead reads block coordinates from the tag and
 * answers with an S2CPacket carrying that block entity's animation controller.
 */
package it.callefen.etheria.network.packets;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.NetworkEvent;

public class C2SPacket {
    private final CompoundTag tag;
    private final int action;

    /**
     * Reads the tag and then the action, mirroring encode.
     */
    public C2SPacket(FriendlyByteBuf buf) {
        this.tag = buf.m_130260_();
        this.action = buf.readInt();
    }

    public C2SPacket(CompoundTag tag, int action) {
        this.tag = tag;
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(tag);
        buf.writeInt(action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Returning false leaves the packet unhandled and queues no work.
        if (player == null) return false;

        ctx.get().enqueueWork(() -> {
        switch (action) {
            // activate element
            case 1:
            {
                String string = tag.m_128461_("element");
                Element element = Element.NONE;
                try {
                    // The tag value is uppercased before lookup, so "x" is matched as "X"; a name
                    // matching no constant leaves NONE, which is still passed to the capability.
                    element = Element.valueOf(string.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                }

                EtheriaCapability cap = CapabilityRegistry.getCap(player);

                cap.activateElement(element);

                SyncCapabilityManager.sync(player);
                break;
            }
            // deactivate element
            case 847:
            {
                // Same element lookup as action 1, but the element is deactivated.
                String string = tag.m_128461_("element");
                Element element = Element.NONE;
                try {
                    element = Element.valueOf(string.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                }

                EtheriaCapability cap = CapabilityRegistry.getCap(player);

                cap.deactivateElement(element);

                SyncCapabilityManager.sync(player);
                break;
            }
            // learn and activate element
            case 806:
            {
                String string = tag.m_128461_("element");
                Element element = Element.NONE;
                try {
                    element = Element.valueOf(string.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                }

                EtheriaCapability cap = CapabilityRegistry.getCap(player);

                // Learning comes before activation, and both are covered by one sync.
                cap.learnElement(element);
                cap.activateElement(element);

                SyncCapabilityManager.sync(player);
                break;
            }
            case 1104:
            {
                // Acts only when the star lookup for this id is non-empty; otherwise no sync is
                // sent.
                if (!StarUtils.getStarById(player, tag.m_128461_("id")).isEmpty()) {
                    StarUtils.unlockStarById(player, tag.m_128461_("id"), true);

                    SyncCapabilityManager.sync(player);
                }

                break;
            }
            case 759:
            {
                // Gated on the star lookup with the same id, then the spell with that id is
                // unlocked.
                if (!StarUtils.getStarById(player, tag.m_128461_("id")).isEmpty()) {
                    SpellsUtils.getSpell(player, tag.m_128461_("id")).setUnlock(true);

                    SyncCapabilityManager.sync(player);
                }

                break;
            }
            case 406:
            {
                // Replaces the whole active-spell map: each tag key becomes a spell id mapped to
                // its int value, e.g. {a:0, b:2} gives a→0, b→2, and an empty tag clears all
                // active spells.
                CapabilityRegistry.getCap(player).getActiveSpells().clear();

                for (String spellId : tag.m_128431_()) {
                    int baseIndex = tag.m_128451_(spellId);
                    CapabilityRegistry.getCap(player).getActiveSpells().put(spellId, baseIndex);
                }

                SyncCapabilityManager.sync(player);
                break;
            }

            case 2: {
                // Only turns the loom HUD flag off; no action here turns it on.
                CapabilityRegistry.getCap(player).setLoomHud(false);

                SyncCapabilityManager.sync(player);
                break;
            }

            case 312: {
                BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
                // If this check fails nothing is read from the chunk and no reply is sent.
                if (!player.m_9236_().m_46749_(pos)) break;
                if (player.m_9236_().m_46745_(pos).m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE) instanceof IAnimatedTile animated) {
                    // The request tag is reused: the serialized controller is added under
                    // "controller" and the same tag, coordinates included, returns with action
                    // 113.
                    tag.m_128365_("controller", animated.getController().serializeNBT());
                    Networking.sendToClient(player, new S2CPacket(tag, 113));
                }
                break;
            }
        }
        });

        return true;
    }
}
