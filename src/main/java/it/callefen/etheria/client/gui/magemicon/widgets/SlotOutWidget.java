/*
 * Shows and carries out the output slot of the crafting-style chapters in one of two host screens,
 * MageMicon or MiconScreen. Each tick looks up the first, second and third SlotWidget of the host
 * screen, animates a scale value, and recomputes selectedItem as a preview of what the chapter
 * named by getChapterIndex would produce from those inputs. render draws that preview, with a
 * bobbing star-fog aura in MiconScreen mode, and stores the hover state that tick and the tooltip
 * read. A click sends a SlotChangePacket whose mode number depends on the chapter, then applies a
 * matching change to the local player inventory right away.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.MiconScreenUtils;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SlotChangePacket;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.WeaponUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Only one of micon and miconScreen is set, by whichever constructor built the widget, and most
 * behaviour branches on which one is non-null.
 */
public class SlotOutWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
	private MageMicon micon;
	private MiconScreen miconScreen;
	/**
	 * scale is copied from xOff at the end of every tick and used by render; xOff is the value the
	 * easing and pulse logic actually step.
	 */
	private float scale = 1f;
	private float xOff = 1f;
	/**
	 * Starts as ItemStack.f_41583_ and is overwritten by tick for every known chapter; a click
	 * resets it to f_41583_ after a salvage or transmutation.
	 */
	private ItemStack selectedItem = ItemStack.f_41583_;
	/**
	 * Public and written by render each frame, so tick and isHover see the hover result of the
	 * most recent frame rather than a fresh hit test.
	 */
	public boolean hovered = false;

	public SlotOutWidget(int x, int y, MageMicon micon) {
		super(x, y, 18, 18);
		this.micon = micon;
	}

	public SlotOutWidget(int x, int y, MiconScreen screen) {
		super(x, y, 18, 18);
		this.miconScreen = screen;
	}

	// MiconScreen and MageMicon both extend Screen — return whichever is live
	public Screen getHostScreen() {
		return micon != null ? micon : miconScreen;
	}

	/**
	 * The MageMicon chapter wins when both are available; MiconScreen.constellation is static, so
	 * every MiconScreen-mode widget shares it. The empty string falls into the default branch of
	 * tick's switch.
	 */
	public String getChapterIndex() {
		if (micon != null && micon.chapter != null)
			return micon.chapter.index;
		if (miconScreen != null && MiconScreen.constellation != null)
			return MiconScreen.constellation;
		return "";
	}

	@Override
	public boolean m_198029_() {
		// Reports hovered even when the base class would not, so the custom hit test in render
		// drives the widget's hover state.
		return hovered || super.m_198029_();
	}

	@Override
	public void m_7435_(@NotNull SoundManager soundHandler) {
		// Plays SoundEvents.f_11713_ with the value 1.3 through the given manager instead of
		// calling the base class.
		soundHandler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3f));
	}

	/**
	 * Left empty; all drawing happens in the four-argument render below.
	 */
	public void m_87963_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float p) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
		PoseStack poseStack = guiGraphics.m_280168_();

		// Writes the hit test into both the public hovered field and the inherited f_93622_,
		// keeping the two in step for this frame.
		hovered = isHovered(m_252754_(), m_252907_(), m_5711_(), m_93694_(), pMouseX, pMouseY);
		f_93622_ = hovered;

		// Animated bob for micon mode
		float bob = miconScreen != null ? (float) Math.sin((miconScreen.animation * 0.05f) + 3f) * 2f : 0f;

		// Star-fog aura background for micon mode
		if (miconScreen != null) {
			// Pushed and popped on its own so the aura's translation does not leak into the item
			// drawing below; bob is sin(animation*0.05+3)*2, so the slot drifts between -2 and +2
			// pixels vertically.
			poseStack.m_85836_();
			poseStack.m_252880_(m_252754_() + f_93618_ / 2f, m_252907_() + f_93619_ / 2f + bob, 0f);
			// Two overlapping fog layers, one rotating against the other, are drawn while an
			// output exists; otherwise one dimmer layer whose last argument rises from 0.8 to 1.4
			// on hover.
			if (!selectedItem.m_41619_()) {
				// Full bright aura — item is ready
				MiconScreenUtils.renderStarFog(guiGraphics, miconScreen.animation + 25f, 26f, 1f, 0.85f, 0.45f, 1.6f);
				MiconScreenUtils.renderStarFog(guiGraphics, -miconScreen.animation * 0.8f, 16f, 0.95f, 0.95f, 0.7f, 1.8f);
			} else {
				// Dim ambient glow to indicate the output slot
				MiconScreenUtils.renderStarFog(guiGraphics, miconScreen.animation + 25f, 20f, 0.85f, 0.7f, 0.4f, hovered ? 1.4f : 0.8f);
			}
			poseStack.m_85849_();
		}

		poseStack.m_85836_();
		// Scaling first and then translating by the offset divided by scale keeps the drawn center
		// at the unscaled position: with x=100, f_93618_=18 and scale 1.1 the translation is
		// 109/1.1≈99.09, which scales back to 109.
		poseStack.m_85841_(scale, scale, scale);
		poseStack.m_252880_((m_252754_() + f_93618_ / 2f) / scale, (m_252907_() + f_93619_ / 2f + bob) / scale, 0f);

		// The purple frame is used only in MiconScreen mode; both textures are drawn 18 by 18 at
		// -9,-9 so they sit centered on the translated origin.
		ResourceLocation WIDGET = miconScreen != null
				? new ResourceLocation("etheria", "textures/gui/purple_item_widget.png")
				: new ResourceLocation("etheria", "textures/gui/item_widget.png");
		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1, 1, 1, 1f);
		guiGraphics.m_280163_(WIDGET, -9, -9, 0, 0, 18, 18, 18, 18);
		if (!selectedItem.m_41619_()) {
			// The item goes at -8,-8 so its 16-pixel icon sits inside the 18-pixel frame.
			guiGraphics.m_280480_(selectedItem, -8, -8);
			guiGraphics.m_280370_(Minecraft.m_91087_().f_91062_, selectedItem, -8, -8);
		}
		poseStack.m_85849_();

		// Drawn after the pose is popped so the tooltip follows the raw mouse position, unaffected
		// by scale or bob.
		if (!selectedItem.m_41619_() && isHover()) {
			guiGraphics.m_280153_(Minecraft.m_91087_().f_91062_, selectedItem, pMouseX, pMouseY);
		}
	}

	@Override
	public void tick() {
		// Three cases: hovered eases xOff 55% of the remaining distance toward 1.1 per tick (1.0,
		// 1.055, 1.0798...); an output present with no hover pulses it as 1+0.12*sin(time*3),
		// between 0.88 and 1.12; otherwise the max with 1 snaps any value from 0.5 to 1.5 straight
		// back to 1 in a single tick.
		float maxScale = 1.1f, minScale = 1f;
		if (hovered) {
			if (xOff < maxScale) xOff = Math.min(maxScale, xOff + (maxScale - xOff) * 0.55f);
		} else if (!selectedItem.m_41619_()) {
			float pulseSpeed = 3f, pulseAmplitude = 0.12f;
			xOff = minScale + pulseAmplitude * (float) Math.sin(Blaze3D.m_83640_() * pulseSpeed);
		} else if (xOff != minScale) {
			xOff = Math.max(minScale, xOff - 0.5f);
		}
		scale = xOff;

		// The slots are fetched again every tick, so the preview always reflects the current state
		// of the host screen's input widgets.
		String chapter = getChapterIndex();
		SlotWidget firstSlot = getFirstSlot();
		SlotWidget secondSlot = getSecondSlot();
		SlotWidget thirdSlot = getThirdSlot();

		// Each case below writes selectedItem from copies of the inputs (except spell_upgrade,
		// which also edits the first input's tag), so the inputs themselves stay untouched until a
		// click.
		switch (chapter) {
			// --- 2-input chapters ---
			case "anvil_artifacts" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// A max-level artifact previews as an unchanged copy; a STORM_HEART second
					// input maxes the stats; any other second input adds the XP that getArtifactXp
					// assigns to it.
					if (ArtifactStatsManager.isMaxLevel(firstSlot.selectedItem.m_41777_())) {
						selectedItem = firstSlot.selectedItem.m_41777_();
					} else if (secondSlot.selectedItem.m_41720_() == ItemRegistry.STORM_HEART.get()) {
						selectedItem = ArtifactStatsManager.levelUpStatsMax(firstSlot.selectedItem.m_41777_());
					} else {
						int xp = ArtifactStatsManager.getArtifactXp(secondSlot.selectedItem.m_41777_());
						selectedItem = ArtifactStatsManager.addXp(firstSlot.selectedItem.m_41777_(), xp);
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "anvil_artifacts_ascension" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// Ascension needs both inputs to be the same ArtifactItem; stars add and cap
					// at 5, e.g. 3+4 gives 5 and 2+1 gives 3, and a first input already at 5
					// previews as itself.
					if (firstSlot.selectedItem.m_41720_() == secondSlot.selectedItem.m_41720_()
							&& firstSlot.selectedItem.m_41720_() instanceof ArtifactItem) {
						int starsHeld = ArtifactStatsManager.getStars(firstSlot.selectedItem);
						int starsSlot = ArtifactStatsManager.getStars(secondSlot.selectedItem);
						if (starsHeld < 5) {
							int combined = Math.min(starsSlot + starsHeld, 5);
							ItemStack result = firstSlot.selectedItem.m_41777_();
							ArtifactStatsManager.setStars(result, combined);
							// Level stats are re-applied from the current level and paradoxical
							// flag after the star change, so the preview shows the stats for the
							// new star count.
							ArtifactStatsManager.applyLevelStats(result.m_41784_(), ArtifactStatsManager.getLevel(result), ArtifactStatsManager.isParadoxical(result));
							selectedItem = result;
						} else {
							selectedItem = firstSlot.selectedItem.m_41777_();
						}
					} else {
						selectedItem = ItemStack.f_41583_;
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "anvil_weapon_upgrade" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// Level 60 is treated as the cap: at or above it the preview is an unchanged
					// copy.
					if (WeaponUtils.getLevel(firstSlot.selectedItem.m_41777_()) >= 60) {
						selectedItem = firstSlot.selectedItem.m_41777_();
					} else {
						// XP by second input: ETHER_SHARD 10, ETHER_INGOT 40, ETHER_CORE 120, any
						// EssenceItem 1500, any Aero, Pyro or Cryo item 200, anything else 0. The
						// click handler repeats this table, so both must be changed together.
						int xp = 0;
						if (secondSlot.selectedItem.m_41720_() == ItemRegistry.ETHER_SHARD.get()) {
							xp = 10;
						} else if (secondSlot.selectedItem.m_41720_() == ItemRegistry.ETHER_INGOT.get()) {
							xp = 40;
						} else if (secondSlot.selectedItem.m_41720_() == ItemRegistry.ETHER_CORE.get()) {
							xp = 120;
						} else if (secondSlot.selectedItem.m_41720_() instanceof EssenceItem) {
							xp = 1500;
						} else if (secondSlot.selectedItem.m_41720_() instanceof AeroItem
								|| secondSlot.selectedItem.m_41720_() instanceof PyroItem
								|| secondSlot.selectedItem.m_41720_() instanceof CryoItem) {
							xp = 200;
						}
						selectedItem = WeaponUtils.addXp(firstSlot.selectedItem.m_41777_(), xp);
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "anvil_weapon_ascension" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// A first input already at 5 stars previews as itself; otherwise the two
					// inputs must be the same item and their stars add up to at most 5.
					if (WeaponUtils.getStars(firstSlot.selectedItem.m_41777_()) >= 5) {
						selectedItem = firstSlot.selectedItem.m_41777_();
					} else if (firstSlot.selectedItem.m_41720_() == secondSlot.selectedItem.m_41720_()) {
						int starsHeld = WeaponUtils.getStars(firstSlot.selectedItem.m_41777_());
						int starsSlot = WeaponUtils.getStars(secondSlot.selectedItem.m_41777_());
						if (starsHeld < 5) {
							int combined = Math.min(starsSlot + starsHeld, 5);
							selectedItem = WeaponUtils.setStars(firstSlot.selectedItem.m_41777_(), combined);
						} else {
							selectedItem = firstSlot.selectedItem.m_41777_();
						}
					} else {
						selectedItem = ItemStack.f_41583_;
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "anvil_weapon", "anvil_spells" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// Both chapters share the same preview: the second input's stats are
					// transferred onto the first input.
					selectedItem = ArtifactStatsManager.transferStats(
							secondSlot.selectedItem.m_41777_(), firstSlot.selectedItem.m_41777_());
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "reroll_artifacts" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// The second input only has to be present; it does not affect the rerolled
					// preview.
					selectedItem = ArtifactStatsManager.setReroll(firstSlot.selectedItem.m_41777_());
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}
			case "spell_upgrade" -> {
				if (firstSlot != null && secondSlot != null
						&& !firstSlot.selectedItem.m_41619_() && !secondSlot.selectedItem.m_41619_()) {
					// The flag is stripped from the first input's own tag, not a copy, on every
					// tick, so it can only survive on the preview copy set below.
					if (firstSlot.selectedItem.m_41783_() != null)
						firstSlot.selectedItem.m_41783_().m_128473_("etheria$spell_upgrade");
					// A scroll whose spell_id the player has not maxed previews as a copy tagged
					// etheria$spell_upgrade true; a maxed or untagged scroll previews as a plain
					// copy.
					if (firstSlot.selectedItem.m_41782_()
							&& firstSlot.selectedItem.m_41783_().m_128441_("spell_id")
							&& !SpellsUtils.isMaxLevel(Minecraft.m_91087_().f_91074_,
									firstSlot.selectedItem.m_41783_().m_128461_("spell_id"))) {
						ItemStack upgradeSpell = firstSlot.selectedItem.m_41777_();
						upgradeSpell.m_41784_().m_128379_("etheria$spell_upgrade", true);
						selectedItem = upgradeSpell;
					} else {
						selectedItem = firstSlot.selectedItem.m_41777_();
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}

			// --- 3-input transmutation ---
			case "anvil_artifacts_transmutation" -> {
				if (firstSlot != null && secondSlot != null && thirdSlot != null
						&& !firstSlot.selectedItem.m_41619_()
						&& !secondSlot.selectedItem.m_41619_()
						&& !thirdSlot.selectedItem.m_41619_()) {
					// The preview is not the real result: it is one artifact picked by
					// GuiUtils.getObjectByTime with 12 from the full artifact list, renamed to the
					// translated etheria.transmuted_artifact text.
					List<Item> allArt = ItemUtils.getAllArtifacts();
					if (!allArt.isEmpty()) {
						Item cycleItem = (Item) GuiUtils.getObjectByTime(12, allArt.toArray());
						ItemStack preview = new ItemStack(cycleItem);
						preview.m_41714_(Component.m_237113_(
								Component.m_237115_("etheria.transmuted_artifact").getString()));
						selectedItem = preview;
					} else {
						selectedItem = ItemStack.f_41583_;
					}
				} else {
					selectedItem = ItemStack.f_41583_;
				}
			}

			case "anvil_salvage_essence" -> {
				// return here simply ends tick, since nothing follows the switch.
				if (firstSlot == null || Minecraft.m_91087_().f_91074_ == null) {
					selectedItem = ItemStack.f_41583_;
					return;
				}
				int totalCount = 0;
				// A multi-selection takes precedence over the single selected item; indices
				// outside the inventory list are skipped. Two artifacts with 3 and 0 stars give
				// 3+1=4 essence.
				if (!firstSlot.multiSelectedSlots.isEmpty()) {
					NonNullList<ItemStack> items = Minecraft.m_91087_().f_91074_.m_150109_().f_35974_;
					for (int slotIdx : firstSlot.multiSelectedSlots)
						if (slotIdx >= 0 && slotIdx < items.size())
							totalCount += getSalvageEssenceCount(items.get(slotIdx));
				} else if (!firstSlot.selectedItem.m_41619_()) {
					totalCount = getSalvageEssenceCount(firstSlot.selectedItem);
				}
				// No count means no output, so clicking does nothing until at least one artifact
				// is selected.
				selectedItem = totalCount > 0
						? new ItemStack(ItemRegistry.ESSENCE_ETHER.get(), totalCount)
						: ItemStack.f_41583_;
			}

			// Unknown or empty chapters leave selectedItem as the last tick set it.
			default -> { /* keep previous output state for unknown chapters */ }
		}
	}

	// --- Convenience accessors ---

	public SlotWidget getFirstSlot() {
		// Returns null when neither host is set, which every caller checks before using the slot.
		Screen s = getHostScreen();
		return s == null ? null : SlotWidget.getFirstSlot(s);
	}

	public SlotWidget getSecondSlot() {
		Screen s = getHostScreen();
		return s == null ? null : SlotWidget.getSecondSlot(s);
	}

	public SlotWidget getThirdSlot() {
		Screen s = getHostScreen();
		return s == null ? null : SlotWidget.getThirdSlot(s);
	}

	/** Returns the essence count that an artifact item would yield when salvaged (its star count, at least 1). */
	public static int getSalvageEssenceCount(ItemStack item) {
		// Anything that is not an ArtifactItem yields 0, so it adds nothing to a salvage total; a
		// 0-star artifact still yields 1, a 4-star one yields 4.
		if (!(item.m_41720_() instanceof ArtifactItem)) return 0;
		return Math.max(1, ArtifactStatsManager.getStars(item));
	}

	@Override
	public boolean m_6375_(double pMouseX, double pMouseY, int button) {
		// The click is ignored outside the widget, when there is no output to take, or when there
		// is no local player.
		if (!isHovered(m_252754_(), m_252907_(), m_5711_(), m_93694_(), (int) pMouseX, (int) pMouseY))
			return false;
		if (selectedItem == null || selectedItem.m_41619_()) return false;
		if (Minecraft.m_91087_().f_91074_ == null) return false;

		Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
		String chapter = getChapterIndex();
		SlotWidget firstSlot = getFirstSlot();
		SlotWidget secondSlot = getSecondSlot();
		SlotWidget thirdSlot = getThirdSlot();

		// --- anvil_salvage_essence: send a single server packet for the whole salvage operation ---
		if (chapter.equals("anvil_salvage_essence")) {
			if (firstSlot == null) return false;

			// The packet needs a carrier stack; if the first slot's item passes m_41619_, the
			// first occupied listed inventory slot is copied instead.
			ItemStack stack1 = firstSlot.selectedItem.m_41777_();
			int[] salvageSlots;
			if (!firstSlot.multiSelectedSlots.isEmpty()) {
				salvageSlots = firstSlot.multiSelectedSlots.stream().mapToInt(Integer::intValue).toArray();
			} else {
				// With no multi-selection the single selectedSlotIndex is used and must be
				// non-negative.
				if (firstSlot.selectedSlotIndex < 0) return false;
				salvageSlots = new int[]{ firstSlot.selectedSlotIndex };
			}

			// Compute total essence before sending
			int totalEssence = 0;
			for (int slotIdx : salvageSlots) {
				if (slotIdx >= 0 && slotIdx < inv.f_35974_.size())
					totalEssence += getSalvageEssenceCount(inv.f_35974_.get(slotIdx));
			}
			if (totalEssence <= 0) return false;
			// The fallback scan stops at the first occupied slot in the order of salvageSlots.
			if (stack1.m_41619_()) {
				for (int slotIdx : salvageSlots) {
					if (slotIdx >= 0 && slotIdx < inv.f_35974_.size() && !inv.f_35974_.get(slotIdx).m_41619_()) {
						stack1 = inv.f_35974_.get(slotIdx).m_41777_();
						break;
					}
				}
			}

			// The full list of slot indices travels in the carrier stack's tag under
			// etheria$salvage_slots, so one packet with mode 11 covers the whole salvage.
			stack1.m_41784_().m_128385_("etheria$salvage_slots", salvageSlots);
			Networking.INSTANCE.sendToServer(
					new SlotChangePacket(1, 11, stack1, ItemStack.f_41583_));

			// Optimistic UI: remove from local client inventory immediately
			for (int slotIdx : salvageSlots) {
				if (slotIdx >= 0 && slotIdx < inv.f_35974_.size())
					inv.m_6836_(slotIdx, ItemStack.f_41583_);
			}
			// Essence is handed out in stacks no larger than m_41459_ of ESSENCE_ETHER; with a
			// total of 130 and a limit of 64, stacks of 64, 64 and 2 are added.
			int maxStack = ((EssenceItem) ItemRegistry.ESSENCE_ETHER.get()).m_41459_();
			for (int remaining = totalEssence; remaining > 0; ) {
				int give = Math.min(remaining, maxStack);
				inv.m_36054_(new ItemStack(ItemRegistry.ESSENCE_ETHER.get(), give));
				remaining -= give;
			}
			inv.m_6596_();

			// Clearing the multi-selection and index stops the next tick from rebuilding an output
			// from the emptied slots.
			firstSlot.multiSelectedSlots.clear();
			firstSlot.selectedItem = ItemStack.f_41583_;
			firstSlot.selectedSlotIndex = -1;
			selectedItem = ItemStack.f_41583_;
			Minecraft.m_91087_().m_91106_().m_120367_(
					SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.25f, 0.9f));
			return true;
		}

		// --- anvil_artifacts_transmutation: 3-slot transfer ---
		if (chapter.equals("anvil_artifacts_transmutation")) {
			// All three inputs must come from valid inventory indices.
			if (firstSlot == null || secondSlot == null || thirdSlot == null) return false;
			int slot1 = firstSlot.selectedSlotIndex;
			int slot2 = secondSlot.selectedSlotIndex;
			int slot3 = thirdSlot.selectedSlotIndex;
			if (slot1 < 0 || slot2 < 0 || slot3 < 0) return false;
			if (slot1 >= inv.f_35974_.size() || slot2 >= inv.f_35974_.size() || slot3 >= inv.f_35974_.size()) return false;

			ItemStack stack1 = firstSlot.selectedItem.m_41777_();
			ItemStack stack2 = secondSlot.selectedItem.m_41777_();
			// The first stack carries both the first and third slot ids while the second stack
			// carries the second, since the packet holds only two stacks.
			stack1.m_41784_().m_128405_("etheria$slot_id", slot1);
			stack2.m_41784_().m_128405_("etheria$slot_id_2", slot2);
			stack1.m_41784_().m_128405_("etheria$slot_id_3", slot3);
			Networking.INSTANCE.sendToServer(
					new SlotChangePacket(1, 10, stack1, stack2));

			// The three inputs are removed locally and a random initialized artifact, drawn with
			// the player's random source, is added in their place.
			inv.m_6836_(slot1, ItemStack.f_41583_);
			inv.m_6836_(slot2, ItemStack.f_41583_);
			inv.m_6836_(slot3, ItemStack.f_41583_);

			List<Item> allArt = ItemUtils.getAllArtifacts();
			Item randomItem = allArt.get(Minecraft.m_91087_().f_91074_.m_217043_().m_188503_(allArt.size()));
			ItemStack result = ArtifactStatsManager.init(new ItemStack(randomItem));
			inv.m_36054_(result);
			inv.m_6596_();

			// All three selections are reset so the next tick shows no output.
			firstSlot.selectedItem = ItemStack.f_41583_;  firstSlot.selectedSlotIndex = -1;
			secondSlot.selectedItem = ItemStack.f_41583_; secondSlot.selectedSlotIndex = -1;
			thirdSlot.selectedItem = ItemStack.f_41583_;  thirdSlot.selectedSlotIndex = -1;
			selectedItem = ItemStack.f_41583_;

			Minecraft.m_91087_().m_91106_().m_120367_(
					SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.2f, 0.85f));
			return true;
		}

		// --- All other chapters: 2-slot transfer ---
		if (firstSlot == null || secondSlot == null) return false;

		int slot1 = firstSlot.selectedSlotIndex;
		int slot2 = secondSlot.selectedSlotIndex;
		// spell_upgrade alone accepts a negative first index, so its first input need not come
		// from an inventory slot; the second input always must.
		if ((slot1 < 0 && !chapter.equals("spell_upgrade")) || slot2 < 0) return false;
		if (slot1 >= inv.f_35974_.size() || slot2 >= inv.f_35974_.size()) return false;

		ItemStack firstSlotStack = firstSlot.selectedItem.m_41777_();
		ItemStack secondSlotStack = secondSlot.selectedItem.m_41777_();
		// Copies get the slot ids in their tags before sending, so the packet names the inventory
		// slots the inputs came from.
		firstSlotStack.m_41784_().m_128405_("etheria$slot_id", slot1);
		secondSlotStack.m_41784_().m_128405_("etheria$slot_id_2", slot2);

		// Mode numbers per chapter: 0 artifacts, 7 artifact ascension, 1 weapon, 2 spells, 4 spell
		// upgrade, 5 weapon upgrade, 6 weapon ascension. reroll_artifacts has no case here; its
		// packet, mode 3, is sent in the next switch.
		switch (chapter) {
			case "anvil_artifacts" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 0, firstSlotStack, secondSlotStack));
			case "anvil_artifacts_ascension" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 7, firstSlotStack, secondSlotStack));
			case "anvil_weapon" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 1, firstSlotStack, secondSlotStack));
			case "anvil_spells" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 2, firstSlotStack, secondSlotStack));
			case "spell_upgrade" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 4, firstSlotStack, secondSlotStack));
			case "anvil_weapon_upgrade" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 5, firstSlotStack, secondSlotStack));
			case "anvil_weapon_ascension" -> Networking.INSTANCE.sendToServer(new SlotChangePacket(1, 6, firstSlotStack, secondSlotStack));
		}

		// Mirrors each chapter's effect on the local inventory; in most cases the second input's
		// stack is reduced by one.
		switch (chapter) {
			case "anvil_artifacts" -> {
				// The packet above has already been sent when this returns false, and the local
				// inventory is then left as it is.
				if (ArtifactStatsManager.isMaxLevel(firstSlotStack)) return false;
				ItemStack upgradedItem = secondSlotStack.m_41720_() == ItemRegistry.STORM_HEART.get()
						? ArtifactStatsManager.levelUpStatsMax(firstSlotStack.m_41777_())
						: ArtifactStatsManager.addXp(firstSlotStack.m_41777_(), ArtifactStatsManager.getArtifactXp(secondSlotStack.m_41777_()));
				inv.m_6836_(slot1, upgradedItem);
				inv.m_8020_(slot2).m_41774_(1);
				inv.m_6596_();
			}
			case "anvil_artifacts_ascension" -> {
				if (firstSlotStack.m_41720_() == secondSlotStack.m_41720_()
						&& firstSlotStack.m_41720_() instanceof ArtifactItem) {
					int starsHeld = ArtifactStatsManager.getStars(firstSlotStack);
					int starsSlot = ArtifactStatsManager.getStars(secondSlotStack);
					if (starsHeld < 5) {
						int combined = Math.min(starsSlot + starsHeld, 5);
						ItemStack result = firstSlotStack.m_41777_();
						ArtifactStatsManager.setStars(result, combined);
						// Same star merge and stat refresh as the preview; nothing changes locally
						// when the first input already has 5 stars or the items differ.
						ArtifactStatsManager.applyLevelStats(result.m_41784_(), ArtifactStatsManager.getLevel(result), ArtifactStatsManager.isParadoxical(result));
						inv.m_6836_(slot1, result);
						inv.m_8020_(slot2).m_41774_(1);
						inv.m_6596_();
					}
				}
			}
			case "anvil_weapon" -> {
				ItemStack transferItem = ArtifactStatsManager.transferStats(
						secondSlotStack.m_41777_(), firstSlotStack.m_41777_());
				inv.m_6836_(slot1, transferItem);
				inv.m_8020_(slot2).m_41774_(1);
				inv.m_6596_();
			}
			case "anvil_spells" -> {
				if (firstSlotStack.m_41720_() instanceof SpellScrollItem
						&& firstSlotStack.m_41782_()
						&& firstSlotStack.m_41783_().m_128441_("spell_id")) {
					Spell spell = ArtifactStatsManager.transferStats(
							secondSlotStack.m_41777_(),
							SpellsUtils.getSpell(Minecraft.m_91087_().f_91074_,
									firstSlotStack.m_41783_().m_128461_("spell_id")));
					// The spell is stored on the player through SpellsUtils rather than written
					// back to an inventory slot; only the second input is reduced.
					SpellsUtils.putSpell(Minecraft.m_91087_().f_91074_, spell);
					inv.m_8020_(slot2).m_41774_(1);
					inv.m_6596_();
				}
			}
			case "reroll_artifacts" -> {
				// setReroll is applied to firstSlotStack before a copy of it is sent with mode 3;
				// the first slot in the inventory is not replaced locally.
				ArtifactStatsManager.setReroll(firstSlotStack);
				Networking.INSTANCE.sendToServer(
						new SlotChangePacket(1, 3, firstSlotStack.m_41777_(), secondSlotStack));
				inv.m_8020_(slot2).m_41774_(1);
				inv.m_6596_();
			}
			case "spell_upgrade" -> {
				if (firstSlotStack.m_41720_() instanceof SpellScrollItem
						&& firstSlotStack.m_41782_()
						&& firstSlotStack.m_41783_().m_128441_("spell_id")
						&& !SpellsUtils.isMaxLevel(Minecraft.m_91087_().f_91074_,
								firstSlotStack.m_41783_().m_128461_("spell_id"))) {
					Spell spell = SpellsUtils.getSpell(Minecraft.m_91087_().f_91074_,
							firstSlotStack.m_41783_().m_128461_("spell_id"));
					// Raises the stored spell level by exactly one; the max-level check above
					// means a maxed spell is left alone.
					spell.setLevel(spell.getLevel() + 1);
					SpellsUtils.putSpell(Minecraft.m_91087_().f_91074_, spell);
					inv.m_8020_(slot2).m_41774_(1);
					inv.m_6596_();
				}
			}
			case "anvil_weapon_upgrade" -> {
				// Same XP table and level cap as the preview; at level 60 or above nothing changes
				// locally.
				if (WeaponUtils.getLevel(firstSlotStack.m_41777_()) < 60) {
					int xp = 0;
					if (secondSlotStack.m_41720_() == ItemRegistry.ETHER_SHARD.get()) {
						xp = 10;
					} else if (secondSlotStack.m_41720_() == ItemRegistry.ETHER_INGOT.get()) {
						xp = 40;
					} else if (secondSlotStack.m_41720_() == ItemRegistry.ETHER_CORE.get()) {
						xp = 120;
					} else if (secondSlotStack.m_41720_() instanceof EssenceItem) {
						xp = 1500;
					} else if (secondSlotStack.m_41720_() instanceof AeroItem
							|| secondSlotStack.m_41720_() instanceof PyroItem
							|| secondSlotStack.m_41720_() instanceof CryoItem) {
						xp = 200;
					}
					ItemStack itemStack = WeaponUtils.addXp(firstSlotStack.m_41777_(), xp);
					inv.m_6836_(slot1, itemStack);
					inv.m_8020_(slot2).m_41774_(1);
					inv.m_6596_();
				}
			}
			case "anvil_weapon_ascension" -> {
				if (firstSlotStack.m_41720_() == secondSlotStack.m_41720_()) {
					int starsHeld = WeaponUtils.getStars(firstSlotStack.m_41777_());
					int starsSlot = WeaponUtils.getStars(secondSlotStack.m_41777_());
					if (starsHeld < 5) {
						int combined = Math.min(starsSlot + starsHeld, 5);
						ItemStack resultStack = WeaponUtils.setStars(firstSlotStack.m_41777_(), combined);
						inv.m_6836_(slot1, resultStack);
						inv.m_8020_(slot2).m_41774_(1);
						inv.m_6596_();
					}
				}
			}
		}

		// Only these two chapters clear their input selections; the others keep them, so the next
		// tick recomputes a preview from the same inputs.
		if (chapter.equals("anvil_weapon") || chapter.equals("anvil_spells")) {
			firstSlot.selectedItem = ItemStack.f_41583_;
			secondSlot.selectedItem = ItemStack.f_41583_;
		}
		// Returns true even when a chapter's local branch made no change, such as unmatched
		// ascension items or a maxed spell.
		return true;
	}

	@Override
	public boolean isHover() {
		return hovered;
	}
}
