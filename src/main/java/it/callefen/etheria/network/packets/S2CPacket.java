/*
 * Carries one CompoundTag and one int action from server to client. The action selects what the
 * client does with the tag: open screens, update animation controllers, put an item in a slot,
 * reload assets, rebuild a timed spell, spawn particles, show a toast or edit the enigma block
 * map. handle defers the work to the main thread and runs ClientHandler only on the client dist.
 * Each action reads its own set of keys from the tag. An action id with no case does nothing.
 */
package it.callefen.etheria.network.packets;

import it.callefen.ethecore.systems.animations.base.IAnimated;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.util.AnimationsLoader;
import it.callefen.ethecore.systems.geometry.util.GeometryLoader;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.gui.EtherLoomScreen;
import it.callefen.etheria.client.gui.FadeScreen;
import it.callefen.etheria.client.gui.toast.MageMiconToast;
import it.callefen.etheria.client.particles.DamageTextParticle;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.handlers.ConfigCommandHandler;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.loom.data.LoomType;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.utils.SpellManager;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-to-client twin of C2SPacket: a tag and an action id. The client side of every id is in
 * ClientHandler below, reached only on the client dist.
 */
public class S2CPacket {
    /**
     * Its layout depends on action, and some actions use the whole tag while others use a nested
     * tag.
     */
    private final CompoundTag tag;
    private final int action;

    /**
     * Reads the tag first and then the int, the same order encode writes them; swapping either
     * side would misread every packet.
     */
    public S2CPacket(FriendlyByteBuf buf) {
        this.tag = buf.m_130260_();
        this.action = buf.readInt();
    }

