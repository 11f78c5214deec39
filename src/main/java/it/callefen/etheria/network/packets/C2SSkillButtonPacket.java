/*
 * Client-to-server skill tree request holding a skill id, an action type, a point amount and a
 * UUID. On the server thread the handler resolves the player from the network context or, failing
 * that, by UUID in one server level, and does nothing unless that player is a ServerPlayer. For an
 * existing skill it buys, upgrades or toggles it, paying with skill points or tangled echo, syncs
 * the capability and sends an S2CPacket with action 1800 reporting the negated cost. An unknown
 * skill id only triggers a sync; an unknown type does nothing.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class C2SSkillButtonPacket {
    private String id = "";
    private String type = "";
    private int points = 0;
    private UUID uuid = UUID.randomUUID();

    /**
     * Writes id, type, points, uuid; the buffer constructor must read them in this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
        buf.m_130070_(type);
        buf.writeInt(points);
        buf.m_130077_(uuid);
    }

    public C2SSkillButtonPacket(String id, String type, int points, UUID uuid) {
        this.id = id;
        this.type = type;
        this.points = points;
        this.uuid = uuid;
    }

    public C2SSkillButtonPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130277_();
        this.type = buf.m_130277_();
        this.points = buf.readInt();
        this.uuid = buf.m_130259_();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
        Player sender = null;
        if (ctx.get().getSender() != null) {
            sender = ctx.get().getSender();
        } else {
            // This path needs a running server, since the level is fetched from it without a null
            // check.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerLevel level = server.m_129880_(Level.f_46428_);
            // A found entity that is also a Player is required; otherwise sender stays null and
            // nothing below runs.
            if ((level != null ? level.m_8791_(this.uuid) : null) != null && level.m_8791_(this.uuid) instanceof Player) {
                sender = (Player) level.m_8791_(this.uuid);
            }
        }

        if (sender instanceof ServerPlayer) {

            if (!SkillsUtils.getSkillById(sender, id).isEmpty()) {
                switch (type) {
                    case "upgrade":
                        // Needs an unlocked skill, an offer at least the skill's required upgrade
                        // points, and a skill-point balance covering the offer. E.g. required 3,
                        // offer 5, balance 4 is rejected; offer 3, balance 4 raises the level and
                        // leaves 1.
                        if (!SkillsUtils.isSkillUnlockd(sender, id) || points < SkillsUtils.getInfoSkillById(id).getReqUpPoints() || CapabilityRegistry.getCap(sender).getSkillPoints() < points) {
                            break;
                        }

                        // The level rises by exactly one whatever the offer, while the full
                        // offered amount is charged.
                        SkillsUtils.getSkillById(sender, id).get().setLvl(SkillsUtils.getSkillById(sender, id).get().getLvl()+1);

                        CapabilityRegistry.getCap(sender).setSkillPoints(CapabilityRegistry.getCap(sender).getSkillPoints() - points);

                        // Clamps any negative balance to zero.
                        if (CapabilityRegistry.getCap(sender).getSkillPoints() < 0) {
                            CapabilityRegistry.getCap(sender).setSkillPoints(0);
                        }

                        SyncCapabilityManager.sync(sender);

                        // Always matches here, since the outer check already did; it only binds sp
                        // for sending.
                        if (sender instanceof ServerPlayer sp) {
                            CompoundTag tag = new CompoundTag();
                            // Payload for the client display: amount is the negated cost, e.g.
                            // spending 5 sends -5, plus id, translation prefix and texture.
                            tag.m_128405_("amount", -points);
                            tag.m_128359_("id", "skill_point");
                            tag.m_128359_("prefix", "item.etheria.skill_point");
                            tag.m_128359_("imageId", "etheria:textures/gui/skill_point.png");
                            tag.m_128359_("imageType", "TEXTURE");

                            Networking.sendToClient(sp, new S2CPacket(tag, 1800));
                        }

                        break;
                    case "upgrade_echo":
                        // Same rules as "upgrade", but paid from the tangled echo balance and
                        // reported with the echo id, prefix and texture.
                        if (!SkillsUtils.isSkillUnlockd(sender, id) || points < SkillsUtils.getInfoSkillById(id).getReqUpPoints() || CapabilityRegistry.getCap(sender).getTangledEcho() < points) {
                            break;
                        }

                        SkillsUtils.getSkillById(sender, id).get().setLvl(SkillsUtils.getSkillById(sender, id).get().getLvl()+1);

                        CapabilityRegistry.getCap(sender).setTangledEcho(CapabilityRegistry.getCap(sender).getTangledEcho() - points);

                        if (CapabilityRegistry.getCap(sender).getTangledEcho() < 0) {
                            CapabilityRegistry.getCap(sender).setTangledEcho(0);
                        }

                        SyncCapabilityManager.sync(sender);

                        if (sender instanceof ServerPlayer sp) {
                            CompoundTag tag = new CompoundTag();
                            tag.m_128405_("amount", -points);
                            tag.m_128359_("id", "tangled_echo-");
                            tag.m_128359_("prefix", "item.etheria.tangled_echo");
                            tag.m_128359_("imageId", "etheria:textures/item/tangled_echo.png");
                            tag.m_128359_("imageType", "TEXTURE");

                            Networking.sendToClient(sp, new S2CPacket(tag, 1800));
                        }

                        break;
                    case "buy":
                        // Buying does not check the unlocked state, only that the offer meets the
                        // required purchase points and the skill-point balance covers it.
                        if (points < SkillsUtils.getInfoSkillById(id).getReqPoints() || CapabilityRegistry.getCap(sender).getSkillPoints() < points) {
                            break;
                        }
                        // The skill is unlocked, set to level 1 and activated before payment is
                        // deducted.
                        SkillsUtils.unlockSkillById(sender, id, true);
                        SkillsUtils.getSkillById(sender, id).get().setLvl(1);
                        SkillsUtils.getSkillById(sender, id).get().setActive(true);

                        CapabilityRegistry.getCap(sender).setSkillPoints(CapabilityRegistry.getCap(sender).getSkillPoints() - points);
                        if (CapabilityRegistry.getCap(sender).getSkillPoints() < 0) {
                            CapabilityRegistry.getCap(sender).setSkillPoints(0);
                        }

                        SyncCapabilityManager.sync(sender);

                        if (sender instanceof ServerPlayer sp) {
                            CompoundTag tag = new CompoundTag();
                            tag.m_128405_("amount", -points);
                            tag.m_128359_("id", "skill_point");
                            tag.m_128359_("prefix", "item.etheria.skill_point");
                            tag.m_128359_("imageId", "etheria:textures/gui/skill_point.png");
                            tag.m_128359_("imageType", "TEXTURE");

                            Networking.sendToClient(sp, new S2CPacket(tag, 1800));
                        }

                        break;
                    case "buy_echo":
                        // Same as "buy", but paid from tangled echo and reported with the echo
                        // payload.
                        if (points < SkillsUtils.getInfoSkillById(id).getReqPoints() || CapabilityRegistry.getCap(sender).getTangledEcho() < points) {
                            break;
                        }
                        SkillsUtils.unlockSkillById(sender, id, true);
                        SkillsUtils.getSkillById(sender, id).get().setLvl(1);
                        SkillsUtils.getSkillById(sender, id).get().setActive(true);

                        CapabilityRegistry.getCap(sender).setTangledEcho(CapabilityRegistry.getCap(sender).getTangledEcho() - points);
                        if (CapabilityRegistry.getCap(sender).getTangledEcho() < 0) {
                            CapabilityRegistry.getCap(sender).setTangledEcho(0);
                        }

                        SyncCapabilityManager.sync(sender);

                        if (sender instanceof ServerPlayer sp) {
                            CompoundTag tag = new CompoundTag();
                            tag.m_128405_("amount", -points);
                            tag.m_128359_("id", "tangled_echo-");
                            tag.m_128359_("prefix", "item.etheria.tangled_echo");
                            tag.m_128359_("imageId", "etheria:textures/item/tangled_echo.png");
                            tag.m_128359_("imageType", "TEXTURE");

                            Networking.sendToClient(sp, new S2CPacket(tag, 1800));
                        }

                        break;
                    case "active":

                        // Toggling needs an unlocked skill and costs nothing; points is ignored.
                        if (!SkillsUtils.isSkillUnlockd(sender, id)) {
                            break;
                        }

                        // Flips the active flag in either direction.
                        SkillsUtils.getSkillById(sender, id).get().setActive(!SkillsUtils.getSkillById(sender, id).get().isActive());

                        SyncCapabilityManager.sync(sender);

                        break;
                    default:
                        break;
                }
            } else {
                // An id with no matching skill still syncs, resending the player's current
                // server-side state.
                SyncCapabilityManager.sync(sender);
            }
        }
        });
    }
}
