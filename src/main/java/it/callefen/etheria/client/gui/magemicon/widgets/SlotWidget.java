/*
 * An 18×18 selectable slot for anvil-style screens: a left click toggles a dropdown grid of
 * candidate entries, and a click on a grid cell stores that stack and its inventory index on the
 * widget. Candidate entries are inventory stacks or, in two spell chapters, scroll stacks built
 * from unlocked spells. Which entries qualify depends on the chapter string of whichever host
 * built the widget, a MageMicon or a MiconScreen, and for slot 2 on what the sibling slot with id
 * 1 currently holds. Siblings are found by scanning the host's child widgets: an index chosen in
 * one slot is hidden from the others' dropdowns, and opening one dropdown closes the rest. Render
 * re-reads the shown stack each frame from the player inventory or, for ids 30–35, from the player
 * capability, and those ids exchange SlotChangePacket messages with the server on equip and
 * removal. Tick eases the hover scale that render applies.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.MiconScreenUtils;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SlotChangePacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.NotNull;

/**
 * Only one of micon or miconScreen is set, depending on the constructor used. Most visual choices
 * (purple textures, star fog, bobbing, ghost hints, text colours) depend on whether miconScreen is
 * non-null.
 */
public class SlotWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    private MageMicon micon;
    private MiconScreen miconScreen;
    /**
     * Fallback predicate that isItemValid consults for the generic chapters, and for slot 1 or
     * artifact slots when no chapter branch returns.
     */
    public final Predicate<ItemStack> itemFilter;
    /**
     * Render scale, copied from xOff on every tick; render scales the pose stack by it, so a
     * hovered slot grows up to 1.1.
     */
    private float scale = 1.0f;
    /**
     * Animated value behind scale; it starts at 1.0, which matches the resting scale.
     */
    private float xOff = 1f;

    /**
     * Role of the slot in the code below: 1 is the primary input, 2 the secondary input whose
     * rules read slot 1, and 3 is looked up by getThirdSlot. 30–35 are artifact slots. The id also
     * offsets the bob phase and fog animation and seeds the ghost shuffle.
     */
    public int id;
    /**
     * For artifact slots, and whenever selectedSlotIndex or the salvage selection is set, render
     * overwrites this field every frame, so a direct assignment lasts only until the next render
     * in those cases.
     */
    public ItemStack selectedItem = ItemStack.f_41583_;

    /** Index in inventory of currently selected item (for single-item slots); -1 if none. */
    public int selectedSlotIndex = -1;
    /** All inventory indices selected (anvil_salvage_essence multi-select mode). */
    public final List<Integer> multiSelectedSlots = new ArrayList<>();

    /**
     * Set by render from the mouse position; tick, isHover and the hover override all read it, so
     * it lags the mouse by at most one frame.
     */
    public boolean hovered = false;
    /**
     * True while the dropdown grid is showing. A left click on this slot sets it to false on every
     * sibling first.
     */
    public boolean open = false;

    /** (inventorySlotIndex, ItemStack) pair — inventorySlotIndex is -1 for synthetic entries like spells. */
    public record FilteredEntry(int inventorySlot, ItemStack stack) {}

    /**
     * With this constructor miconScreen stays null, so the slot draws the plain texture, with no
     * bob, fog or ghost hint.
     */
    public SlotWidget(int x, int y, MageMicon micon, int id, Predicate<ItemStack> itemFilter) {
        super(x, y, 18, 18);
        this.micon = micon;
        this.itemFilter = itemFilter;
        this.id = id;
    }

    /**
     * With this constructor micon stays null, so getChapterIndex reads the static
     * MiconScreen.constellation, which all MiconScreen hosts share.
     */
    public SlotWidget(int x, int y, MiconScreen screen, int id, Predicate<ItemStack> itemFilter) {
        super(x, y, 18, 18);
        this.miconScreen = screen;
        this.itemFilter = itemFilter;
        this.id = id;
    }

    /**
     * Prefers the micon host when it is set; the result is the screen whose children every
     * sibling-slot lookup scans.
     */
    public Screen getHostScreen() {
        return micon != null ? (Screen) micon : (Screen) miconScreen;
    }

    /**
     * Returns an empty string when neither host supplies a chapter. The empty string matches no
     * branch in isItemValid, so only the slot-1 and artifact fallback applies.
     */
    public String getChapterIndex() {
        if (micon != null && micon.chapter != null) return micon.chapter.index;
        if (miconScreen != null && MiconScreen.constellation != null) return MiconScreen.constellation;
        return "";
    }

    /** Returns true for the artifact slots (IDs 30–35). */
    public boolean isArtifactSlot() {
        // Inclusive bounds, so there are six artifact slots.
        return id >= 30 && id <= 35;
    }

    /**
     * Also reports hovered while the dropdown is open, so an open slot counts as hovered even
     * after the mouse leaves it.
     */
    @Override
    public boolean m_198029_() {
        return hovered || open || super.m_198029_();
    }

    @Override
    public void m_7435_(SoundManager handler) {
        // Replaces the default press sound with this sound, played at pitch 1.3.
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
    }

    /**
     * Empty body: all drawing happens in the render overload further down.
     */
    public void m_87963_(@NotNull GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {}

    // -------------------------------------------------------------------------
    //  Filtering logic
    // -------------------------------------------------------------------------

    public boolean isItemValid(ItemStack stack, int id) {
        // The id parameter, not this.id, selects the rule, so one slot can test a stack against
        // another slot's rules, as the click handler does with sec.isItemValid(..., 2). Rules for
        // slot 2 read slot 1's current stack, so they change whenever slot 1 changes. Each call
        // scans the host's children once to find slot 1.
        Screen screen = getHostScreen();
        SlotWidget firstSlot = getFirstSlot(screen);
        String chapter = getChapterIndex();

        // Slot 2 accepts another artifact stack or one of five ether materials, and only once slot
        // 1 holds an artifact. If slot 1 is empty, control falls through to the final check, which
        // rejects id 2.
        if (chapter.equals("anvil_artifacts")) {
            if (id == 1) return stack.m_41720_() instanceof ArtifactItem;
            if (id == 2 && firstSlot != null) {
                if (firstSlot.selectedItem.m_41720_() instanceof ArtifactItem) {
                    // The != is an identity test. Render stores slot 1's inventory stack object
                    // itself, so this rejects exactly that stack but still allows other stacks of
                    // the same artifact.
                    if (stack.m_41720_() instanceof ArtifactItem) return stack != firstSlot.selectedItem;
                    return stack.m_41720_() == ItemRegistry.ESSENCE_ETHER.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_SHARD.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_INGOT.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_CORE.get()
                            || stack.m_41720_() == ItemRegistry.STORM_HEART.get();
                }
            }
        } else if (chapter.equals("anvil_artifacts_ascension")) {
            // Slot 2 must be the very same item as the artifact in slot 1, for example two copies
            // of one artifact.
            if (id == 1) return stack.m_41720_() instanceof ArtifactItem;
            if (id == 2 && firstSlot != null && firstSlot.selectedItem.m_41720_() instanceof ArtifactItem)
                return stack.m_41720_() == firstSlot.selectedItem.m_41720_();
        } else if (chapter.equals("anvil_artifacts_transmutation") || chapter.equals("anvil_salvage_essence")) {
            // Any id accepts any artifact here. In salvage, the dropdown shows every artifact
            // stack for multi-selection.
            return stack.m_41720_() instanceof ArtifactItem;
        } else if (chapter.equals("anvil_weapon_upgrade")) {
            // Slot 2 accepts the four ether materials plus items of the element class matching
            // slot 1's element. An element other than the three listed makes control fall through
            // and reject the stack. Slot 1 falls through to itemFilter.
            if (id == 2 && firstSlot != null && firstSlot.selectedItem.m_41720_() instanceof IElementItem elementItem) {
                Element element = elementItem.getElement();
                if (element == Element.PYRO)
                    return stack.m_41720_() == ItemRegistry.ESSENCE_ETHER.get() || stack.m_41720_() instanceof PyroItem
                            || stack.m_41720_() == ItemRegistry.ETHER_SHARD.get() || stack.m_41720_() == ItemRegistry.ETHER_INGOT.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_CORE.get();
                else if (element == Element.CRYO)
                    return stack.m_41720_() == ItemRegistry.ESSENCE_ETHER.get() || stack.m_41720_() instanceof CryoItem
                            || stack.m_41720_() == ItemRegistry.ETHER_SHARD.get() || stack.m_41720_() == ItemRegistry.ETHER_INGOT.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_CORE.get();
                else if (element == Element.AERO)
                    return stack.m_41720_() == ItemRegistry.ESSENCE_ETHER.get() || stack.m_41720_() instanceof AeroItem
                            || stack.m_41720_() == ItemRegistry.ETHER_SHARD.get() || stack.m_41720_() == ItemRegistry.ETHER_INGOT.get()
                            || stack.m_41720_() == ItemRegistry.ETHER_CORE.get();
            }
        } else if (chapter.equals("anvil_weapon_ascension")) {
            // Slot 2 must be the same item as the catalyst in slot 1.
            if (id == 2 && firstSlot != null && firstSlot.selectedItem.m_41720_() instanceof CatalystItem catalystItem)
                return stack.m_41720_() == catalystItem;
        } else if (chapter.equals("anvil_weapon") || chapter.equals("anvil_spells")
                   || chapter.equals("spell_upgrade")   || chapter.equals("reroll_artifacts")) {
            // These chapters delegate entirely to the slot's own predicate, for every id.
            return this.itemFilter.test(stack);
        }

        // Reached when no chapter branch returned. Slot 1 and artifact slots fall back to
        // itemFilter; every other id, including slot 2 whose preconditions failed, is rejected.
        if (id == 1 || isArtifactSlot()) return this.itemFilter.test(stack);
        return false;
    }

    // -------------------------------------------------------------------------
    //  Static helpers to find sibling slots on a screen
    // -------------------------------------------------------------------------

    public static SlotWidget getFirstSlot(Screen screen) {
        // Linear scan of the host's children for the first SlotWidget with id 1. Returns null if
        // the screen is null or no such slot exists, and callers treat null as an empty slot 1.
        if (screen == null) return null;
        return screen.m_6702_().stream()
                .filter(w -> w instanceof SlotWidget)
                .filter(w -> ((SlotWidget) w).id == 1)
                .map(w -> (SlotWidget) w)
                .findFirst().orElse(null);
    }

    public static SlotWidget getSecondSlot(Screen screen) {
        // Same scan as getFirstSlot, for id 2; the click handler uses it to re-check slot 2 after
        // slot 1 changes.
        if (screen == null) return null;
        return screen.m_6702_().stream()
                .filter(w -> w instanceof SlotWidget)
                .filter(w -> ((SlotWidget) w).id == 2)
                .map(w -> (SlotWidget) w)
                .findFirst().orElse(null);
    }

    public static SlotWidget getThirdSlot(Screen screen) {
        // Same scan as getFirstSlot, for id 3.
        if (screen == null) return null;
        return screen.m_6702_().stream()
                .filter(w -> w instanceof SlotWidget)
                .filter(w -> ((SlotWidget) w).id == 3)
                .map(w -> (SlotWidget) w)
                .findFirst().orElse(null);
    }

    // -------------------------------------------------------------------------
    //  Rendering
    // -------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        // Hover is recomputed on every frame and written both to the local field and to the
        // inherited field.
        boolean hover = isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);
        this.hovered = hover;
        this.f_93622_ = hover;

        // Bob is used only on MiconScreen hosts. It is the sine of animation×0.05 plus id×1.5,
        // scaled to ±2 px, so each slot has its own phase. For example, id 2 at animation 0 gives
        // sin(3.0)×2 ≈ 0.28 px.
        float bob = (miconScreen != null) ? (float) Math.sin(miconScreen.animation * 0.05f + id * 1.5f) * 2.0f : 0;

        // Fog is drawn inside its own push/pop, so its translation to the slot centre does not
        // leak into the border drawing; hovering raises the last argument from 0.9 to 1.6.
        if (miconScreen != null) {
            poseStack.m_85836_();
            poseStack.m_252880_(this.m_252754_() + this.f_93618_ / 2f, this.m_252907_() + this.f_93619_ / 2f + bob, 0);
            MiconScreenUtils.renderStarFog(guiGraphics, miconScreen.animation + id * 15.0f, 20, 0.65f, 0.35f, 0.95f, hover ? 1.6f : 0.9f);
            poseStack.m_85849_();
        }

        // ── Draw widget border ─────────────────────────────────────────────
        poseStack.m_85836_();
        poseStack.m_85841_(this.scale, this.scale, this.scale);
        // Scaling first and then dividing the translation by the scale puts the origin at the true
        // slot centre, so the slot grows about its centre. For example, at scale 1.1 a centre x of
        // 109 becomes a translation of 99.09, which maps back to 109.
        poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / this.scale, (this.m_252907_() + this.f_93619_ / 2f + bob) / this.scale, 0);

        ResourceLocation widgetTexture = (miconScreen != null)
                ? new ResourceLocation("etheria", "textures/gui/purple_item_widget.png")
                : new ResourceLocation("etheria", "textures/gui/item_widget.png");
        // The purple texture is 19 px and the plain one 18 px. Integer division makes the offset
        // -9 for both sizes, so both sit on the centred origin.
        int texSize = (miconScreen != null) ? 19 : 18;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280163_(widgetTexture, -(texSize / 2), -(texSize / 2), 0, 0, texSize, texSize, texSize, texSize);

        // ── Determine displayed item ───────────────────────────────────────
        String chapter = getChapterIndex();

        // For artifact slots the capability map, keyed by slot id, is the source of truth, so the
        // display follows the capability rather than local clicks.
        if (isArtifactSlot()) {
            // Artifact slots: load stored ItemStack from PlayerCapability
            if (Minecraft.m_91087_().f_91074_ != null) {
                Map<Integer, ItemStack> map = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getArtifacts();
                ItemStack stored = map.get(id);
                selectedItem = (stored != null && !stored.m_41619_()) ? stored : ItemStack.f_41583_;
            }
        } else if (chapter.equals("anvil_salvage_essence") && !multiSelectedSlots.isEmpty()) {
            // In salvage mode the slot shows one stack with its count set to the number of chosen
            // slots. If the first index is past the inventory size, the whole selection is
            // cleared.
            if (Minecraft.m_91087_().f_91074_ != null) {
                int firstSlotIdx = multiSelectedSlots.get(0);
                if (firstSlotIdx < Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.size()) {
                    // Copy before setting the count, otherwise the count change would alter the
                    // player's real inventory stack.
                    selectedItem = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.get(firstSlotIdx).m_41777_();
                    selectedItem.m_41764_(multiSelectedSlots.size());
                } else {
                    multiSelectedSlots.clear();
                    selectedItem = ItemStack.f_41583_;
                    selectedSlotIndex = -1;
                }
            }
        } else if (selectedSlotIndex != -1 && Minecraft.m_91087_().f_91074_ != null) {
            // Takes the inventory's own stack object, not a copy, so count changes show
            // immediately and slot 1's identity test in isItemValid can recognise it. An index
            // past the inventory size clears the selection.
            if (selectedSlotIndex < Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.size()) {
                selectedItem = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_.get(selectedSlotIndex);
            } else {
                selectedItem = ItemStack.f_41583_;
                selectedSlotIndex = -1;
            }
        }

        // ── Draw selected item in slot ─────────────────────────────────────
        if (!selectedItem.m_41619_()) {
            // -8 centres the 16 px item icon on the translated origin.
            guiGraphics.m_280480_(selectedItem, -8, -8);

            int displayCount = (chapter.equals("anvil_salvage_essence") && !multiSelectedSlots.isEmpty())
                    ? multiSelectedSlots.size()
                    : selectedItem.m_41613_();

            if (displayCount > 1) {
                String countText = String.valueOf(displayCount);
                // Centres the count text on x = 12 inside the slot; for example, text 6 px wide
                // gives 12 − 3 = 9.
                int xOffset = 12 - Minecraft.m_91087_().f_91062_.m_92895_(countText) / 2;
                int yOffset = 2;
                // Lifts the count 200 units in z so it draws above the item icon. The push at the
                // border step and the pop below undo this lift.
                poseStack.m_252880_(0.0f, 0.0f, 200.0f);
                GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, countText, xOffset, yOffset,
                        miconScreen != null ? 0x332258 : 0xD5AB83,
                        miconScreen != null ? 0xAE7AEB : 0x966F4C);
            }
        }

        // ── Empty-slot ghost hint ──────────────────────────────────────────
        // Show a translucent "what belongs here" preview whenever the slot is
        // empty, regardless of whether the mouse is hovering over it.
        if (selectedItem.m_41619_() && miconScreen != null) {
            // Chapters not listed keep this empty stack, so they draw no ghost.
            ItemStack ghostStack = ItemStack.f_41583_;

            if (chapter.equals("anvil_artifacts")) {
                ghostStack = (id == 1)
                        ? new ItemStack((ItemLike) GuiUtils.getObjectByTime(40, ItemUtils.getAllArtifacts().toArray()))
                        : new ItemStack((ItemLike) GuiUtils.getObjectByTime(40, ItemRegistry.ETHER_SHARD.get(), ItemRegistry.ETHER_INGOT.get(), ItemRegistry.ESSENCE_ETHER.get(), ItemRegistry.ETHER_CORE.get()));
            } else if (chapter.equals("anvil_artifacts_ascension") || chapter.equals("anvil_artifacts_transmutation") || chapter.equals("anvil_salvage_essence")) {
                ArrayList<Item> list = new ArrayList<>(ItemUtils.getAllArtifacts());
                // A fixed seed of id gives each slot its own order, and keeps that order the same
                // from frame to frame.
                Collections.shuffle(list, new Random(id));
                ghostStack = new ItemStack((ItemLike) GuiUtils.getObjectByTime(40, list.toArray()));
            } else if (chapter.equals("anvil_weapon_upgrade")) {
                ghostStack = (id == 1)
                        ? new ItemStack(ItemRegistry.WHISPERING_CODEX.get())
                        : new ItemStack((ItemLike) GuiUtils.getObjectByTime(40, ItemRegistry.ETHER_SHARD.get(), ItemRegistry.ETHER_INGOT.get(), ItemRegistry.ESSENCE_ETHER.get(), ItemRegistry.ETHER_CORE.get()));
            } else if (chapter.equals("anvil_weapon_ascension")) {
                ghostStack = new ItemStack(ItemRegistry.GALE_DANCE.get());
            }

            // Alpha 0.28 makes the hint translucent. The colour is reset to full alpha straight
            // afterwards, otherwise later draws would also come out translucent.
            if (!ghostStack.m_41619_()) {
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.28F);
                guiGraphics.m_280480_(ghostStack, -8, -8);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        // Matches the push made before the border, so scale, bob and the z lift do not affect the
        // tooltip or the dropdown.
        poseStack.m_85849_();

        // The tooltip is drawn after the pop, at the raw mouse coordinates, so it is not scaled
        // with the slot.
        if (!selectedItem.m_41619_() && isHover())
            guiGraphics.m_280153_(Minecraft.m_91087_().f_91062_, selectedItem, pMouseX, pMouseY);

        // The dropdown is drawn last, so it sits above this slot's own drawing.
        if (open)
            renderInventoryByItem(guiGraphics, pMouseX, pMouseY);
    }

    // -------------------------------------------------------------------------
    //  Shared helper — returns inventory indices claimed by sibling slots
    // -------------------------------------------------------------------------

    private java.util.List<Integer> getBlockedSlotIndices(Screen screen) {
        // Collects the inventory indices held by every other SlotWidget on the host, so one stack
        // cannot fill two slots. The salvage selection exposes only its first index here. Artifact
        // slots reset their index to -1 after equipping, so they block nothing.
        java.util.List<Integer> blocked = new java.util.ArrayList<>();
        if (screen == null) return blocked;
        for (GuiEventListener w : screen.m_6702_()) {
            if (w instanceof SlotWidget other && other != this && other.selectedSlotIndex != -1)
                blocked.add(other.selectedSlotIndex);
        }
        return blocked;
    }

    // -------------------------------------------------------------------------
    //  Shared helper — returns the list of entries that will be shown in the dropdown
    // -------------------------------------------------------------------------

    /**
     * Returns a list of (inventorySlotIndex, stack) pairs for every valid entry that should be
     * shown in the dropdown. inventorySlot is -1 for synthetic entries (e.g. spells).
     */
    private java.util.List<FilteredEntry> getFilteredEntries() {
        java.util.List<FilteredEntry> entries = new java.util.ArrayList<>();

        Screen screen = getHostScreen();
        java.util.List<Integer> blockedSlots = getBlockedSlotIndices(screen);

        String chapter = getChapterIndex();
        // Without a player the list stays empty, which the dropdown shows as the "..." box and
        // which the click handler treats as a reason to close.
        if (Minecraft.m_91087_().f_91074_ == null) return entries;

        NonNullList<ItemStack> inventory = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_;

        // For slot 1 in the spell chapters, a new scroll stack is built for each unlocked spell on
        // every call. The tag holds the spell id, lowercased elements and both stat lists. Blocked
        // indices and isItemValid do not apply here.
        if ((chapter.equals("anvil_spells") || chapter.equals("spell_upgrade")) && id == 1) {
            java.util.List<Spell> spells = SpellsUtils.getUnlockedSpells(Minecraft.m_91087_().f_91074_);
            for (Spell spellData : spells) {
                ItemStack stack = ItemRegistry.SPELL_SCROLL.get().m_7968_();
                CompoundTag nbt = stack.m_41784_();
                CompoundTag spell = spellData.serializeNBT();
                nbt.m_128359_("spell_id", spellData.getId());
                if (spellData.getElement() != null) nbt.m_128359_("etheria$element", spellData.getElement().toLowerCase(Locale.ROOT));
                if (spellData.getElement2() != null) nbt.m_128359_("etheria$element2", spellData.getElement2().toLowerCase(Locale.ROOT));
                // Type 10 asks for a list of compound tags; a missing key yields an empty list.
                ListTag mainStatsList = spell.m_128437_("etheria$main_stats", 10);
                nbt.m_128365_("etheria$main_stats", mainStatsList.m_6426_());
                ListTag secondaryStatsList = spell.m_128437_("etheria$stats", 10);
                nbt.m_128365_("etheria$stats", secondaryStatsList.m_6426_());
                entries.add(new FilteredEntry(-1, stack)); // synthetic entry, no inventory slot
            }
        } else {
            // Inventory order is kept, so grid cell i maps to entry i in both the renderer and the
            // click handler.
            for (int i = 0; i < inventory.size(); i++) {
                if (blockedSlots.contains(i)) continue;
                ItemStack item = inventory.get(i);
                if (item.m_41619_()) continue;
                if (!isItemValid(item, this.id)) continue;
                entries.add(new FilteredEntry(i, item));
            }
        }

        return entries;
    }

    // -------------------------------------------------------------------------
    //  Dropdown renderer — dynamic width, centred
    // -------------------------------------------------------------------------

    private void renderInventoryByItem(GuiGraphics guiGraphics, int pMouseX, int pMouseY) {
        // Entries are recomputed every frame, so the grid follows inventory changes while it is
        // open.
        java.util.List<FilteredEntry> filteredEntries = getFilteredEntries();
        String chapter = getChapterIndex();

        int centerX = this.m_252754_() + this.f_93618_ / 2;
        int centerY = this.m_252907_();

        guiGraphics.m_280168_().m_85836_();
        // A z of 1200 lifts the dropdown above neighbouring widgets; the pop at the end undoes it.
        guiGraphics.m_280168_().m_252880_(0, 0, 1200);

        if (filteredEntries.isEmpty()) {
            // Tiny "nothing" box centred below the widget
            int startY = centerY + this.m_93694_() + 4;
            if (miconScreen != null) {
                int boxW = 28, boxH = 14;
                int startX = centerX - boxW / 2;
                guiGraphics.m_280509_(startX,              startY,              startX + boxW,              startY + boxH, 0xD012061E);
                guiGraphics.m_280637_(startX,              startY, boxW,     boxH, 0x807A45B8);
                guiGraphics.m_280137_(Minecraft.m_91087_().f_91062_, "...", centerX, startY + 2, 0xDCB8F9);
            } else {
                // With width 8, the border helper draws 8 + 18 = 26 px in total, so x = centerX −
                // 13 centres it under the slot.
                drawTexturedTooltipBorder(guiGraphics, new ResourceLocation("etheria", "textures/gui/border_paper.png"), 8, 4, centerX - 13, startY - 2);
                guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, "...", centerX - 3, startY + 5, 0x966F4C, false);
            }
            guiGraphics.m_280168_().m_85849_();
            return;
        }

        // Grid geometry — dynamically sized, centred under the widget
        final int COLUMNS   = Math.min(9, filteredEntries.size());
        int ROWS            = (int) Math.ceil((double) filteredEntries.size() / COLUMNS);
        final int CELL_SIZE = 16;
        final int GAP       = 1;
        final int BORDER    = 0;

        int gridWidth  = BORDER + COLUMNS * CELL_SIZE + (COLUMNS - 1) * GAP + BORDER;
        int gridHeight = ROWS * CELL_SIZE + (ROWS - 1) * GAP;

        int startX = centerX - gridWidth / 2;
        // The grid is centred on the slot and starts 4 px below its bottom edge.
        int startY = centerY + this.m_93694_() + 4;

        // Panel background
        if (miconScreen != null) {
            guiGraphics.m_280509_(startX - 3, startY - 3, startX + gridWidth + 5, startY + gridHeight + 5, 0xE60D0517);
            guiGraphics.m_280637_(startX - 3, startY - 3, gridWidth + 8, gridHeight + 8, 0xFF7A45B8);
            guiGraphics.m_280637_(startX - 2, startY - 2, gridWidth + 6, gridHeight + 6, 0x33D89BF7);
        } else {
            drawTexturedTooltipBorder(guiGraphics,
                    new ResourceLocation("etheria", "textures/gui/border_paper.png"),
                    gridWidth - 8, gridHeight - 8,
                    startX + 4 - 8, startY - 4);
        }

        // Draw each candidate item
        for (int i = 0; i < filteredEntries.size(); i++) {
            int row = i / COLUMNS;
            int col = i % COLUMNS;
            // The +1 insets each 16 px icon inside the 18 px frame drawn at itemX − 1.
            int itemX = startX + BORDER + col * (CELL_SIZE + GAP) + 1;
            int itemY = startY + row * (CELL_SIZE + GAP) + 1;

            ResourceLocation widgetTexture = (miconScreen != null)
                    ? new ResourceLocation("etheria", "textures/gui/purple_item_widget.png")
                    : new ResourceLocation("etheria", "textures/gui/item_widget.png");
            guiGraphics.m_280163_(widgetTexture, itemX - 1, itemY - 1, 0, 0, 18, 18, 18, 18);

            FilteredEntry entry = filteredEntries.get(i);

            // Highlight entries picked in the salvage multi-select mode
            if (chapter.equals("anvil_salvage_essence") && multiSelectedSlots.contains(entry.inventorySlot()))
                guiGraphics.m_280637_(itemX - 1, itemY - 1, 18, 18, 0xFFFCD050);

            GuiUtils.renderItemWithTooltip(guiGraphics, entry.stack(), itemX, itemY, 1.0f, pMouseX, pMouseY, true, false);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    // -------------------------------------------------------------------------
    //  Border texture helper
    // -------------------------------------------------------------------------

    public static void drawTexturedTooltipBorder(GuiGraphics guiGraphics, ResourceLocation texture, int width, int height, int x, int y) {
        // Nine-slice drawing from a 19×19 texture: 9 px corners come from the texture edges, and a
        // 1 px strip at u or v 9 is stretched for the edges and the centre. Width and height are
        // the inner size, so the drawn box is width + 18 by height + 18.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        Minecraft.m_91087_().m_91097_().m_174784_(texture);

        int texSize = 19, cornerSize = 9;
        guiGraphics.m_280411_(texture, x, y, cornerSize, cornerSize, 0.0f, 0.0f, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, x + cornerSize, y, width, cornerSize, cornerSize, 0.0f, 1, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, x + cornerSize + width, y, cornerSize, cornerSize, cornerSize + 1, 0.0f, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, x, y + cornerSize, cornerSize, height, 0.0f, cornerSize, cornerSize, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, x + width + cornerSize, y + cornerSize, cornerSize, height, cornerSize + 1, cornerSize, cornerSize, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, x + cornerSize, y + cornerSize, width, height, cornerSize, cornerSize, 1, 1, texSize, texSize);
        guiGraphics.m_280411_(texture, x, y + height + cornerSize, cornerSize, cornerSize, 0.0f, cornerSize + 1, cornerSize, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, x + cornerSize, y + height + cornerSize, width, cornerSize, cornerSize, cornerSize + 1, 1, cornerSize, texSize, texSize);
        guiGraphics.m_280411_(texture, x + cornerSize + width, y + cornerSize + height, cornerSize, cornerSize, cornerSize + 1, cornerSize + 1, cornerSize, cornerSize, texSize, texSize);
    }

    // -------------------------------------------------------------------------
    //  Tick & input
    // -------------------------------------------------------------------------

    @Override
    public void tick() {
        // While hovered, xOff moves 55% of the remaining gap toward 1.1 each tick (1.0 → 1.055 →
        // 1.0798). When not hovered it drops by 0.5 and is clamped, so it snaps back to 1.0 in one
        // tick.
        float maxScale = 1.1f, minScale = 1.0f;
        if (hovered) {
            if (xOff < maxScale) xOff = Math.min(maxScale, xOff + (maxScale - xOff) * 0.55f);
        } else if (xOff != minScale) {
            xOff = Math.max(minScale, xOff - 0.5f);
        }
        scale = xOff;
    }

    private boolean isMouseOverItem(double mouseX, double mouseY, int itemX, int itemY, int cellSize) {
        // Half-open bounds on the 16 px cell mean the 1 px gaps and frame edges between cells hit
        // no entry.
        return mouseX >= itemX && mouseX < itemX + cellSize && mouseY >= itemY && mouseY < itemY + cellSize;
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int button) {
        // Right-click on an artifact slot if item in it → unequip
        if (button == 1
                && isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), (int) pMouseX, (int) pMouseY)
                && isArtifactSlot() && !selectedItem.m_41619_()) {
            // Right-click removal sends the slot id, the constant 28, a copy of the stack and an
            // empty stack. Render reloads the stack from the capability each frame, so the slot
            // shows empty once the capability map no longer holds it.
            Networking.INSTANCE.sendToServer(new SlotChangePacket(id, 28, selectedItem.m_41777_(), ItemStack.f_41583_));
            selectedItem = ItemStack.f_41583_;
            open = false;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11675_, 1.0F));
            return true;
        }

        // Beyond this point only the left button is handled; other buttons return false and are
        // not consumed.
        if (button != 0) return false;

        // Click on slot button itself
        if (isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), (int) pMouseX, (int) pMouseY)) {
            Screen screen = getHostScreen();
            if (screen != null) {
                // Closes every sibling dropdown first, so at most one dropdown opened by a click
                // is showing.
                for (GuiEventListener w : screen.m_6702_()) {
                    if (w instanceof SlotWidget other && other != this) other.open = false;
                }
            }
            open = !open;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0F));
            return true;
        }

        // With the dropdown closed, clicks away from the slot are not consumed.
        if (!open) return false;

        Screen screen = getHostScreen();
        String chapter = getChapterIndex();
        java.util.List<FilteredEntry> filteredEntries = getFilteredEntries();

        // An empty list closes the dropdown but still consumes the click.
        if (filteredEntries.isEmpty()) { open = false; return true; }

        // Grid geometry — must match renderInventoryByItem exactly
        final int COLUMNS   = Math.min(9, filteredEntries.size());
        final int CELL_SIZE = 16;
        final int GAP       = 1;
        final int BORDER    = 0;

        // Rows are not needed here, because every cell is hit-tested directly.
        int gridWidth = BORDER + COLUMNS * CELL_SIZE + (COLUMNS - 1) * GAP + BORDER;
        int centerX   = this.m_252754_() + this.f_93618_ / 2;
        int centerY   = this.m_252907_();
        int startX    = centerX - gridWidth / 2;
        int startY    = centerY + this.m_93694_() + 4;

        for (int i = 0; i < filteredEntries.size(); i++) {
            int row   = i / COLUMNS;
            int col   = i % COLUMNS;
            int itemX = startX + BORDER + col * (CELL_SIZE + GAP) + 1;
            int itemY = startY + row * (CELL_SIZE + GAP) + 1;

            if (!isMouseOverItem(pMouseX, pMouseY, itemX, itemY, CELL_SIZE)) continue;

            FilteredEntry entry = filteredEntries.get(i);
            ItemStack clickedItem = entry.stack().m_41777_();
            int clickedIndex = entry.inventorySlot();

            // Multi-select mode for anvil_salvage_essence
            if (chapter.equals("anvil_salvage_essence")) {
                if (multiSelectedSlots.contains(clickedIndex)) {
                    // The cast to Integer makes this remove by value; with a plain int, remove
                    // would treat the value as a list position.
                    multiSelectedSlots.remove((Integer) clickedIndex);
                } else {
                    multiSelectedSlots.add(clickedIndex);
                }
                if (!multiSelectedSlots.isEmpty()) {
                    selectedSlotIndex = multiSelectedSlots.get(0);
                    selectedItem = clickedItem;
                    selectedItem.m_41764_(multiSelectedSlots.size());
                } else {
                    selectedSlotIndex = -1;
                    selectedItem = ItemStack.f_41583_;
                }
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0F));
                return true;
            }

            // Single-select mode
            selectedItem = clickedItem;
            selectedSlotIndex = clickedIndex;

            // After slot 1 changes, slot 2 is re-checked under the slot-2 rules and cleared if it
            // no longer fits. For example, in artifact ascension, slot 2 must hold the same item
            // as slot 1.
            if (id == 1) {
                SlotWidget sec = getSecondSlot(screen);
                if (sec != null && !sec.selectedItem.m_41619_() && !sec.isItemValid(sec.selectedItem, 2)) {
                    sec.selectedItem = ItemStack.f_41583_;
                    sec.selectedSlotIndex = -1;
                }
            }

            // Artifact slots: consume one item from inventory and send it to the server
            if (isArtifactSlot()) {
                if (Minecraft.m_91087_().f_91074_ != null && selectedSlotIndex >= 0) {
                    ItemStack inInv = Minecraft.m_91087_().f_91074_.m_150109_().m_8020_(selectedSlotIndex);
                    inInv.m_41774_(1);
                }
                ItemStack packetStack = selectedItem.m_41777_();
                packetStack.m_41764_(1);
                packetStack.m_41784_().m_128405_("etheria$slot_id", id);
                Networking.INSTANCE.sendToServer(new SlotChangePacket(
                        selectedSlotIndex, 29, packetStack, new ItemStack(BlockRegistry.ETHER_BLOCK.get())));
                selectedSlotIndex = -1;
            }

            open = false;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0F));
            return true;
        }

        // Clicked somewhere outside the grid → close gracefully
        open = false;
        return true;
    }

    /**
     * Returns the hover state computed in the last render, not the live mouse position.
     */
    @Override
    public boolean isHover() {
        return hovered;
    }
}