    public S2CPacket(CompoundTag tag, int action) {
        this.tag = tag;
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(tag);
        buf.writeInt(action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work off the network thread. The nested supplier means
        // ClientHandler, and the client classes it uses, are only touched when the dist is the
        // client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(this.tag, this.action)));
        // The packet is marked handled in every case, including when the client branch does not
        // run.
        ctx.get().setPacketHandled(true);
        return true;
    }

    /**
     * Kept as a separate nested class so its references to client-only types stay behind the
     * DistExecutor call.
     */
    private static class ClientHandler {
        private static void handle(CompoundTag tag, int action) {
            Minecraft mc = Minecraft.m_91087_();
            // Can be null when no player is present; the cases that need it return early.
            LocalPlayer player = mc.f_91074_;

            switch (action) {
                // fade title
                case 1 -> mc.m_91152_(new FadeScreen(tag.m_128461_("text"), tag.m_128451_("time"), tag.m_128451_("fade"), tag.m_128451_("color")));
                // loom roll: the open loom screen is reused for the next roll
                case 2 -> {
                    ItemStack stack = ItemStack.m_41712_(tag.m_128469_("item"));
                    // Fallback used when the tag's roll name matches no LoomType constant.
                    LoomType roll = LoomType.COMMON;
                    try {
                        // The name is upper-cased first, so "rare" and "RARE" pick the same
                        // constant. A name with no constant makes valueOf throw
                        // IllegalArgumentException, and the roll stays COMMON.
                        roll = LoomType.valueOf(tag.m_128461_("roll").toUpperCase());
                    } catch (IllegalArgumentException ignored) {
                    }
                    int index = tag.m_128451_("index");
                    int total = tag.m_128451_("total");
                    // An open EtherLoomScreen is updated in place; any other screen, or none, is
                    // replaced by a new one.
                    if (mc.f_91080_ instanceof EtherLoomScreen screen) {
                        screen.setRollData(stack, roll, index, total);
                    } else {
                        mc.m_91152_(new EtherLoomScreen(stack, roll, index, total));
                    }
                }
                // config sync
                case 111 -> ConfigCommandHandler.loadConfig(tag.m_128461_("configKey"), tag.m_128461_("json"));
                // animation state of an entity; the controller tag names its entity by "entityId"
                case 112 -> {
                    // A tag without "entityId" is skipped. The whole tag, not a nested one, goes
                    // to the controller, unlike action 113.
                    if (player == null || !tag.m_128441_("entityId")) return;
                    Entity entity = player.m_9236_().m_6815_(tag.m_128451_("entityId"));
                    if (entity instanceof IAnimated animated) {
                        animated.getController().deserializeNBT(tag);
                    }
                }
                // animation state of a block entity
                case 113 -> {
                    if (player == null) return;
                    // The block position comes from three separate int keys, not from a packed
                    // value as in action 2353.
                    BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
                    BlockEntity tile = player.m_9236_().m_7702_(pos);
                    if (tile instanceof IAnimatedTile animated) {
                        animated.getController().deserializeNBT(tag.m_128469_("controller"));
                    }
                }
                // item put back into an inventory slot
                case 153 -> {
                    int slot = tag.m_128451_("slot");
                    // A negative slot is ignored.
                    if (player == null || slot < 0) return;
                    // The item is built from the same tag that holds "slot", so the item's own
                    // keys sit beside it at the top level.
                    player.m_150109_().m_6836_(slot, ItemStack.m_41712_(tag));
                    player.m_150109_().m_6596_();
                }
                // reload geometry and animations
                case 201 -> {
                    GeometryLoader.init();
                    AnimationsLoader.init();
                }
                // client copy of a timed spell
                case 1231 -> {
                    if (player == null) return;
                    Level level = player.m_9236_();
                    Vec3 pos = new Vec3(tag.m_128459_("posX"), tag.m_128459_("posY"), tag.m_128459_("posZ"));
                    // The target is looked up only when "targetId" is present; otherwise, or when
                    // no entity has that id, it is null.
                    Entity target = tag.m_128441_("targetId") ? level.m_6815_(tag.m_128451_("targetId")) : null;
                    ActiveSpell spell = createClientSpell(tag.m_128461_("spellId"), level, pos, player, target,
                            tag.m_128457_("radius"), tag.m_128451_("maxAge"));
                    // Copying the server's age lets the client copy continue from the server's
                    // progress instead of starting over.
                    spell.age = tag.m_128451_("age");
                    // Covers spells built without the tag's radius, such as the default
                    // ActiveSpell. The tag value is copied in only when the built radius is not
                    // positive, and that value may itself be zero.
                    if (spell.radius <= 0) spell.radius = tag.m_128457_("radius");
                    SpellManager.addClientSpell(spell);
                }
                // ritual finished: a rising stream and a ring of glow at the altar or pedestal
                case 1437 -> {
                    if (player == null) return;
                    Level level = player.m_9236_();
                    Element element = Element.ofString(tag.m_128461_("element"));
                    Color color = ElementsUtils.getColorByElement(element);
                    // Block coordinates are shifted by 0.5 to the block centre; x = 10, y = 64, z
                    // = -3 gives 10.5, 64.5, -2.5.
                    Vec3 center = new Vec3(tag.m_128451_("x") + 0.5, tag.m_128451_("y") + 0.5, tag.m_128451_("z") + 0.5);
                    // The stream runs from the centre to a point 6 blocks straight above it.
                    ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(center, center.m_82520_(0.0, 6.0, 0.0),
                            color, 3.0F, 0.15F, 30.0F, 40, 0.0F, 0.6F,
                            ParticleUtils.EtherStreamPaths.spiralPath(0.4, 2.0, System.nanoTime()), level.m_46472_()));
                    // Twenty-four glow particles sit on a circle of radius 1 around the centre at
                    // its height, 15 degrees apart. Each drifts outward and upward at 0.05 per
                    // axis. For i = 6 the angle is pi/2, so the particle starts at x + 0, z + 1
                    // with velocity 0, 0.05, 0.05.
                    for (int i = 0; i < 24; i++) {
                        double angle = 2 * Math.PI * i / 24.0;
                        level.m_7106_(new GlowingParticleData(color, 0.2f, 30, 0.0f),
                                center.f_82479_ + Math.cos(angle), center.f_82480_, center.f_82481_ + Math.sin(angle),
                                Math.cos(angle) * 0.05, 0.05, Math.sin(angle) * 0.05);
                    }
                }
                // gain toast (skill points, tangled echo, ...)
                case 1800 -> {
                    int amount = tag.m_128451_("amount");
                    // Only non-negative amounts get an explicit plus. For example 3 gives "+3 "
                    // and 0 gives "+0 ", while -2 gives "-2 " because the sign comes from the
                    // number; the prefix text follows the space.
                    String text = (amount >= 0 ? "+" : "") + amount + " " + Component.m_237115_(tag.m_128461_("prefix")).getString();
                    String imageId = tag.m_128461_("imageId");
                    // The icon stays ItemStack.f_41583_ unless imageType is "ITEM" in any letter
                    // case and the registry lookup returns a non-null item.
                    ItemStack icon = ItemStack.f_41583_;
                    if ("ITEM".equalsIgnoreCase(tag.m_128461_("imageType"))) {
                        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(imageId));
                        if (item != null) icon = new ItemStack(item);
                    }
                    // imageId is passed even when an item icon was found, so the toast receives
                    // both.
                    mc.m_91300_().m_94922_(new MageMiconToast(icon, imageId, text));
                }
                // damage number above the hit entity
                case 1927 -> {
                    // Uses the client level field rather than the player, so it works whenever a
                    // level exists.
                    ClientLevel level = mc.f_91073_;
                    if (level == null) return;
                    Entity entity = level.m_6815_(tag.m_128451_("entityId"));
                    if (entity == null) return;
                    // The particle is built directly and handed to mc.f_91061_ instead of being
                    // spawned through the level. The entity's m_20206_ is added to its vertical
                    // coordinate.
                    DamageTextParticle particle = new DamageTextParticle(level,
                            entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(),
                            tag.m_128457_("damage"), tag.m_128471_("isCrit"), Element.ofString(tag.m_128461_("element")));
                    mc.f_91061_.m_107344_(particle);
                }
                // enigma block stage; -1 removes the block
                case 2353 -> {
                    // The position comes from a single packed long key.
                    BlockPos pos = BlockPos.m_122022_(tag.m_128454_("pos"));
                    int stage = tag.m_128451_("stage");
                    // Only exactly -1 removes the entry; any other stage, including other negative
                    // values, is stored. A later packet for the same position overwrites the
                    // earlier stage.
                    if (stage == -1) EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.remove(pos);
                    else EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.put(pos, stage);
                }
                default -> {
                }
            }
        }

