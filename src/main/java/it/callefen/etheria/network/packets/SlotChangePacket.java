/*
 * Handles a client request that edits the sender's inventory, saved spells or equipped artifacts,
 * chosen by actionId. The two stacks carry tags naming inventory slots (etheria$slot_id,
 * etheria$slot_id_2, and for some actions etheria$slot_id_3 or etheria$salvage_slots). handle
 * reads those indices and strips the markers, and for the upgrade actions it checks that the named
 * slots still hold the same items before taking their tags. Most branches then write a result into
 * slot1, take one item from slot2 and mark the inventory changed. All of this runs queued on the
 * server thread, with the player taken from the network context.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.WeaponUtils;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SlotChangePacket {
    private final int slotId;
    private final int actionId;
    /**
     * Client copies of the held item and the material; their tags carry the slot markers, and for
     * upgrade actions the server's stored tags replace theirs.
     */
    private final ItemStack stack;
    private final ItemStack newStack;

    public SlotChangePacket(int slotId, int actionId, ItemStack stack, ItemStack newStack) {
        this.slotId = slotId;
        this.actionId = actionId;
        this.stack = stack;
        this.newStack = newStack;
    }

    public static SlotChangePacket decode(FriendlyByteBuf buf) {
        int slotId = buf.readInt();
        int actionId = buf.readInt();
        // Decoded in the same order encode writes: slot, action, then the two stacks.
        ItemStack stack = buf.m_130267_();
        ItemStack newStack = buf.m_130267_();
        return new SlotChangePacket(slotId, actionId, stack, newStack);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(slotId);
        buf.writeInt(actionId);
        buf.m_130055_(stack);
        buf.m_130055_(newStack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();

            if (player != null) {
                Inventory inv = player.m_150109_();

                // -1 only when the stack has no tag at all; the branches test against -1 before
                // writing to a slot.
                var slot1 = stack.m_41782_() ? stack.m_41783_().m_128451_("etheria$slot_id") : -1;
                var slot2 = newStack.m_41782_() ? newStack.m_41783_().m_128451_("etheria$slot_id_2") : -1;

                // The markers are stripped before any result is built from these copies, so they
                // do not end up on stored items.
                if (stack.m_41782_())
                    stack.m_41783_().m_128473_("etheria$slot_id");

                if (newStack.m_41782_())
                    newStack.m_41783_().m_128473_("etheria$slot_id_2");

                // The upgrades read the tagged slots: those must hold the same items as the client's
                // copies, and the copies take those stacks' tags.
                var held = slot1 >= 0 && slot1 < inv.m_6643_() ? inv.m_8020_(slot1) : ItemStack.f_41583_;
                // slot2 must differ from slot1; if both markers name one slot, material is empty
                // and the upgrade actions return below.
                var material = slot2 >= 0 && slot2 < inv.m_6643_() && slot2 != slot1 ? inv.m_8020_(slot2) : ItemStack.f_41583_;
                // Actions 0, 1, 3, 5, 6 and 7 need both tagged slots to match the client's items;
                // the other actions skip this check.
                if (actionId == 0 || actionId == 1 || actionId == 3 || actionId == 5 || actionId == 6 || actionId == 7) {
                    // Returns without changes when either slot is empty or holds a different item
                    // from the one the client sent.
                    if (held.m_41619_() || material.m_41619_() || held.m_41720_() != stack.m_41720_() || material.m_41720_() != newStack.m_41720_()) return;
                    // The server-side tags replace the client's, so the upgrade math below runs on
                    // the stats stored in the inventory.
                    stack.m_41751_(held.m_41783_() == null ? null : held.m_41783_().m_6426_());
                    newStack.m_41751_(material.m_41783_() == null ? null : material.m_41783_().m_6426_());
                }

                if (actionId == 0) {
                    // A STORM_HEART material maxes the held artifact's stats; any other material
                    // adds its artifact XP to a copy of the held item.
                    var upgradedItem = material.m_41720_() == ItemRegistry.STORM_HEART.get() ? ArtifactStatsManager.levelUpStatsMax(held.m_41777_()) : ArtifactStatsManager.addXp(held.m_41777_(), ArtifactStatsManager.getArtifactXp(material.m_41777_()));
                    if (upgradedItem.m_41782_())
                        upgradedItem.m_41783_().m_128473_("etheria$slot_id");

                    if (slot1 != -1) inv.m_6836_(slot1, upgradedItem);
                    // Only one material item is used up, even from a larger stack.
                    if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);

                    inv.m_6596_();
                } else if (actionId == 1) {
                    // Stats go from the material copy onto a copy of the held item, and the result
                    // replaces slot1.
                    ItemStack transferItem = ArtifactStatsManager.transferStats(newStack.m_41777_(), stack.m_41777_());
                    if (transferItem.m_41782_()) {
                        transferItem.m_41783_().m_128473_("etheria$slot_id");
                    }
                    if (slot1 != -1) inv.m_6836_(slot1, transferItem);
                    if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                    inv.m_6596_();
                } else if (actionId == 2) {
                    // Applies the material's stats to the player's saved spell named by the
                    // scroll's spell_id; slot1 is left unchanged.
                    if (stack.m_41720_() instanceof SpellScrollItem && stack.m_41782_() && stack.m_41783_().m_128441_("spell_id")) {
                        Spell spell = ArtifactStatsManager.transferStats(newStack.m_41777_(), SpellsUtils.getSpell(player, stack.m_41783_().m_128461_("spell_id")));
                        SpellsUtils.putSpell(player, spell);

                        if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                        inv.m_6596_();
                    }
                } else if (actionId == 3) {
                    // Re-initialises a copy of the held artifact with 0.0F.
                    ItemStack transferItem = ArtifactStatsManager.init(stack.m_41777_(), 0.0F);
                    if (transferItem.m_41782_()) {
                        transferItem.m_41783_().m_128473_("etheria$slot_id");
                    }

                    // Send the item to the client
                    CompoundTag tag = new CompoundTag();
                    // The client is told about the new item directly, as a tag holding the stack
                    // and its slot, sent under code 153.
                    transferItem.m_41777_().m_41739_(tag);
                    // slot1 may be -1 here if the held stack had no tag; the client receives that
                    // value as it is.
                    tag.m_128405_("slot", slot1);

                    Networking.sendToClient(player, new S2CPacket(tag, 153));

                    // Update the server inventory
                    if (slot1 != -1) inv.m_6836_(slot1, transferItem);
                    if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                    inv.m_6596_();
                } else if (actionId == 4) {
                    if (stack.m_41720_() instanceof SpellScrollItem && stack.m_41782_() && stack.m_41783_().m_128441_("spell_id") && !SpellsUtils.isMaxLevel(player, stack.m_41783_().m_128461_("spell_id"))) {
                        Spell spell = SpellsUtils.getSpell(player, stack.m_41783_().m_128461_("spell_id"));
                        spell.setLevel(spell.getLevel() + 1);

                        SpellsUtils.putSpell(player, spell);

                        if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                        inv.m_6596_();
                    }
                } else if (actionId == 5) {
                    // Weapons at level 60 or higher get no XP and nothing is consumed.
                    if (WeaponUtils.getLevel(stack.m_41777_()) < 60) {
                        int xp = 0;
                        var mat = newStack.m_41777_().m_41720_();

                        // XP per material: shard 10, ingot 40, core 120, essence 1500, aero, pyro
                        // or cryo item 200; any other item gives 0 but is still used up.
                        if (mat == ItemRegistry.ETHER_SHARD.get()) {
                            xp = 10;
                        } else if (mat == ItemRegistry.ETHER_INGOT.get()) {
                            xp = 40;
                        } else if (mat == ItemRegistry.ETHER_CORE.get()) {
                            xp = 120;
                        } else if (mat instanceof EssenceItem) {
                            xp = 1500;
                        } else if (mat instanceof AeroItem || mat instanceof PyroItem || mat instanceof CryoItem) {
                            xp = 200;
                        }

                        var itemStack = WeaponUtils.addXp(stack.m_41777_(), xp);

                        if (itemStack.m_41782_())
                            itemStack.m_41783_().m_128473_("etheria$slot_id");

                        if (slot1 != -1) inv.m_6836_(slot1, itemStack);
                        if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                        inv.m_6596_();
                    }
                } else if (actionId == 6) { // Weapon stars upgrades
                    // Stars merge only between two stacks of the same weapon item.
                    if (stack.m_41777_().m_41720_() == newStack.m_41777_().m_41720_()) {
                        var starsHeld = WeaponUtils.getStars(stack.m_41777_());
                        var starsSlot = WeaponUtils.getStars(newStack.m_41777_());

                        // A held weapon already at 5 stars is left as is and keeps its material.
                        if (starsHeld < 5) {
                            // Stars add up and cap at 5; for example 3 held plus 4 from the
                            // material gives 5, and the rest is lost.
                            var combined = Math.min(starsSlot + starsHeld, 5);
                            var resultStack = WeaponUtils.setStars(stack.m_41777_(), combined);

                            if (resultStack.m_41782_()) {
                                resultStack.m_41783_().m_128473_("etheria$slot_id");
                            }

                            if (slot1 != -1) inv.m_6836_(slot1, resultStack);
                            if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                            inv.m_6596_();
                        }
                    }
                } else if (actionId == 7) { // Artifact stars upgrades
                    // Only artifacts merge, and only with the same artifact item.
                    if (stack.m_41720_() instanceof ArtifactItem && stack.m_41720_() == newStack.m_41720_()) {
                        var starsHeld = ArtifactStatsManager.getStars(stack);
                        var starsSlot = ArtifactStatsManager.getStars(newStack);

                        if (starsHeld < 5) {
                            var combined = Math.min(starsSlot + starsHeld, 5);
                            var resultStack = stack.m_41777_();

                            ArtifactStatsManager.setStars(resultStack, combined);
                            // Level stats are applied again with the new star count, using the
                            // artifact's current level and paradoxical flag.
                            ArtifactStatsManager.applyLevelStats(resultStack.m_41784_(), ArtifactStatsManager.getLevel(resultStack), ArtifactStatsManager.isParadoxical(resultStack));

                            if (resultStack.m_41782_()) {
                                resultStack.m_41783_().m_128473_("etheria$slot_id");
                            }

                            if (slot1 != -1) inv.m_6836_(slot1, resultStack);
                            if (slot2 != -1) inv.m_8020_(slot2).m_41774_(1);
                            inv.m_6596_();
                        }
                    }
                } else if (actionId == 10) {
                    // Replace 3 input slots with one random artifact
                    int slot3 = stack.m_41782_() ? stack.m_41783_().m_128451_("etheria$slot_id_3") : -1;
                    // All three indices must fall inside the main inventory list before anything
                    // is cleared.
                    if (slot1 >= 0 && slot2 >= 0 && slot3 >= 0 && slot1 < inv.f_35974_.size() && slot2 < inv.f_35974_.size() && slot3 < inv.f_35974_.size()) {
                        // Consume all three
                        inv.m_6836_(slot1, ItemStack.f_41583_);
                        inv.m_6836_(slot2, ItemStack.f_41583_);
                        inv.m_6836_(slot3, ItemStack.f_41583_);

                        // Give random artifact
                        var allArt = ItemUtils.getAllArtifacts();
                        // The index is drawn from the player's random source, from 0 to size - 1.
                        var randomItem = allArt.get(player.m_217043_().m_188503_(allArt.size()));
                        ItemStack result = ArtifactStatsManager.init(new ItemStack(randomItem));

                        // When m_36054_ cannot place the result, it goes to m_36176_ instead.
                        if (!inv.m_36054_(result)) {
                            player.m_36176_(result, false);
                        }

                        inv.m_6596_();
                    }
                } else if (actionId == 11) {
                    // Remove artifacts from inventory and give essences
                    int[] slots = stack.m_41782_() ? stack.m_41783_().m_128465_("etheria$salvage_slots") : new int[0];
                    // Without a salvage list, only slot1 is salvaged; with neither, nothing
                    // happens.
                    if (slots.length == 0) {
                        // Fall back to the single slot
                        if (slot1 >= 0) slots = new int[]{ slot1 };
                    }

                    int total = 0;
                    // Out-of-range indices and non-artifacts are skipped; for example artifacts
                    // with 0 and 3 stars give 1 + 3 = 4 essences.
                    for (int s : slots) {
                        if (s >= 0 && s < inv.f_35974_.size()) {
                            var art = inv.m_8020_(s);
                            if (art.m_41720_() instanceof ArtifactItem) {
                                total += getSalvageEssenceCount(art);
                                inv.m_6836_(s, ItemStack.f_41583_);
                            }
                        }
                    }

                    if (total > 0) {
                        int maxStack = ItemRegistry.ESSENCE_ETHER.get().m_41459_();
                        int remaining = total;
                        // Splits the total into stacks no larger than the item's stack limit; for
                        // example 70 with a limit of 64 gives 64, then 6.
                        while (remaining > 0) {
                            int give = Math.min(remaining, maxStack);
                            ItemStack essence = new ItemStack(ItemRegistry.ESSENCE_ETHER.get(), give);
                            if (!inv.m_36054_(essence)) {
                                player.m_36176_(essence, false);
                            }
                            remaining -= give;
                        }
                        inv.m_6596_();
                    }
                } else if (actionId == 8 && player.m_7500_()) {
                    // The stack is the client's own, so only a creative player, who may make any
                    // item, gets it.
                    player.m_150109_().m_36054_(stack);
                } else if (actionId == 9) {
                    // Clears the inventory slot at slotId.
                    player.m_150109_().m_6836_(slotId, ItemStack.f_41583_);
                } else if (actionId == 28) {
                    // unequip artifact from slot (UI)
                    var cap = CapabilityRegistry.getCap(player);
                    var itemMap = cap.getArtifacts();
                    // remove gives null when the key is absent; the check further down skips
                    // returning an item in that case.
                    var itemStack = itemMap.remove(slotId);
                    var elementList = new ArrayList<Element>();
                    // The element list is rebuilt from the artifacts still in the map, so it
                    // matches the map after the removal.
                    for (var itemStack1 : itemMap.values()) {
                        var itemType = itemStack1.m_41720_();
                        if (itemType instanceof IElementItem item) {
                            elementList.add(item.getElement());
                        }
                    }
                    cap.setArtifacts(itemMap);
                    cap.setArtifactsElements(elementList);
                    // Synced after both setters so the client gets the map and the elements
                    // together.
                    SyncCapabilityManager.sync(player);

                    if (itemStack != null && !itemStack.m_41619_()) {
                        if (!player.m_150109_().m_36054_(itemStack)) player.m_36176_(itemStack, false);
                    }
                } else if (actionId == 29) {
                    // equip artifact into slot (UI)
                    var source = slotId >= 0 && slotId < player.m_150109_().f_35974_.size() ? player.m_150109_().m_8020_(slotId) : ItemStack.f_41583_;
                    // The inventory slot named by slotId must still hold the item the client sent.
                    if (source.m_41619_() || source.m_41720_() != stack.m_41720_()) return;
                    var cap = CapabilityRegistry.getCap(player);
                    var itemMap = cap.getArtifacts();
                    // slot1 is the artifact slot key taken from the marker tag; an artifact
                    // already there goes back to the player.
                    var oldStack = itemMap.get(slot1);
                    if (oldStack != null && !oldStack.m_41619_()) {
                        if (!player.m_150109_().m_36054_(oldStack)) player.m_36176_(oldStack, false);
                    }
                    var toEquip = source.m_41777_();
                    // Equips a copy of one item; the source stack loses one item afterwards.
                    toEquip.m_41764_(1);
                    itemMap.put(slot1, toEquip);
                    var elementList = new ArrayList<Element>();
                    for (var itemStack1 : itemMap.values()) {
                        var itemType = itemStack1.m_41720_();
                        if (itemType instanceof IElementItem item) {
                            elementList.add(item.getElement());
                        }
                    }
                    cap.setArtifacts(itemMap);
                    cap.setArtifactsElements(elementList);
                    SyncCapabilityManager.sync(player);

                    // The bounds check repeats the one used to read source.
                    if (slotId >= 0 && slotId < player.m_150109_().f_35974_.size()) {
                        player.m_150109_().m_8020_(slotId).m_41774_(1);
                        player.m_150109_().m_6596_();
                    }
                }
            }
        });

        ctx.get().setPacketHandled(true);
    }

    private static int getSalvageEssenceCount(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ArtifactItem)) return 0;
        // One essence per star, at least one
        int stars = ArtifactStatsManager.getStars(stack);
        // Stars below 1 still give one essence: 0 stars gives 1, 4 stars gives 4.
        return Math.max(1, stars);
    }
}
