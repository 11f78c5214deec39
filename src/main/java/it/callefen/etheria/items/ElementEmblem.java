/*
 * Stores a selected element on each emblem stack and points its holder toward the structure tied
 * to that element. Using the item while the m_6144_ check passes cycles the selected element
 * through the elements unlocked on the stack, and drops the stored target. While the stack is in a
 * hand on the server, m_6883_ starts a structure search on the server executor every 100 game
 * ticks, or at once when no target is stored. It then writes the result to the stack as
 * target_pos. Each held tick draws a particle line toward that target, or, within 5 blocks, shows
 * an element message. A static per-player flag keeps searches from overlapping.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.datafixers.util.Pair;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementEmblem extends Item implements IElementItem, IMageMiconEntryItem {
    /**
     * Fixed at construction and returned only by getElement(); the element the emblem actually
     * uses is read per stack from NBT by getElement(ItemStack).
     */
    private final Element element;

    @Override
    public Element getElement() {
        return this.element;
    }

    public ElementEmblem(Element element) {
        super(new Item.Properties().m_41487_(1));
        this.element = element;
    }
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Cycling wraps around the unlocked list. For example, with [ETHER, PYRO, CRYO], PYRO at
        // index 1 moves to CRYO at 2, and CRYO moves to (2+1)%3 = 0, which is ETHER. A selected
        // element missing from the list gives indexOf -1, so the next index is 0.
        if(player.m_6144_()) {

            List<Element> unlockedElements = getUnlockedElements(stack);
            // getUnlockedElements always contains ETHER, so a size below 2 means ETHER is the only
            // choice and there is nothing to switch to.
            if(unlockedElements.size() < 2) {
                player.m_5661_(Component.m_237115_("etheria.emblem.not_enough_elements").m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(Element.PYRO).getRGB())), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            Element currentElement = this.getElement(stack);
            int currentIndex = unlockedElements.indexOf(currentElement);
            int nextIndex = (currentIndex + 1) % unlockedElements.size();
            Element nextElement = unlockedElements.get(nextIndex);

            this.setCurrentElement(stack, nextElement);
            player.m_5661_(Component.m_237110_("etheria.emblem.switched", new Object[]{Component.m_237115_("etheria.element." + nextElement.name().toLowerCase(Locale.ROOT))}), true);

            // The old target belongs to the previous element's structure
            CompoundTag tag = stack.m_41784_();
            tag.m_128473_("target_pos");

            // With target_pos gone, the next held tick finds no target and starts a new search for
            // the newly selected element.
            return InteractionResultHolder.m_19090_(stack);
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public Element getElement(ItemStack stack) {
        // A stack with no tag or no element key, and a stored name that Element.ofString rejects,
        // both fall back to ETHER; this method never returns null.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("etheria$element")) {
            try {
                return Element.ofString(tag.m_128461_("etheria$element"));
            } catch (IllegalArgumentException e) {
                return Element.ETHER;
            }
        }
        return Element.ETHER;
    }

    /**
     * Keyed by player UUID and shared by every emblem instance, so one player has at most one
     * search in flight. startAsyncSearch sets the entry and its server-thread callback removes it.
     */
    private static final ConcurrentHashMap<UUID, Boolean> activeSearches = new ConcurrentHashMap<>();

    @Override
    public void m_6883_(ItemStack itemstack, Level level, @NotNull Entity entity, int slot, boolean selected) {
        super.m_6883_(itemstack, level, entity, slot, selected);

        // Searching, NBT writes and effects run only for a ServerPlayer in a ServerLevel; any
        // other level or entity returns here.
        if (!(level instanceof ServerLevel) || !(entity instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;

        // Compares by identity, so only this exact stack instance in either hand counts as held.
        boolean isHeld = serverPlayer.m_21205_() == itemstack ||
                serverPlayer.m_21206_() == itemstack;

        if (isHeld) {
            CompoundTag tag = itemstack.m_41784_();

            // Makes sure the element key exists in the tag even before the player first switches.
            if (!tag.m_128441_("etheria$element")) {
                this.setCurrentElement(itemstack, Element.ETHER);
            }

            if (tag.m_128441_("target_pos")) {
                BlockPos targetPos = NbtUtils.m_129239_(tag.m_128469_("target_pos"));
                double distSqr = targetPos.m_123331_(serverPlayer.m_20183_());

                // distSqr is a squared distance, so 25.0 means within 5 blocks.
                if (distSqr < 25.0) {
                    drawEffects((ServerLevel) level, (ServerPlayer) entity, itemstack, targetPos, true);
                } else {
                    drawEffects((ServerLevel) level, (ServerPlayer) entity, itemstack, targetPos, false);
                }
            }

            long gameTime = level.m_46467_();
            // For example, at game time 1200 a scan is due; at 1250 one starts only if no target
            // has been stored yet.
            boolean timeToScan = (gameTime % 100 == 0) || !tag.m_128441_("target_pos");
            boolean isAlreadySearching = activeSearches.getOrDefault(serverPlayer.m_20148_(), false);

            if (timeToScan && !isAlreadySearching) {
                startAsyncSearch(serverLevel, serverPlayer, itemstack);
            }
        }
    }

    private void startAsyncSearch(ServerLevel serverLevel, ServerPlayer player, ItemStack itemStack) {
        Element dungeonElement = getElement(itemStack);
        // NONE has no structure. It returns before the flag is set, so no search entry is left
        // behind.
        if(dungeonElement == Element.NONE) return;

        UUID playerId = player.m_20148_();
        // The start position is read here, before the search starts.
        BlockPos startPos = player.m_20183_();

        // The flag is set before the future is created, so ticks that run before the callback do
        // not start a second search.
        activeSearches.put(playerId, true);

        // The registry lookup and the structure search run on the server thread. Only the result
        // is handed back.
        CompletableFuture.supplyAsync(() -> {
            try {
                Registry<Structure> structureRegistry = serverLevel.m_9598_().m_175515_(Registries.f_256944_);

                String structureName;
                // ENIGMA and ETHER use fixed structure ids; any other element uses its lowercase
                // name, for example PYRO becomes etheria:pyro.
                if (dungeonElement.equals(Element.ENIGMA)) {
                    structureName = "enigma_ruins";
                } else if(dungeonElement.equals(Element.ETHER)) {
                    structureName = "kor_lunar_tree";
                } else {
                    structureName = dungeonElement.name().toLowerCase(Locale.ROOT);
                }

                ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("etheria", structureName));
                Optional<HolderSet<Structure>> optional = structureRegistry.m_203636_(key).map((holder) -> HolderSet.m_205809_(holder));
                // Ether falls back to alternative structure ids
                if(optional.isEmpty() && dungeonElement.equals(Element.ETHER)) {
                    key = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("etheria", "ether_tree"));
                    optional = structureRegistry.m_203636_(key).map((holder) -> HolderSet.m_205809_(holder));
                    // For ETHER the ids are tried in order: kor_lunar_tree, then ether_tree, then
                    // kor_lunar. The first one found in the registry is used.
                    if(optional.isEmpty()) {
                        key = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("etheria", "kor_lunar"));
                        optional = structureRegistry.m_203636_(key).map((holder) -> HolderSet.m_205809_(holder));
                    }
                }

                // No registered structure yields null, which the callback treats as nothing found;
                // it only clears the flag.
                if (optional.isEmpty()) return null;

                Pair<BlockPos, Holder<Structure>> result = serverLevel.m_7726_().m_8481_()
                        .m_223037_(serverLevel, optional.get(), startPos, 100, false);

                // A missing pair or a missing position both give null, so nothing is written to
                // the stack.
                if (result == null || result.getFirst() == null) return null;

                return result.getFirst();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }, player.m_20194_()).thenAccept(foundPos -> {
            if (player.m_20194_() != null) {
                // Flag removal and NBT writes happen inside execute on the server, and the flag is
                // cleared first, whether or not anything was found.
                player.m_20194_().execute(() -> {
                    activeSearches.remove(playerId);

                    // The result is dropped if the stack has become empty or the element was
                    // switched while the search ran, so a position found for an old element is not
                    // stored.
                    if (foundPos != null && !itemStack.m_41619_() && getElement(itemStack) == dungeonElement) {
                        CompoundTag tag = itemStack.m_41784_();
                        // Y is replaced with the player's height when the result arrives, so the
                        // 5-block check in m_6883_ measures mostly horizontal distance to the
                        // structure.
                        BlockPos adjustedPos = new BlockPos(foundPos.m_123341_(), player.m_20183_().m_123342_(), foundPos.m_123343_());
                        tag.m_128365_("target_pos", NbtUtils.m_129224_(adjustedPos));

                    }
                });
            }
        });
    }

    private void drawEffects(ServerLevel level, ServerPlayer player, ItemStack stack, BlockPos target, boolean atLocation) {
        Element dungeonElement = getElement(stack);

        // Far from the target, a particle line is drawn on every held tick; near it, only the
        // timed message below runs.
        if(!atLocation) {
            double distance = Math.sqrt(player.m_20183_().m_123331_(target));
            // For example, 900 blocks gives 0.2 - 0.09 = 0.11. At 1000 or more it clamps to 0.1.
            // Particle size therefore ranges from 0.2 to 0.3.
            double normalizedSize = Math.max(0.1, Math.min(0.2, 0.2 - (distance / 10000.0)));
            // The line starts one block above the player's position and ends at the target's
            // center. Its colour is taken again on each call from the element's random colour.
            ParticleUtils.drawParticleLine(
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(dungeonElement),
                            (float) normalizedSize + 0.1f,
                            40,
                            0.025f
                    ),
                    level,
                    player.m_20318_(0.0F).m_82520_(0.0, 1.0, 0.0),
                    target.m_252807_(),
                    4,
                    0.8F,
                    1.0F,
                    2.0F
            );
        }

        // Shown only on ticks divisible by 60: game time 120 shows the message, 130 does not.
        if(atLocation && level.m_46467_() % 60 == 0) {
            String s = switch (dungeonElement) {
                case CRYO -> "etheria.message.cryo";
                case PYRO -> "etheria.message.pyro";
                case ETHER -> "etheria.message.ether";
                case AERO -> "etheria.message.aero";
                case ENIGMA -> "etheria.message.enigma";
                // Elements without a message key map to an empty string, which the check below
                // skips.
                default -> "";
            };
            if(!s.isEmpty())
                player.m_5661_(Component.m_237115_(s).m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(dungeonElement).getRGB())), true);
        }
    }

    public void setCurrentElement(ItemStack stack, Element element) {
        CompoundTag tag = stack.m_41784_();
        // Stores the enum name, which getElement parses back with Element.ofString.
        tag.m_128359_("etheria$element", element.name());
    }

    /**
     * The result keeps the order stored in the tag and may repeat names. Names that
     * Element.valueOf rejects are skipped. ETHER is put at index 0 only when it is absent, so it
     * is always present.
     */
    public List<Element> getUnlockedElements(ItemStack stack) {
        List<Element> elements = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();

        // 9 = list tag, 8 = string tag
        if (tag != null && tag.m_128425_("unlocked_elements", 9)) {
            ListTag listTag = tag.m_128437_("unlocked_elements", 8);
            for (int i = 0; i < listTag.size(); i++) {
                try {
                    elements.add(Element.valueOf(listTag.m_128778_(i)));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        if(!elements.contains(Element.ETHER)) elements.add(0, Element.ETHER);
        return elements;
    }

    /**
     * Static, so unlocking needs no emblem instance. NONE is ignored. ETHER is added the first
     * time any element is unlocked. Neither tag is added twice.
     */
    public static void addElement(ItemStack stack, Element element) {
        if(element == Element.NONE) return;

        CompoundTag tag = stack.m_41784_();
        ListTag listTag = tag.m_128437_("unlocked_elements", 8);

        StringTag etherTag = StringTag.m_129297_(Element.ETHER.name());
        if (!listTag.contains(etherTag)) {
            listTag.add(etherTag);
        }

        StringTag newElementTag = StringTag.m_129297_(element.name());
        if (!listTag.contains(newElementTag)) {
            listTag.add(newElementTag);
        }

        // The list is stored back under the key, so whatever list was returned above ends up in
        // the tag.
        tag.m_128365_("unlocked_elements", listTag);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 340 is the left shift key code
        if(!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340))
        {
            tooltip.add(Component.m_237115_("etheria.shift").m_130948_(
                    Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(this.getElement(stack)).getRGB())));
        }
        else {
            tooltip.add(Component.m_237113_(Component.m_237115_(this.m_5524_() + ".tooltip").getString()).m_130948_(
                    Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(this.getElement(stack)).getRGB())));
        }
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "elemental_compass");
    }
}