        /**
         * Rebuilds on the client the spell the server started. The tag only carries position,
         * target, radius and age, so the cast direction is the local player's look, and other
         * settings take the fallbacks SpellsCast uses when nothing is configured.
         */
        private static ActiveSpell createClientSpell(String spellId, Level level, Vec3 pos, Player player, Entity target, float radius, int maxAge) {
            // Read once and shared by every spell kind that takes a direction.
            Vec3 look = player.m_20154_();
            // Matched exactly on the id string. Only decompression, ocean_cleaver and the default
            // case receive the target; every other kind passes no target.
            return switch (spellId) {
                case "decompression" -> new SpellManager.DecompressionSpell(spellId, level, pos, player, target, null, maxAge);
                case "ocean_cleaver" -> new SpellManager.OceanCleaverSpell(spellId, level, pos, player, target, null, maxAge);
                // A positive tag radius wins over the fallback: radius 0 gives 2.5, radius 4 gives
                // 4. The same pattern applies with each kind's own fallback below.
                case "riptide_push" -> new SpellManager.RiptidePushSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 2.5f, look);
                case "singular_dome" -> new SpellManager.SingularDomeSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 5f);
                case "infernal_lash" -> new SpellManager.InfernalLashSpell(spellId, level, pos, player, null, maxAge, 8f, radius > 0 ? radius : 5.5f, 80, look);
                // The extra duration is maxAge minus 105, held between 6 and 12: maxAge 110 gives
                // 5, raised to 6; 115 gives 10; 200 gives 95, cut to 12.
                case "ignite_dash" -> new SpellManager.IgniteDashSpell(spellId, level, pos, player, null, maxAge, Math.max(6, Math.min(12, maxAge - 105)), 1.8f, 100, look);
                case "absolute_zero" -> new SpellManager.AbsoluteZeroSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 10f, 160);
                case "frozen_orbit" -> new SpellManager.FrozenOrbitSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 2.5f, 3);
                case "frost_shackles" -> new SpellManager.FrostConeSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 9f, 80, look);
                case "phoenix_rise" -> new SpellManager.PhoenixRiseSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 6.5f);
                // maxAge minus 2, but at least 1: maxAge 20 gives 18, maxAge 2 gives 1.
                case "wind_dash" -> new SpellManager.WindDashSpell(spellId, level, pos, player, null, maxAge, Math.max(1, maxAge - 2), radius > 0 ? radius : 2.5f, 2.2f, look);
                case "sky_crash" -> new SpellManager.SkyCrashSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 6f);
                case "ocean_maelstrom" -> new SpellManager.OceanMaelstromSpell(spellId, level, pos, player, null, maxAge, radius > 0 ? radius : 6f, 3f);
                case "aqua_scalpel" -> new SpellManager.AquaScalpelSpell(spellId, level, pos, player, null, maxAge, look.m_82490_(2.6));
                case "mirror_ricochet" -> new SpellManager.MirrorRicochetSpell(spellId, level, pos, player, null, maxAge, look.m_82490_(1.4));
                // An id not listed above still produces a plain ActiveSpell, so every action 1231
                // packet adds a client spell.
                default -> new ActiveSpell(spellId, level, pos, player, target, null, maxAge);
            };
        }
    }
}
