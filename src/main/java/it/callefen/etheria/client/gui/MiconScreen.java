/*
 * Client-side screen that shows a pannable, zoomable map of star, skill, element, spell and
 * teleport widgets, or, when opened on an altar tile, a rotating carousel of that altar's items
 * with a slot panel for the chosen item. The builder m_7856_ clears every widget list and rebuilds
 * widgets for the static `type` and `constellation`, mapping each world position through zoom and
 * offset. The draw pass m_88315_ eases zoom and offset toward their targets, moves the widgets to
 * match, and draws connections, widgets, particles and overlays in layered z order. The fixed-step
 * m_86600_ advances the carousel, background fade, pending unlocks, fog and music. Input handlers
 * change targets, selections or the static page, then call m_6575_ to rebuild. The mode is isAltar
 * with a tile (control altar), isAltar without one (adaptation altar), or neither (normal map).
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ICustomScaledGui;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.data.MiconMemory;
import it.callefen.etheria.client.gui.data.MiconMusicInstance;
import it.callefen.etheria.client.gui.magemicon.widgets.CometWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotOutWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotWidget;
import it.callefen.etheria.client.gui.widgets.AutoFillWidget;
import it.callefen.etheria.client.gui.widgets.ConstellationSelectWidget;
import it.callefen.etheria.client.gui.widgets.ElementSlotWidget;
import it.callefen.etheria.client.gui.widgets.MiconConfigPanel;
import it.callefen.etheria.client.gui.widgets.ScreenTypeSelectWidget;
import it.callefen.etheria.client.gui.widgets.SkillConnection;
import it.callefen.etheria.client.gui.widgets.SkillWidget;
import it.callefen.etheria.client.gui.widgets.SpellSelectWidget;
import it.callefen.etheria.client.gui.widgets.StarConnection;
import it.callefen.etheria.client.gui.widgets.StarType;
import it.callefen.etheria.client.gui.widgets.StarWidget;
import it.callefen.etheria.client.gui.widgets.TeleportWidget;
import it.callefen.etheria.client.particles.ScreenSmokeParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.client.particles.utils.ParticleContainer;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.handlers.TranslationHandler;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.items.base.IAltarControlItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.SoundsRegistry;
import it.callefen.etheria.tiles.ControlAltarTile;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Lombok generates getters and setters for every field; the screen relies on them itself, for
 * example getParticleContainer() in the update and drag code.
 */
@Getter
@Setter
@OnlyIn(Dist.CLIENT)
public class MiconScreen extends Screen implements ICustomScaledGui {
	/**
	 * Lines between star widgets, rebuilt on every m_7856_ run and kept free of duplicate pairs by
	 * addGatewayConnections; updateHoverGroup also walks them as a graph.
	 */
	public List<StarConnection> starConnections = new ArrayList<>();
	/**
	 * Lines between skill widgets, filled by addGatewayConnectionSkills with the same no-duplicate
	 * rule.
	 */
	public List<SkillConnection> skillConnections = new ArrayList<>();
	/**
	 * Element slot widgets of the elements page or the altar's elemental layout; the two element
	 * VFX renderers read them to place fog and lines.
	 */
	private final List<ElementSlotWidget> elementSlots = new ArrayList<>();
	/**
	 * Keeps each teleport widget with its world position so updateWidgetPositions can re-place it
	 * as zoom and offset change.
	 */
	private final List<TeleportEntry> teleportEntries = new ArrayList<>();
	/**
	 * -1 means idle; any value of 0 or more is advanced by 0.04 per update step and reset to -1
	 * once it passes 1, about 26 steps from 0.
	 */
	public float animationProgress = -1f;
	/**
	 * Lore background blend in 0..1, stepped by 0.05 per update, so a full fade in or out takes 20
	 * steps.
	 */
	private float backgroundProgress = 0;
	public String animationId = "";
	public int targetSelectedSlot = -1;
	/**
	 * One title per element group on the active_spells page, holding the group's world centre and
	 * circle radius for the title text and its fog.
	 */
	private final List<ConstellationTitle> spellConstellationTitles = new ArrayList<>();
	/**
	 * Star widgets of the current page keyed by star id; connections, magnetism, the hover group,
	 * unread cycling and bookmark toggling all look stars up here.
	 */
	private Map<String, StarWidget> stars = new HashMap<>();
	private Map<String, SkillWidget> skillWidgets = new HashMap<>();
	public Map<String, ConstellationInfo> constellations = new HashMap<>();
	/**
	 * Static, so the chosen view ("magemicon" or "player") carries over to the next screen
	 * instance; m_7856_ picks which tabs and pages to build from it.
	 */
	public static String type = "magemicon";
	private EditBox searchBox;
	/**
	 * Star id to jump to after the next rebuild; m_7856_ clears it before jumping.
	 */
	public String pendingFocusId = "";
	private final MiconConfigPanel configPanel = new MiconConfigPanel();
	/**
	 * Pan targets; the draw pass clamps them to the background limits and eases offX/offY toward
	 * them, so input only ever writes the targets.
	 */
	public float targetOffX = 0f;
	public float targetOffY = 0f;
	private float offX = 0f;
	private float offY = 0f;
	/**
	 * Current zoom, eased toward targetZoom in the draw pass; scroll and keyboard zoom keep
	 * targetZoom within 0.35..2.0.
	 */
	public float zoom = 0.625f;
	private float targetZoom = 0.625f;
	/**
	 * Timestamp of the last draw, used to turn wall time into a delta in seconds.
	 */
	private long lastRenderNano = System.nanoTime();
	/**
	 * Set each draw to min(10 × delta, 1) and exposed through the getter; at 60 fps that is about
	 * 0.17.
	 */
	public float currentLerpSpeed = 1f;
	/**
	 * Guard that makes restoreSounds act once and stops m_86600_ from starting a new music track
	 * after the screen was left.
	 */
	private boolean soundRestored = false;
	/**
	 * Per-id pixel pull toward the cursor, eased in updateStarMagnetism; star and skill widgets
	 * share these maps by id and the draw pass adds them as a translation.
	 */
	private final Map<String, Float> starMagnetX = new HashMap<>();
	private final Map<String, Float> starMagnetY = new HashMap<>();
	/**
	 * A non-empty id is handled by the next m_86600_ step (unlock call, packets, particle burst)
	 * and then cleared.
	 */
	public String unlockStar = "";
	/**
	 * Static id of the page being shown; it survives rebuilds and new instances, and altar code
	 * also stores category ids here.
	 */
	public static String constellation = "basics_path";
	/**
	 * Animation clock that grows by 20 per second of real time (delta × 20); every bob, fog swirl
	 * and pulse takes its phase from it.
	 */
	public float animation;
	/**
	 * Side length in world pixels used for the pan limits in the draw pass.
	 */
	public final int BACKGROUND_SIZE = 1024;
	protected int maxScrollX, maxScrollY;
	/**
	 * One plus the star count of every constellation, recomputed on each non-altar rebuild.
	 */
	public int starsAmount = 0;
	/**
	 * Per-id size factor, seeded to 1 only when absent, so values set earlier survive the rebuilds
	 * that recreate the widgets.
	 */
	public Map<String, Float> widgetSize = new HashMap<>();
	/**
	 * Map-space particles such as fog; spawned at screen positions, so drag and scroll remove them
	 * to avoid a stale layer over a moved map.
	 */
	private ParticleContainer particleContainer = new ParticleContainer();
	/**
	 * Particles drawn after the select widgets, above the map layer.
	 */
	private ParticleContainer screenParticleContainer = new ParticleContainer();
	private MiconMusicInstance instance;
	/**
	 * Track number of the last song, so createMusic never picks the same one twice in a row; 0
	 * means none played yet.
	 */
	private int lastTrack = 0;
	/**
	 * Counter that lets renderFog run on only every third call in low-effects mode.
	 */
	private int fogTick = 0;
	/**
	 * Position in the sorted unread list; starts at -1 so the first forward cycle lands on entry
	 * 0.
	 */
	private int tabIndex = -1;
	private boolean minimapDrag = false;
	private float groupFade = 0f;
	/**
	 * Ids of the stars connected to the hovered star, found by updateHoverGroup; read through
	 * getGroupBoost and getGroupDim.
	 */
	private final Set<String> hoverGroup = new HashSet<>();
	private final List<float[]> minimapPoints = new ArrayList<>();
	private final List<CometWidget> comets = new ArrayList<>();
	/**
	 * World points of unlocked stars; renderFog stops spawning once this list is as long as
	 * allStars.
	 */
	private final List<Vec2> unlockedStars = new ArrayList<>();
	/**
	 * World centres of every shown star (top-left plus half the widget size); fog may not spawn
	 * within 28 × zoom of any of them.
	 */
	private final List<Vec2> activeStars = new ArrayList<>();
	/**
	 * World top-left corners of every shown star, used as random fog spawn anchors.
	 */
	private final List<Vec2> allStars = new ArrayList<>();
	/**
	 * Together with altarTile this picks the mode: a tile means control altar, no tile means
	 * adaptation altar.
	 */
	public boolean isAltar = false;
	private ControlAltarTile altarTile;
	/**
	 * Non-empty stacks from the altar tile, plus the control altar item when the tile holds none;
	 * each entry is one carousel slot.
	 */
	private final List<ItemStack> altarControlItems = new ArrayList<>();
	/**
	 * Index into altarControlItems of the chosen carousel slot, or -1 while the carousel is
	 * spinning freely.
	 */
	public int selectedAltarSlot = -1;
	public String selectedAltarId = "";
	/**
	 * Carousel rotation in radians, eased toward targetCarouselAngle; the start value of -1.4
	 * makes the ring swing into place on opening.
	 */
	private float carouselAngle = -1.4f;
	private float targetCarouselAngle = 0f;
	/**
	 * 0..1 blend between the spread carousel and the single selected item, eased by 9% per update
	 * step.
	 */
	private float selectionTransition = 0f;
	/**
	 * Carousel entrance in 0..1, +0.045 per step, so about 23 steps to full.
	 */
	private float altarEntranceProgress = 0f;
	/**
	 * Index of the chosen altar category; m_7856_ clamps it to the categories of the current item.
	 */
	private int selectedCategoryIndex = 0;

	/**
	 * Builds the screen without music or comets, so instance stays null and restoreSounds later
	 * skips the close step; it only copies the constellation map and builds the skill storage.
	 */
	public MiconScreen(Map<String, ConstellationInfo> map, int modifier) {
		super(Component.m_237119_());
		
		if (f_96541_ == null) {
			Minecraft.m_91087_().m_91152_(null);
		}
		
		// Shallow copy, so later changes to the caller's map do not change which constellations
		// this screen shows.
		this.constellations = new HashMap<>(map);
		SkillStorage.build();
	}

	/**
	 * Full constructor: starts a music track, seeds five comets, copies the constellation map and
	 * resets the view to the centre at zoom 0.625.
	 */
	public MiconScreen(Map<String, ConstellationInfo> lvlInfos) {
		super(Component.m_237119_());
		
		if (f_96541_ == null) {
			Minecraft.m_91087_().m_91152_(null);
		}

		instance = createMusic();
		
		Random random = new Random();
		
		constellations = new HashMap<>(lvlInfos);
		
		Minecraft.m_91087_().m_91106_().m_120391_();

		// Each comet gets an x in roughly [-399, width) and a y in roughly [-399, height), a float
		// in 1.6..2.4 and an int in 0..598, so they start spread around and above the visible
		// area.
		for (int i = 0; i < 5; i++) {
			comets.add(new CometWidget(random.nextFloat() * f_96543_ - random.nextInt(400), random.nextFloat() * f_96544_ - (random.nextInt(400)), 1.6f + random.nextFloat() * 0.8f, random.nextInt(300) + random.nextInt(300)));
		}

		this.targetOffX = 0f;
		this.targetOffY = 0f;
		this.offX = 0f;
		this.offY = 0f;
		this.zoom = 0.625f;
		this.targetZoom = 0.625f;

		// Skill data is built here so the skills pages in m_7856_ find SkillStorage filled.
		SkillStorage.build();
	}
	
	private boolean isControlAltar() { return isAltar && altarTile != null; }
	
	private boolean isAdaptationAltar() { return isAltar && altarTile == null; }
	
	/**
	 * Idempotent exit hook: the first call closes the music instance and hands it to the sound
	 * manager, then makes the final call; any later call does nothing because of soundRestored.
	 */
	private void restoreSounds() {
		if (!this.soundRestored) {
			this.soundRestored = true;
			if (this.instance != null) {
				this.instance.close();
				Minecraft.m_91087_().m_91106_().m_120399_(this.instance);
			}
			Minecraft.m_91087_().m_91106_().m_120407_();
		}
	}
	
	/**
	 * On leaving an adaptation altar, the static page is reset to "basics_path" so the next normal
	 * opening does not start on "skills2" or "teleports".
	 */
	@Override
	public void m_7379_() {
		super.m_7379_();
		if (this.isAdaptationAltar()) constellation = "basics_path";
		this.restoreSounds();
	}
	
	/**
	 * Second exit path; it also calls restoreSounds, and the flag makes sure only the first of the
	 * two calls acts.
	 */
	@Override
	public void m_7861_() {
		super.m_7861_();
		this.restoreSounds();
	}
	
	/**
	 * Rebuilds every widget from scratch for the current mode, type and page. It runs on opening
	 * and again whenever a handler calls m_6575_. The control altar and the adaptation altar each
	 * return early with their own widgets. Otherwise it adds type buttons and tabs, then the
	 * widgets of the one selected page, each placed by mapping world coordinates through zoom and
	 * offset, and fills the fog point lists and connections. Finally it jumps to any pending focus
	 * id.
	 */
	@Override
	public void m_7856_() {
		int centerX = f_96543_ / 2;
		int centerY = f_96544_ / 2;
		
		// Keeps typed search text across rebuilds; text equal to "Search" (any case) is treated as
		// empty.
		String prevSearch = (this.searchBox != null && !this.searchBox.m_94155_().equalsIgnoreCase("Search")) ? this.searchBox.m_94155_() : "";
		int boxW = 96;
		int boxH = 14;
		// Example with width 480: searchX is 376, so the edit box sits at x 392, y 15 and is 76
		// wide, leaving room at its left for the frame drawn in the draw pass.
		int searchX = f_96543_ - boxW - 8;
		int searchY = 12;
		this.searchBox = new EditBox(this.f_96547_, searchX + 16, searchY + 3, boxW - 20, 10, Component.m_237113_("Search"));
		this.searchBox.m_94199_(64);
		this.searchBox.m_94182_(false);
		this.searchBox.m_94144_(prevSearch);
		this.searchBox.m_94202_(0xE0E0E0);
		this.searchBox.m_94194_(!this.isAltar);
		// Colours the text red (0xFF6B6B) only when the query is non-empty and hasAnyMatch finds
		// nothing, so typing gives live feedback before Enter runs the search.
		this.searchBox.m_94151_(text -> {
			if (text.isEmpty()) this.searchBox.m_94202_(0xE0E0E0);
			else if (this.hasAnyMatch(text)) this.searchBox.m_94202_(0xE0E0E0);
			else this.searchBox.m_94202_(0xFF6B6B);
		});
		// Only registered as a child outside altars, in step with the flag passed to m_94194_
		// above.
		if (!this.isAltar) this.m_7787_(this.searchBox);
		
		// Every list is cleared first because the code below only appends; without this a rebuild
		// would duplicate widgets, connections and fog points. widgetSize is kept on purpose.
		this.stars.clear();
		this.skillWidgets.clear();
		this.skillConnections.clear();
		this.starConnections.clear();
		this.elementSlots.clear();
		this.teleportEntries.clear();
		this.unlockedStars.clear();
		this.activeStars.clear();
		this.allStars.clear();

		// Control altar: builds only the carousel entries and, when an item is chosen, its
		// category tabs and slots, then returns before any map content.
		if (this.isControlAltar()) {
			this.altarControlItems.clear();
			if (this.altarTile != null) {
				List<Item> itemList = new ArrayList<>();
				for (ItemStack stack : this.altarTile.getItems()) {
					if (!stack.m_41619_()) {
						this.altarControlItems.add(stack);
						itemList.add(stack.m_41720_());
					}
				}
				// Appends the control altar item when the tile holds none, so the carousel has at
				// least one entry in this mode.
				if (!itemList.contains(BlockRegistry.CONTROL_ALTAR.get().m_5456_())) {
					this.altarControlItems.add(BlockRegistry.CONTROL_ALTAR.get().m_5456_().m_7968_());
				}
			}
			
			if (this.selectedAltarSlot >= 0 && this.selectedAltarSlot < this.altarControlItems.size()) {
				this.selectedAltarId = resolveAltarId(this.altarControlItems.get(this.selectedAltarSlot));
				List<AltarCategoryDef> categories = getAltarCategories(this.selectedAltarId);
				
				// Tabs are 32 px apart and start one row above centerY - 55: the first sits at
				// centerY - 87, the second at centerY - 55.
				int widgetHeight = 32;
				int startY = centerY - 55;
				for (int i = 0; i < categories.size(); i++) {
					AltarCategoryDef def = categories.get(i);
					ConstellationInfo ci = ConstellationInfo.builder().id(def.id).image(ImageType.ITEM, def.iconItem).build();
					this.m_142416_(new ConstellationSelectWidget(14, startY + widgetHeight * (i - 1), this, ci, i));
				}
				// The index is clamped because the new item may have fewer categories than the
				// last one; the chosen category then sets the static page and runs its builder,
				// which adds the slot widgets.
				if (!categories.isEmpty()) {
					this.selectedCategoryIndex = Mth.m_14045_(this.selectedCategoryIndex, 0, categories.size() - 1);
					constellation = categories.get(this.selectedCategoryIndex).id;
					categories.get(this.selectedCategoryIndex).contentBuilder.run();
				}
			} else {
				this.selectedAltarId = "";
			}
			return;
		}
		
		// Starts at 1 and adds every star of every constellation; with stars of 10 and 5 the
		// result is 16.
		this.starsAmount = 1;
		for (ConstellationInfo info : this.constellations.values()) {
			this.starsAmount += info.getStars().values().size();
		}
		
		// Running index handed to each map widget, counting from 1 in build order.
		int index = 1;
		int widgetHeight = 32;
		// Centres the tab column vertically: with 4 constellations totalHeight is 128 and startY
		// is centerY - 64.
		int totalHeight = this.constellations.values().size() * widgetHeight;
		int startY = centerY - (totalHeight / 2);
		
		// Adaptation altar: two fixed tabs, with the static page forced to one of them before its
		// content is built.
		if (this.isAdaptationAltar()) {
			// A. Rami di Smistamento a Sinistra
            ConstellationInfo skills2Info = ConstellationInfo.builder()
                    .id("skills2")
                    .image(ImageType.ITEM, "etheria:tangled_echo")
                    .build();
            this.m_142416_(new ConstellationSelectWidget(10, startY + widgetHeight * -1 + 22, this, skills2Info, 0));

            ConstellationInfo teleportsInfo = ConstellationInfo.builder()
                    .id("teleports")
                    .image(ImageType.ITEM, "etheria:scroll")
                    .build();
            this.m_142416_(new ConstellationSelectWidget(10, startY + 22, this, teleportsInfo, 1));
			
			// B. Sosteniamo il ramo prestabilito
			if (!"skills2".equals(constellation) && !"teleports".equals(constellation)) {
				constellation = "skills2";
			}
			
			// Tangled echo skills are all built, blocked ones too, 60 px lower than their world y.
			// The fog points add 60 / zoom to worldY so that, at the zoom current during this
			// build, fog lines up with the shifted widgets.
			if (constellation.equals("skills2")) {
				for (CategoryInfo categoryInfo : SkillStorage.TANGLED_ECHO.values()) {
					for (SkillInfo skillInfo : categoryInfo.getSkills().values()) {
						// Bob of up to ±2.5 px at zoom 1; the phase mixes in x and y so nearby
						// widgets do not move in step.
						float bob = (float) Math.sin((this.animation * 0.045f) + (skillInfo.getX() * 0.015f) + (skillInfo.getY() * 0.02f)) * 2.5f * zoom;
						// World-to-screen mapping: (world - centre) × zoom + centre + offset. With
						// world x 300, centre 240, zoom 0.625 and offset 0 this gives 277.5,
						// rounded to 278 for the widget while exactX keeps 277.5.
						float rawX = (skillInfo.getX() - centerX) * this.zoom + centerX + this.offX;
						float rawY = (skillInfo.getY() - centerY) * this.zoom + centerY + this.offY + 60 + bob;
						
						SkillWidget widget = new SkillWidget(Math.round(rawX), Math.round(rawY), 22, 22, skillInfo, this, index);
						// The unrounded position is kept for magnetism and VFX, which work in
						// fractional pixels.
						widget.exactX = rawX; widget.exactY = rawY;
						this.m_142416_(widget);
						this.skillWidgets.put(skillInfo.getId(), widget);
						if (!this.widgetSize.containsKey(skillInfo.getId())) this.widgetSize.put(skillInfo.getId(), 1f);
						
						float worldX = skillInfo.getX(); float worldY = skillInfo.getY() + (60f / this.zoom);
						this.allStars.add(new Vec2(worldX, worldY));
						// +11 is half of the 22 px widget, so fog is kept away from the widget's
						// centre rather than its corner.
						this.activeStars.add(new Vec2(worldX + 11f, worldY + 11f));
						if (!skillInfo.isBlocked()) this.unlockedStars.add(new Vec2(worldX + 11f, worldY + 11f));
						index++;
					}
				}
				// Connections are made only after every widget exists, because
				// addGatewayConnectionSkills skips any pair whose parent widget is not in the map
				// yet.
				for (SkillWidget widget : this.skillWidgets.values()) this.addGatewayConnectionSkills(widget.getInfo());
			} else if (constellation.equals("teleports")) {
				// Five fixed teleport slots placed around world (200, 100); TERRA, for example,
				// lands at (300, 20). Only the HYDRO slot counts as unlocked for the fog.
				record TeleportSlotData(int relativeX, int relativeY, Element element, int id) {}
				List<TeleportSlotData> slotLayout = List.of(new TeleportSlotData(0,0, Element.HYDRO, 1), new TeleportSlotData(100,-80, Element.TERRA, 2), new TeleportSlotData(125,12, Element.ELECTRO, 3), new TeleportSlotData(59,30, Element.SOURCE, 4), new TeleportSlotData(-80,70, Element.CRYO, 5));
				int baseX = 200; int baseY = 100;
				for (TeleportSlotData data : slotLayout) {
					int wx = baseX + data.relativeX(); int wy = baseY + data.relativeY();
					float bob = (float) Math.sin((this.animation * 0.05f) + (data.id() * 0.8f)) * 2.0f * zoom;
					int fx = Math.round((wx - centerX) * this.zoom + centerX + this.offX);
					int fy = Math.round((wy - centerY) * this.zoom + centerY + this.offY + bob);
					TeleportWidget widget = new TeleportWidget(fx, fy, this, data.element(), data.id());
					this.m_142416_(widget);
					this.teleportEntries.add(new TeleportEntry(widget, wx, wy, data.id()));
					this.allStars.add(new Vec2(wx, wy));
					this.activeStars.add(new Vec2(wx + 11f, wy + 11f));
					if (Element.HYDRO.equals(data.element())) this.unlockedStars.add(new Vec2(wx + 11f, wy + 11f));
				}
			}
			return;
		}
		
		// Two view buttons centred at the bottom, 38 px apart: x = centerX - 29 and centerX + 9, y
		// = height - 32.
		ConstellationInfo widgetInfo = ConstellationInfo.builder().id("magemicon").image(ImageType.ITEM, "etheria:magemicon").build();
		this.m_142416_(new ScreenTypeSelectWidget(centerX - 29, f_96544_ - 32, this, widgetInfo, 0));
		
		widgetInfo = ConstellationInfo.builder().id("player").image(ImageType.ITEM, "minecraft:player_head").build();
		this.m_142416_(new ScreenTypeSelectWidget(centerX + 9, f_96544_ - 32, this, widgetInfo, 1));
		
		// Player view: four tabs (skills, elements, active spells, lore) with indexes 0..3, each
		// 32 px below the last.
		if (type.equals("player")) {
			ConstellationInfo info = ConstellationInfo.builder().id("skills").image(ImageType.ITEM, "minecraft:golden_pickaxe").build();
			this.m_142416_(new ConstellationSelectWidget(10, startY + widgetHeight * -1 + 22, this, info, 0));
			
			info = ConstellationInfo.builder().id("elements").image(ImageType.ITEM, "etheria:scroll").build();
			this.m_142416_(new ConstellationSelectWidget(10, startY + 22, this, info, 1));
			
			info = ConstellationInfo.builder().id("active_spells").image(ImageType.ITEM, "etheria:spell_scroll").build();
			this.m_142416_(new ConstellationSelectWidget(10, startY + widgetHeight + 22, this, info, 2));
			
			// Uses the lore entry of the map when present, so its tab shows that entry's image;
			// otherwise a default scroll icon.
			ConstellationInfo loreInfo = this.constellations.containsKey("lore") ? this.constellations.get("lore") : ConstellationInfo.builder().id("lore").image(ImageType.ITEM, "etheria:scroll_of_source").build();
			this.m_142416_(new ConstellationSelectWidget(10, startY + widgetHeight * 2 + 22, this, loreInfo, 3));
			
			// Lore page: stars whose info id is the spell scroll are left out. Connections are
			// added inside the loop for parents already placed, and again afterwards for children
			// that were placed before their parents.
			if (constellation.equals("lore")) {
				ConstellationInfo cInfo = this.constellations.get("lore");
				if (cInfo != null) {
					for (StarInfo starInfo : cInfo.getStars().values()) {
						if (starInfo.getInfo().getId().equals("etheria:spell_scroll")) continue;
						
						float bob = (float) Math.sin((this.animation * 0.045f) + (starInfo.getX() * 0.015f) + (starInfo.getY() * 0.02f)) * 2.5f * zoom;
						float rawX = (starInfo.getX() - centerX) * this.zoom + centerX + this.offX;
						float rawY = (starInfo.getY() - centerY) * this.zoom + centerY + this.offY + bob;
						
						StarWidget widget = new StarWidget(Math.round(rawX), Math.round(rawY), 22, 22, starInfo, this, index);
						widget.exactX = rawX; widget.exactY = rawY;
						this.m_142416_(widget);
						this.stars.put(starInfo.getId(), widget);
						if (!this.widgetSize.containsKey(starInfo.getId())) this.widgetSize.put(starInfo.getId(), 1f);
						
						this.addGatewayConnections(starInfo);
						index++;
						this.allStars.add(new Vec2(starInfo.getX(), starInfo.getY()));
						float x = starInfo.getX() + 11; float y = starInfo.getY() + 11;
						this.activeStars.add(new Vec2(x, y));
						if (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, starInfo.getId())) this.unlockedStars.add(new Vec2(x, y));
					}
					for (StarInfo starInfo : cInfo.getStars().values()) this.addGatewayConnections(starInfo);
				}
			}
			
			// Eight fixed slots around world (80, 40), four with an element and four empty. The
			// AERO slot sits at (134, 84) with its fog centre at (143, 93), +9 being half the slot
			// size.
			if (constellation.equals("elements")) {
				record ElementSlotData(int relativeX, int relativeY, Element element, int id) {}
				List<ElementSlotData> slotLayout = List.of(new ElementSlotData(54, 44, Element.AERO, 1), new ElementSlotData(86, 44, Element.HYDRO, 2), new ElementSlotData(22, 76, Element.CRYO, 3), new ElementSlotData(118, 76, Element.PYRO, 4), new ElementSlotData(22, 108, null, 5), new ElementSlotData(118, 108, null, 6), new ElementSlotData(54, 140, null, 7), new ElementSlotData(86, 140, null, 8));
				int baseX = 80; int baseY = 40;
				
				for (ElementSlotData data : slotLayout) {
					float bob = (float) Math.sin((this.animation * 0.05f) + (data.id() * 0.8f)) * 2.0f * zoom;
					float fx = (baseX + data.relativeX() - centerX) * this.zoom + centerX + this.offX;
					float fy = (baseY + data.relativeY() - centerY) * this.zoom + centerY + this.offY + bob;
					
					ElementSlotWidget slotWidget = new ElementSlotWidget(Math.round(fx), Math.round(fy), this, data.element(), data.id());
					slotWidget.exactX = fx; slotWidget.exactY = fy;
					this.m_142416_(slotWidget); this.elementSlots.add(slotWidget);
					
					this.allStars.add(new Vec2(baseX + data.relativeX(), baseY + data.relativeY()));
					float centerXX = baseX + data.relativeX() + 9f;
					float centerYY = baseY + data.relativeY() + 9f;
					this.activeStars.add(new Vec2(centerXX, centerYY));
					// Only learned elements count as unlocked for the fog; empty slots never do,
					// so fog stays on this page until all eight are unlocked.
					if (data.element() != null && CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).isElementLearned(data.element())) {
						this.unlockedStars.add(new Vec2(centerXX, centerYY));
					}
				}
			}
			
			// Normal skills page: blocked skills are skipped, unlike on the adaptation altar, and
			// the same 60 px downward shift is used.
			if (constellation.equals("skills")) {
				for (CategoryInfo categoryInfo : SkillStorage.CATEGORYS.values()) {
					for (SkillInfo skillInfo : categoryInfo.getSkills().values()) {
						if (skillInfo.isBlocked()) continue;
						
						float bob = (float) Math.sin((this.animation * 0.045f) + (skillInfo.getX() * 0.015f) + (skillInfo.getY() * 0.02f)) * 2.5f * zoom;
						float rawX = (skillInfo.getX() - centerX) * this.zoom + centerX + this.offX;
						float rawY = (skillInfo.getY() - centerY) * this.zoom + centerY + this.offY + 60 + bob;
						
						SkillWidget widget = new SkillWidget(Math.round(rawX), Math.round(rawY), 22, 22, skillInfo, this, index);
						widget.exactX = rawX; widget.exactY = rawY;
						this.m_142416_(widget); this.skillWidgets.put(skillInfo.getId(), widget);
						if (!this.widgetSize.containsKey(skillInfo.getId())) this.widgetSize.put(skillInfo.getId(), 1f);
						
						this.addGatewayConnectionSkills(skillInfo); index++;
					}
				}
				for (SkillWidget widget : this.skillWidgets.values()) this.addGatewayConnectionSkills(widget.getInfo());
			}
			
			// Active spells page: eight base slots form a hotbar, each equipped spell is drawn on
			// its slot, and every known spell is placed on a circle grouped by element.
			if (constellation.equals("active_spells")) {
				this.spellConstellationTitles.clear();
				Map<String, Map<String, List<SpellData>>> elementSpells = new LinkedHashMap<>();
                Map<String, Integer> activeSpells = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getActiveSpells();
                Map<String, SpellData> allSpells = SpellsUtils.getDataSpellsMap();
				
				int slotSize = 22; int slotSpacing = 30;
				// The hotbar is 240 px wide and centred plus 4: slot 1 sits at centerX - 116 and
				// slot 8 at centerX + 94, both at y = height - 70.
				int hotbarStartX = centerX - ((8 * slotSpacing) / 2) + 4;
				int hotbarY = f_96544_ - 70;
				
				for (int slot = 1; slot <= 8; slot++) {
					int slotX = hotbarStartX + ((slot - 1) * slotSpacing);
					StarInfo baseInfo = StarInfo.builder().id("base_star").build();
					SpellSelectWidget baseWidget = new SpellSelectWidget(slotX, hotbarY, slotSize, slotSize, this, baseInfo, slot, true);
					this.m_142416_(baseWidget);
					
					// Any active spell whose stored slot equals this slot gets a widget at the
					// same spot, on top of the base widget.
					for (Map.Entry<String, Integer> entry : activeSpells.entrySet()) {
						if (entry.getValue() == slot) {
							StarInfo equippedInfo = StarInfo.builder().id(entry.getKey()).type(StarType.SPELL).image(ImageType.ITEM, "etheria:spell_scroll").build();
							SpellSelectWidget equippedWidget = new SpellSelectWidget(slotX, hotbarY, slotSize, slotSize, this, equippedInfo, index++, false);
                            this.m_142416_(equippedWidget);
						}
					}
				}
				
				// Groups spells by element, then by lowercase rarity; the linked maps keep
				// first-seen order, so each element's spells are later flattened rarity bucket by
				// rarity bucket.
				for (SpellData spellData : allSpells.values()) elementSpells.computeIfAbsent(spellData.getElement(), k -> new LinkedHashMap<>()).computeIfAbsent(spellData.getRare().toLowerCase(), k -> new ArrayList<>()).add(spellData);
				
				int currentX = -100; int layoutCenterY = 120; int starDist = 48; int elementPad = 80;
				List<String> sortedElements = new ArrayList<>(elementSpells.keySet());
				// Elements are sorted by id so the groups always appear in the same left-to-right
				// order.
				Collections.sort(sortedElements);

				for (String elementId : sortedElements) {
					Map<String, List<SpellData>> spellsInElement = elementSpells.get(elementId);
					List<SpellData> allInElem = new ArrayList<>();
					spellsInElement.values().forEach(allInElem::addAll);
					int total = allInElem.size();
					// The radius makes the circle's circumference about total × 48, so neighbours
					// sit about 48 px apart along the arc: 6 spells give 48 × 6 / 2π ≈ 45.8, cast
					// to 45 for the centre.
					double radius = total > 1 ? starDist / (2 * Math.PI / total) : 0;
					int elemCX = currentX + (int) radius;
					this.spellConstellationTitles.add(new ConstellationTitle(elementId, elemCX, layoutCenterY, (int) radius));

					// A lone spell sits at the group centre with a radius of 0; its bob phase uses
					// elemCX plus 3.
					if (total == 1) {
						SpellData spell = allInElem.get(0);
						float bob = (float) Math.sin((this.animation * 0.05f) + (elemCX * 0.02f) + 3f) * 2.2f * zoom;
                        float finalX = (elemCX - centerX) * this.zoom + centerX + this.offX;
                        float finalY = (layoutCenterY - centerY) * this.zoom + centerY + this.offY + bob;
                        
						StarInfo starInfo = StarInfo.builder().id(spell.getId()).type(StarType.SPELL).image(ImageType.ITEM, "etheria:spell_scroll").build();
                        SpellSelectWidget w = new SpellSelectWidget(Math.round(finalX), Math.round(finalY), slotSize, slotSize, this, starInfo, index++, false);
                        w.worldX = elemCX; w.worldY = layoutCenterY; w.inWorld = true; w.exactX = finalX; w.exactY = finalY;
						this.m_142416_(w);
					} else if (total > 1) {
						// Spells are spaced evenly, starting at the top (-π/2) and going clockwise
						// on screen: with radius 45, spell 0 is at (elemCX, 75).
						double angleStep = (2 * Math.PI) / total;
						for (int i = 0; i < total; i++) {
							SpellData spell = allInElem.get(i);
							double angle = (i * angleStep) - (Math.PI / 2);
							float wx = (float) (elemCX + (radius * Math.cos(angle)));
							float wy = (float) (layoutCenterY + (radius * Math.sin(angle)));
							
							float bob = (float) Math.sin((this.animation * 0.05f) + (wx * 0.02f) + (wy * 0.025f)) * 2.2f * zoom;
							float finalX = (wx - centerX) * this.zoom + centerX + this.offX;
							float finalY = (wy - centerY) * this.zoom + centerY + this.offY + bob;
							StarInfo starInfo = StarInfo.builder().id(spell.getId()).type(StarType.SPELL).image(ImageType.ITEM, "etheria:spell_scroll").build();
							SpellSelectWidget w = new SpellSelectWidget(Math.round(finalX), Math.round(finalY), slotSize, slotSize, this, starInfo, index++, false);
							w.worldX = wx; w.worldY = wy; w.inWorld = true; w.exactX = finalX; w.exactY = finalY;
							this.m_142416_(w);
						}
					}
					// Moves right by the diameter plus 80 px: a 6-spell group advances 170 px and
					// a single spell 80 px.
					currentX += (int) (radius * 2 + elementPad);
				}
			}
		} else if (type.equals("magemicon")) {
			int selectIndex = 0;
			for (ConstellationInfo info : this.constellations.values()) {
				if (info.getId().equals("lore")) continue;
				
				this.m_142416_(new ConstellationSelectWidget(10, startY + widgetHeight * (selectIndex - 1) + 22, this, info, selectIndex));
				selectIndex++;
				// The tab is added before this check so every constellation gets a tab while only
				// one gets content.
				if (!info.getId().equals(constellation)) continue;
				
				for (StarInfo starInfo : info.getStars().values()) {
					if (starInfo.getInfo().getId().equals("etheria:spell_scroll")) continue;
					
					float bob = (float) Math.sin((this.animation * 0.045f) + (starInfo.getX() * 0.015f) + (starInfo.getY() * 0.02f)) * 2.5f * zoom;
					float rawX = (starInfo.getX() - centerX) * this.zoom + centerX + this.offX;
					float rawY = (starInfo.getY() - centerY) * this.zoom + centerY + this.offY + bob;
					
					StarWidget widget = new StarWidget(Math.round(rawX), Math.round(rawY), 22, 22, starInfo, this, index);
					widget.exactX = rawX; widget.exactY = rawY;
					this.m_142416_(widget); this.stars.put(starInfo.getId(), widget);
					if (!this.widgetSize.containsKey(starInfo.getId())) this.widgetSize.put(starInfo.getId(), 1f);
					
					this.addGatewayConnections(starInfo);
					index++;
					this.allStars.add(new Vec2(starInfo.getX(), starInfo.getY()));
					float x = starInfo.getX() + 11; float y = starInfo.getY() + 11;
					this.activeStars.add(new Vec2(x, y));
					if (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, starInfo.getId())) this.unlockedStars.add(new Vec2(x, y));
				}
				for (StarInfo starInfo : info.getStars().values()) this.addGatewayConnections(starInfo);
				// The "spells" constellation also gets spell constellations from MiconScreenUtils,
				// which appends to the same star map and fog point lists.
				if (constellation.equals("spells")) MiconScreenUtils.buildSpellConstellations(this, centerX, centerY, 25, -80, stars, allStars, activeStars, unlockedStars);
			}
		}
		
		// The pending id is cleared before the jump so any later rebuild does not repeat it; lore
		// stars live in the player view, everything else in the magemicon view.
		if (!this.pendingFocusId.isEmpty()) {
			String focus = this.pendingFocusId;
			this.pendingFocusId = "";
			String found = MiconScreenUtils.findConstellation(this, focus);
			if (found != null) {
				String targetType = found.equals("lore") ? "player" : "magemicon";
				MiconScreenUtils.teleportToWidget(this, targetType, found, focus);
			}
		}
	}
	
	/**
	 * Runs on every non-altar draw: recomputes each map widget's screen position from its world
	 * position and the current zoom, offset and animation, so panning and zooming never need a
	 * rebuild. Skills keep their extra 60 px.
	 */
	private void updateWidgetPositions() {
		int centerX = f_96543_ / 2;
		int centerY = f_96544_ / 2;
		for (StarWidget widget : this.stars.values()) {
			StarInfo info = widget.getInfo();
			float bob = (float) Math.sin((this.animation * 0.045f) + (info.getX() * 0.015f) + (info.getY() * 0.02f)) * 2.5f * zoom;
			float rawX = (info.getX() - centerX) * this.zoom + centerX + this.offX;
			float rawY = (info.getY() - centerY) * this.zoom + centerY + this.offY + bob;
			widget.exactX = rawX; widget.exactY = rawY;
			widget.m_252865_(Math.round(rawX));
			widget.m_253211_(Math.round(rawY));
		}
		for (SkillWidget widget : this.skillWidgets.values()) {
			SkillInfo info = widget.getInfo();
			float bob = (float) Math.sin((this.animation * 0.045f) + (info.getX() * 0.015f) + (info.getY() * 0.02f)) * 2.5f * zoom;
			float rawX = (info.getX() - centerX) * this.zoom + centerX + this.offX;
			float rawY = (info.getY() - centerY) * this.zoom + centerY + this.offY + 60 + bob;
			widget.exactX = rawX; widget.exactY = rawY;
			widget.m_252865_(Math.round(rawX));
			widget.m_253211_(Math.round(rawY));
		}
		// Teleport widgets get only rounded positions; their entries exist only after the
		// teleports page was built.
		if ("teleports".equals(constellation)) {
			for (TeleportEntry entry : this.teleportEntries) {
				float bob = (float) Math.sin((this.animation * 0.05f) + (entry.id() * 0.8f)) * 2.0f * zoom;
				entry.widget().m_252865_(Math.round((entry.worldX() - centerX) * this.zoom + centerX + this.offX));
				entry.widget().m_253211_(Math.round((entry.worldY() - centerY) * this.zoom + centerY + this.offY + bob));
			}
		}
		// Repeats the elements layout table and matches each slot by id, since the slot widget
		// does not keep its world offset.
		if ("elements".equals(constellation)) {
			record ElementSlotData(int relativeX, int relativeY, Element element, int id) {}
			List<ElementSlotData> slotLayout = List.of(new ElementSlotData(54, 44, Element.AERO, 1), new ElementSlotData(86, 44, Element.HYDRO, 2), new ElementSlotData(22, 76, Element.CRYO, 3), new ElementSlotData(118, 76, Element.PYRO, 4), new ElementSlotData(22, 108, null, 5), new ElementSlotData(118, 108, null, 6), new ElementSlotData(54, 140, null, 7), new ElementSlotData(86, 140, null, 8));
			int baseX = 80; int baseY = 40;
			for (ElementSlotWidget slot : this.elementSlots) {
				for (ElementSlotData data : slotLayout) {
					if (data.id() == slot.index) {
						float bob = (float) Math.sin((this.animation * 0.05f) + (data.id() * 0.8f)) * 2.0f * zoom;
						float fx = (baseX + data.relativeX() - centerX) * this.zoom + centerX + this.offX;
						float fy = (baseY + data.relativeY() - centerY) * this.zoom + centerY + this.offY + bob;
						slot.exactX = fx; slot.exactY = fy;
						slot.m_252865_(Math.round(fx));
						slot.m_253211_(Math.round(fy));
						break;
					}
				}
			}
		}
		// Only spells placed on the map are moved, and never one being dragged, so a dragged spell
		// stays under the cursor and hotbar widgets keep their fixed spots.
		if ("active_spells".equals(constellation)) {
			for (var listener : this.m_6702_()) {
				if (listener instanceof SpellSelectWidget pw && pw.inWorld && !pw.dragging) {
					float bob = (float) Math.sin((this.animation * 0.05f) + (pw.worldX * 0.02f) + (pw.worldY * 0.025f)) * 2.2f * zoom;
					float fx = (pw.worldX - centerX) * this.zoom + centerX + this.offX;
					float fy = (pw.worldY - centerY) * this.zoom + centerY + this.offY + bob;
					pw.exactX = fx; pw.exactY = fy;
					pw.m_252865_(Math.round(fx));
					pw.m_253211_(Math.round(fy));
				}
			}
		}
	}
	
	/**
	 * Pulls each star and skill up to 7 × zoom px toward a cursor within 70 × zoom px. The
	 * smoothstep 3f² - 2f³ gives at zoom 1 a target pull of 3.5 px when the cursor is 35 px away.
	 * Offsets ease toward the target and drift back to 0 outside the radius. Turned off in the
	 * control altar or when reduceGuiMotion is set.
	 */
	private void updateStarMagnetism(int mX, int mY, float delta) {
		if (this.isControlAltar() || EtheriaConfig.CLIENT.reduceGuiMotion.get()) return;
		// Frame-rate independent easing: at 60 fps (delta ≈ 0.0167) about 18% of the gap is closed
		// per call.
		float magnetLerp = 1f - (float) Math.exp(-12.0 * delta);
		for (Map.Entry<String, StarWidget> entry : this.stars.entrySet()) {
			String id = entry.getKey();
			StarWidget w = entry.getValue();
			float bcx = w.exactX + w.m_5711_() / 2f;
			float bcy = w.exactY + w.m_93694_() / 2f;
			float dist = Mth.m_14116_((mX - bcx) * (mX - bcx) + (mY - bcy) * (mY - bcy));
			float magnetRadius = 70f * zoom;
			float targetMagX = 0f, targetMagY = 0f;
			// The lower bound keeps the division by dist away from zero when the cursor sits
			// exactly on a widget centre.
			if (dist < magnetRadius && dist > 0.001f) {
				float factor = 1.0f - (dist / magnetRadius);
				float smoothFactor = factor * factor * (3.0f - 2.0f * factor); 
				float maxPull = 7.0f * zoom;
				targetMagX = (((mX - bcx) / dist) * maxPull) * smoothFactor;
				targetMagY = (((mY - bcy) / dist) * maxPull) * smoothFactor;
			}
			float curX = starMagnetX.getOrDefault(id, 0f), curY = starMagnetY.getOrDefault(id, 0f);
			curX += (targetMagX - curX) * magnetLerp; curY += (targetMagY - curY) * magnetLerp;
			starMagnetX.put(id, curX); starMagnetY.put(id, curY);
		}
		// Same pull for skill widgets, written into the same maps and keyed by skill id.
		for (Map.Entry<String, SkillWidget> entry : this.skillWidgets.entrySet()) {
			String id = entry.getKey();
			SkillWidget w = entry.getValue();
			float bcx = w.exactX + w.m_5711_() / 2f, bcy = w.exactY + w.m_93694_() / 2f;
			float dist = Mth.m_14116_((mX - bcx) * (mX - bcx) + (mY - bcy) * (mY - bcy));
			float magnetRadius = 70f * zoom;
			float targetMagX = 0f, targetMagY = 0f;
			if (dist < magnetRadius && dist > 0.001f) {
				float factor = 1.0f - (dist / magnetRadius);
				float smoothFactor = factor * factor * (3.0f - 2.0f * factor);
				float maxPull = 7.0f * zoom;
				targetMagX = (((mX - bcx) / dist) * maxPull) * smoothFactor;
				targetMagY = (((mY - bcy) / dist) * maxPull) * smoothFactor;
			}
			float curX = starMagnetX.getOrDefault(id, 0f), curY = starMagnetY.getOrDefault(id, 0f);
			curX += (targetMagX - curX) * magnetLerp; curY += (targetMagY - curY) * magnetLerp;
			starMagnetX.put(id, curX); starMagnetY.put(id, curY);
		}
	}

	public void performSearch(String query) { MiconScreenUtils.performSearch(this, query); }

	public void performSearch(Component query) { this.performSearch(query.getString()); }

	public boolean hasAnyMatch(String query) { return MiconScreenUtils.hasAnyMatch(this, query); }

	/**
	 * For each parent id, adds one connection built as (parent widget, child widget). It skips the
	 * pair when either widget is not on the page or when a connection already joins them in either
	 * order, so calling it twice for a star is harmless.
	 */
	public void addGatewayConnections(StarInfo star) {
		star.getParents().forEach(p -> {
			StarWidget w1 = this.stars.get(star.getId());
			StarWidget w2 = this.stars.get(p);
			if (w1 == null || w2 == null) return;
			
			for (StarConnection c : this.starConnections) {
				if ((c.getWidget1() == w1 && c.getWidget2() == w2) || (c.getWidget1() == w2 && c.getWidget2() == w1)) {
					return;
				}
			}
			
			this.starConnections.add(new StarConnection(w2, w1));
		});
	}

	/**
	 * Skill counterpart of addGatewayConnections, with the same rules: both widgets must exist and
	 * no pair is added twice.
	 */
	private void addGatewayConnectionSkills(SkillInfo skill) {
		skill.getParents().forEach(parentId -> {
			SkillWidget button1 = this.skillWidgets.get(skill.getId());
			SkillWidget button2 = this.skillWidgets.get(parentId);
			
			if (button1 == null || button2 == null) return;
			
			for (SkillConnection c : this.skillConnections) {
				if ((c.getWidget1() == button1 && c.getWidget2() == button2) || (c.getWidget1() == button2 && c.getWidget2() == button1)) {
					return;
				}
			}
			
			this.skillConnections.add(new SkillConnection(button2, button1));
		});
	}
	
	/**
	 * Places rituals on a sunflower spiral: each step turns by the golden angle π(3 - √5) ≈ 2.4
	 * rad and the radius grows with √i, so with scale 25 ritual 4 sits 42.5 px out. Returns the
	 * next free widget index, or startIndex when the list is empty.
	 */
	private int createConstellation(List<RitualData> rituals, int centerX, int centerY, int scale, int startIndex) {
		if (rituals.isEmpty()) return startIndex;
		double angle = Math.PI * (3.0 - Math.sqrt(5.0));
		int widgetIndex = startIndex;
		for (int i = 0; i < rituals.size(); i++) {
			RitualData data = rituals.get(i);
			
			double radius = scale * 0.85 * Math.sqrt(i);
			double theta = i * angle;
			
			int widgetX = centerX + (int) (Math.cos(theta) * radius);
			int widgetY = centerY + (int) (Math.sin(theta) * radius);
			
			this.createRitualWidget(data, widgetX, widgetY, widgetIndex++);
		}
		return widgetIndex;
	}
	
	/**
	 * The icon defaults to the ether altar item and switches to the result item when the ritual
	 * has an id and a result item. The star needs "ritual_fundamentals" unlocked, and it is not
	 * added to the fog point lists.
	 */
	private void createRitualWidget(RitualData data, int x, int y, int index) {
		ItemStack stack = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();
		if (!data.getId().isEmpty() && data.getResult().getResultItem() != null) stack = data.getResult().getResultItem();
		
		StarInfo starInfo = StarInfo.builder().id(data.getId()).x(x).y(y).type(StarType.RITUAL).image(ImageType.ITEM, ItemUtils.convertItemString(stack.m_41778_())).condition(ConditionType.STAR_UNLOCKED, "ritual_fundamentals").build();
		int centerX = f_96543_ / 2;
		int centerY = f_96544_ / 2;
		float bob = (float) Math.sin((this.animation * 0.045f) + (x * 0.015f) + (y * 0.02f)) * 2.5f * zoom;
		
		float finalWidgetX = (x - centerX) * this.zoom + centerX + this.offX;
		float finalWidgetY = (y - centerY) * this.zoom + centerY + this.offY + bob;
		
		StarWidget widget = new StarWidget(Math.round(finalWidgetX), Math.round(finalWidgetY), 22, 22, starInfo, this, index, StarType.RITUAL);
		widget.exactX = finalWidgetX; widget.exactY = finalWidgetY;
		this.m_142416_(widget);
		this.stars.put(starInfo.getId(), widget);
	}

	/**
	 * Maps an altar id to its category tabs: "control_altar" must match exactly, the others match
	 * by substring. "anvil" is tested before "kor_lunar", so an id containing both gets the anvil
	 * tabs. An unknown id yields no tabs, and m_7856_ then leaves the page unchanged.
	 */
	private List<AltarCategoryDef> getAltarCategories(String itemId) {
		if (itemId.equals("control_altar")) return List.of(new AltarCategoryDef("kor_lunar_elements", "etheria:scroll", this::buildElementalNexusSlots));
		else if (itemId.contains("anvil")) return List.of(new AltarCategoryDef("anvil_artifacts", "#etheria:artifacts", () -> buildAnvilCategory(0)), new AltarCategoryDef("anvil_artifacts_ascension", "#etheria:artifacts", () -> buildAnvilCategory(1)), new AltarCategoryDef("anvil_artifacts_transmutation", "#etheria:artifacts", () -> buildAnvilCategory(2)), new AltarCategoryDef("anvil_salvage_essence", "etheria:essence_ether", () -> buildAnvilCategory(3)), new AltarCategoryDef("anvil_weapon_upgrade", "etheria:whispering_codex", () -> buildAnvilCategory(4)), new AltarCategoryDef("anvil_weapon_ascension", "etheria:gale_dance", () -> buildAnvilCategory(5)));
		else if (itemId.contains("kor_lunar")) return List.of(new AltarCategoryDef("kor_lunar_artifacts", "#etheria:artifacts", this::buildKorLunarArtifacts), new AltarCategoryDef("spell_upgrade", "etheria:spell_scroll", this::buildSpellUpgradeSlots), new AltarCategoryDef("reroll_artifacts", "minecraft:cornflower", this::buildRerollArtifactsSlots));
		else if (itemId.contains("collector")) {
			// The collector tab icon is the collector block item's registry name, written as a
			// string like the other icon ids.
			String collectorIcon = BuiltInRegistries.f_257033_.m_7981_(BlockRegistry.ETHER_COLLECTOR.get().m_5456_()).toString();
			return List.of(new AltarCategoryDef("ether_collector", collectorIcon, () -> {}));
		}
		return Collections.emptyList();
	}

	/**
	 * Same eight-slot layout as the elements page, but in fixed screen coordinates with no zoom or
	 * offset: with height 240, baseY is 25 and the AERO slot sits at (134, 69).
	 */
	private void buildElementalNexusSlots() {
        this.elementSlots.clear();
        record ElementSlotData(int rx, int ry, Element element, int id) {}
        List<ElementSlotData> slotLayout = List.of(new ElementSlotData(54, 44, Element.AERO, 1), new ElementSlotData(86, 44, Element.HYDRO, 2), new ElementSlotData(22, 76, Element.CRYO, 3), new ElementSlotData(118, 76, Element.PYRO, 4), new ElementSlotData(22, 108, null, 5), new ElementSlotData(118, 108, null, 6), new ElementSlotData(54, 140, null, 7), new ElementSlotData(86, 140, null, 8));
        int baseX = 80; int baseY = (f_96544_ / 2) - (64 + 31);
        for (ElementSlotData data : slotLayout) {
            int fx = baseX + data.rx; int fy = baseY + data.ry;
            ElementSlotWidget slotWidget = new ElementSlotWidget(fx, fy, this, data.element(), data.id());
            slotWidget.exactX = fx; slotWidget.exactY = fy;
            this.m_142416_(slotWidget); this.elementSlots.add(slotWidget);
        }
    }

	private void buildAnvilCategory(int category) { this.buildCategoryContent("anvil", category); }

    /**
     * Six artifact slots with ids 30..35, three left and three right of cx. cx is the middle of
     * the area left of the selected carousel item, whose centre moves to width - 95.
     */
    private void buildKorLunarArtifacts() {
        int cx = ((f_96543_ - 95) / 2) - 10; int cy = (f_96544_ / 2) - 30;
        this.m_142416_(new SlotWidget(cx - 52, cy - 36, this, 30, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(cx - 60, cy - 4, this, 31, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(cx - 52, cy + 28, this, 32, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(cx + 34, cy - 36, this, 33, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(cx + 42, cy - 4, this, 34, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(cx + 34, cy + 28, this, 35, stack -> stack.m_41720_() instanceof ArtifactItem));
    }

    /**
     * Spell scroll in slot 1, essence in slot 2, then the output, all on the row at height / 2 -
     * 34.
     */
    private void buildSpellUpgradeSlots() {
		int centerX = (((f_96543_ - 95) / 2) - 10);
		int slotY = (f_96544_ / 2) - 25 - 9;
        this.m_142416_(new SlotWidget(centerX - 50, slotY, this, 1, stack -> stack.m_41720_() instanceof SpellScrollItem));
        this.m_142416_(new SlotWidget(centerX - 10, slotY, this, 2, stack -> stack.m_41720_() instanceof EssenceItem));
        this.m_142416_(new SlotOutWidget(centerX + 35, slotY, this));
    }
    /**
     * Same row as the spell upgrade, but slot 1 takes an artifact instead of a spell scroll.
     */
    private void buildRerollArtifactsSlots() {
		int centerX = (((f_96543_ - 95) / 2) - 10);
		int slotY = (f_96544_ / 2) - 25 - 9;
        this.m_142416_(new SlotWidget(centerX - 50, slotY, this, 1, stack -> stack.m_41720_() instanceof ArtifactItem));
        this.m_142416_(new SlotWidget(centerX - 10, slotY, this, 2, stack -> stack.m_41720_() instanceof EssenceItem));
        this.m_142416_(new SlotOutWidget(centerX + 35, slotY, this));
    }

	/**
	 * Builds the slot row of one altar category. For anvils the static page id is tested before
	 * the category number, so a page such as "anvil_artifacts" picks the first layout even when
	 * category is 3.
	 */
	private void buildCategoryContent(String itemId, int category) {
		this.elementSlots.clear();
		if (itemId.equals("control_altar")) {
            if (category == 0) {
                record ElementSlotData(int rx, int ry, Element element, int id) {}
                List<ElementSlotData> slotLayout = List.of(new ElementSlotData(54, 44, Element.AERO, 1), new ElementSlotData(86, 44, Element.HYDRO, 2), new ElementSlotData(22, 76, Element.CRYO, 3), new ElementSlotData(118, 76, Element.PYRO, 4), new ElementSlotData(22, 108, null, 5), new ElementSlotData(118, 108, null, 6), new ElementSlotData(54, 140, null, 7), new ElementSlotData(86, 140, null, 8));
                int baseX = 80; int baseY = (f_96544_ / 2) - (64 + 31);
                for (ElementSlotData data : slotLayout) {
                    int fx = baseX + data.rx; int fy = baseY + data.ry;
                    ElementSlotWidget slotWidget = new ElementSlotWidget(fx, fy, this, data.element(), data.id());
                    slotWidget.exactX = fx; slotWidget.exactY = fy;
                    this.m_142416_(slotWidget); this.elementSlots.add(slotWidget);
                }
            }
            return;
        }
		// Only control altar and anvil ids get content; any other id leaves the screen without
		// slots.
		if (!itemId.contains("anvil")) return;
		
		int centerX = ((f_96543_ - 95) / 2) - 10;
		int centerY = (f_96544_ / 2) - 25;
		int slotY = centerY - 9;
		String chapter = constellation != null ? constellation : "";
		if (chapter.equals("anvil_artifacts") || category == 0) {
			int slot1X = centerX - 50; int slot2X = centerX - 10;
			int slotOutX = centerX + 35;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(firstSlot);
			
			// The second slot of the basic artifact layout accepts any stack.
			SlotWidget secondSlot = new SlotWidget(slot2X, slotY, this, 2, stack -> true);
			this.m_142416_(secondSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
		} else if (chapter.equals("anvil_artifacts_ascension") || category == 1) {
			int slot1X = centerX - 50; int slot2X = centerX - 10;
			int slotOutX = centerX + 35;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(firstSlot);
			
			SlotWidget secondSlot = new SlotWidget(slot2X, slotY, this, 2, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(secondSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
		} else if (chapter.equals("anvil_artifacts_transmutation") || category == 2) {
			// Three artifact inputs 25 px apart and an output 50 px after the third, with an
			// auto-fill button 18 px above the middle input.
			int slot1X = centerX - 62; int slot2X = centerX - 37; int slot3X = centerX - 12;
			int slotOutX = centerX + 38;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(firstSlot);
			
			SlotWidget secondSlot = new SlotWidget(slot2X, slotY, this, 2, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(secondSlot);
			
			SlotWidget thirdSlot = new SlotWidget(slot3X, slotY, this, 3, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(thirdSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
			
			AutoFillWidget autoFill = new AutoFillWidget(centerX - 37, slotY - 18, this);
            this.m_142416_(autoFill);
		} else if (chapter.equals("anvil_salvage_essence") || category == 3) {
			// Salvage takes a single artifact; the auto-fill button sits 18 px above it and 2 px
			// to the right.
			int slot1X = centerX - 30; int slotOutX = centerX + 20;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
			this.m_142416_(firstSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
			
			AutoFillWidget autoFill = new AutoFillWidget(slot1X + 2, slotY - 18, this);
            this.m_142416_(autoFill);
		} else if (chapter.equals("anvil_weapon_upgrade") || category == 4) {
			int slot1X = centerX - 50; int slot2X = centerX - 10;
			int slotOutX = centerX + 35;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof CatalystItem);
			this.m_142416_(firstSlot);
			
			// The upgrade material may be any of the three element items or an essence.
			SlotWidget secondSlot = new SlotWidget(slot2X, slotY, this, 2, stack -> stack.m_41720_() instanceof AeroItem || stack.m_41720_() instanceof CryoItem || stack.m_41720_() instanceof PyroItem || stack.m_41720_() instanceof EssenceItem);
			this.m_142416_(secondSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
		} else if (chapter.equals("anvil_weapon_ascension") || category == 5) {
			int slot1X = centerX - 50; int slot2X = centerX - 10;
			int slotOutX = centerX + 35;
			SlotWidget firstSlot = new SlotWidget(slot1X, slotY, this, 1, stack -> stack.m_41720_() instanceof CatalystItem);
			this.m_142416_(firstSlot);
			
			SlotWidget secondSlot = new SlotWidget(slot2X, slotY, this, 2, stack -> stack.m_41720_() instanceof CatalystItem);
			this.m_142416_(secondSlot);
			
			SlotOutWidget slotOut = new SlotOutWidget(slotOutX, slotY, this);
			this.m_142416_(slotOut);
		}
	}
	
	/**
	 * Fixed-step update: advances the carousel, background fade and animation progress, handles a
	 * pending star unlock, spawns fog, steps both particle sets and all tickable widgets, and
	 * keeps music playing while this screen is current.
	 */
	@Override
	public void m_86600_() {
		super.m_86600_();

		if (this.isControlAltar()) {
			if (this.altarEntranceProgress < 1.0f) this.altarEntranceProgress = Math.min(1.0f, this.altarEntranceProgress + 0.045f);
			// With nothing selected the carousel idles forward by 0.0035 rad per step.
			if (this.selectedAltarSlot == -1) this.targetCarouselAngle += 0.0035f;
			
			// Wraps the gap into [-π, π] and rebases the target, so the carousel always turns the
			// short way: current 0.1 and target 6.2 give a gap of about -0.18, and the target
			// becomes about -0.08. It then closes 8% of the gap per step.
			float diff = this.targetCarouselAngle - this.carouselAngle;
			while (diff < -Math.PI) diff += (float) (Math.PI * 2);
			while (diff > Math.PI) diff -= (float) (Math.PI * 2);
			this.targetCarouselAngle = this.carouselAngle + diff;
			this.carouselAngle += (this.targetCarouselAngle - this.carouselAngle) * 0.08f;
			
			float targetTrans = this.selectedAltarSlot >= 0 ? 1.0f : 0.0f;
			this.selectionTransition += (targetTrans - this.selectionTransition) * 0.09f;
		}

		if ("lore".equals(constellation)) { if (this.backgroundProgress < 1.0f) this.backgroundProgress = Math.min(1.0f, this.backgroundProgress + 0.05f); } 
		else { if (this.backgroundProgress > 0f) this.backgroundProgress = Math.max(0f, this.backgroundProgress - 0.05f); }

		// Unlocks the star, then for its widget sends packet 1104, plus 759 first when the star is
		// a spell, and starts a burst; clearing the id keeps this to one pass.
		if (!this.unlockStar.isEmpty()) {
			StarUtils.unlockStarById(Minecraft.m_91087_().f_91074_, this.unlockStar, true);
			for (var listener : this.m_6702_()) {
				if (listener instanceof AbstractButton widget) {
					if (widget instanceof StarWidget w) {
						if (w.info.getId().equals(this.unlockStar)) { 
							CompoundTag tag = new CompoundTag(); 
							tag.m_128359_("id", w.info.getId()); 
							if (w.getType().equals(StarType.SPELL)) Networking.sendToServer(new C2SPacket(tag, 759)); 
							Networking.sendToServer(new C2SPacket(tag, 1104)); 
							w.createParticleBurst(); 
						}
					}
				}
			}
			this.unlockStar = "";
		}
		
		// Fog is not spawned in the control altar view.
		if (!this.isControlAltar()) this.renderFog();
		this.getParticleContainer().tickParticles(this);
		this.getScreenParticleContainer().tickParticles(this);
		if (this.animationProgress >= 0f) { this.animationProgress += 0.04f; if (this.animationProgress > 1f) this.animationProgress = -1f; }
		for (var listener : this.m_6702_()) { if (listener instanceof AbstractButton widget) { if (widget instanceof ITickWidget w) w.tick(); } }
		Minecraft.m_91087_().m_91106_().m_120389_(false);
		// Starts a new, different track when the sound manager reports the current one as no
		// longer active, but only while this screen is the client's current screen and sounds were
		// not yet restored.
		if (!this.soundRestored && Minecraft.m_91087_().f_91080_ == this && this.instance != null && !Minecraft.m_91087_().m_91106_().m_120403_(this.instance)) {
			this.instance = this.createMusic();
			Minecraft.m_91087_().m_91106_().m_120367_(this.instance);
		}
	}

	/**
	 * Spawns smoke particles around random shown stars until all of them are unlocked. In
	 * low-effects mode it acts on one call out of three and makes 4 attempts instead of 20. Each
	 * attempt is dropped if it lands within 28 × zoom of any star centre; between 28 and 40 it is
	 * kept but made smaller and shorter-lived.
	 */
	private void renderFog() {
		if (this.allStars.size() == this.unlockedStars.size() || this.allStars.isEmpty()) return;
		
		boolean low = MiconMemory.isLowEffects();
		if (low && (this.fogTick++ % 3) != 0) return;
		
		int centerX = f_96543_ / 2;
		int centerY = f_96544_ / 2;
		int amount = low ? 4 : 20;
		
		for (int i = 0; i < amount; i++) {
			// Picks a random star corner and a random point within 50 × zoom of it, in screen
			// space at the current zoom and offset.
			Vec2 randomBaseCenter = this.allStars.get(RandomUtils.random().nextInt(this.allStars.size()));
			float starX = ((randomBaseCenter.f_82470_ - centerX) * this.zoom + centerX + this.offX);
			float starY = ((randomBaseCenter.f_82471_ - centerY) * this.zoom + centerY + this.offY);
			
			double angle = RandomUtils.random().nextDouble() * 2 * Math.PI;
			double radius = RandomUtils.random().nextDouble() * 50 * this.zoom;
			float spawnX = (float) (starX + Math.cos(angle) * radius);
			float spawnY = (float) (starY + Math.sin(angle) * radius) + 2f;
			
			boolean canSpawn = true;
			boolean optimize = false;

			for (Vec2 activeBaseCenter : this.activeStars) {
				float activeX = ((activeBaseCenter.f_82470_ - centerX) * this.zoom + centerX + this.offX);
				float activeY = ((activeBaseCenter.f_82471_ - centerY) * this.zoom + centerY + this.offY);
				
				// +6.5 moves the spawn point to roughly the particle's middle before the distance
				// test.
				float dx = (spawnX + 6.5f) - activeX; float dy = (spawnY + 6.5f) - activeY;
				float distSqr = (dx * dx) + (dy * dy);
				
				if (distSqr < (28f * this.zoom) * (28f * this.zoom)) {
					canSpawn = false;
					break;
				}
				if (distSqr < (40f * this.zoom) * (40f * this.zoom)) optimize = true;
			}
			
			if (canSpawn) {
				// Near a star the size spread falls from 0.6 to 0.1 and the life from 15..54 to
				// 15..16 steps; at zoom 1 a point 30 px from a centre gets scale 0.4..0.5.
				float particleScale = 0.4f * this.zoom + RandomUtils.random().nextFloat() * (optimize ? 0.1f : 0.6f);
				int lifeTime = 15 + RandomUtils.random().nextInt(optimize ? 2 : 40);
				this.getParticleContainer().addParticle(new ScreenSmokeParticle(spawnX, spawnY, 0f, 0f, particleScale, lifeTime, 0f, new Color(0xFFFFFF)));
			}
		}
	}
	
	/**
	 * Draw pass. Outside the control altar it first eases zoom and offset, updates magnetism,
	 * widget positions and the hover group. It then draws the background, connections, map
	 * widgets, particles, tabs, the hover tooltip, inherited children, minimap, bookmarks,
	 * toggles, search frame and config panel, with z translations keeping each layer above the one
	 * before.
	 */
	@Override
	public void m_88315_(@NotNull GuiGraphics guiGraphics, int mX, int mY, float ticks) {
		if (f_96541_ == null) return;
		
		long currentTime = System.nanoTime();
		// Delta in seconds, capped at 0.1, so after a stall the eased values do not jump; at 60
		// fps it is about 0.0167.
		float delta = Math.min((currentTime - this.lastRenderNano) / 1_000_000_000f, 0.1f);
		this.lastRenderNano = currentTime;
		this.currentLerpSpeed = Math.min(10.0f * delta, 1.0f);
		this.animation += delta * 20.0f;
		
		if (!this.isControlAltar()) {
			// At 60 fps panLerp is about 0.21 and zoomLerp about 0.18 of the remaining gap per
			// draw, independent of frame rate.
			float panLerp = 1f - (float) Math.exp(-14.0 * delta);
			float zoomLerp = 1f - (float) Math.exp(-12.0 * delta);
			this.updateKeyboardMove(delta);
			// Pan limit is half of the zoomed background beyond the screen plus 150 × zoom of
			// slack: width 480 at zoom 0.625 gives (640 - 480) / 2 + 93.75 = 173.75. A negative
			// limit becomes 0 so the clamp stays valid.
			float maxPanX = (BACKGROUND_SIZE * zoom - f_96543_) / 2f + (150 * zoom);
			float maxPanY = (BACKGROUND_SIZE * zoom - f_96544_) / 2f + (150 * zoom);
			if (maxPanX < 0) maxPanX = 0;
			if (maxPanY < 0) maxPanY = 0;
			this.targetOffX = Mth.m_14036_(this.targetOffX, -maxPanX, maxPanX);
			this.targetOffY = Mth.m_14036_(this.targetOffY, -maxPanY, maxPanY);
			this.zoom += (this.targetZoom - this.zoom) * zoomLerp;
			this.offX += (this.targetOffX - this.offX) * panLerp;
			this.offY += (this.targetOffY - this.offY) * panLerp;
			this.updateStarMagnetism(mX, mY, delta);
			this.updateWidgetPositions();
			this.updateHoverGroup(mX, mY, delta);
		}
		
		int centerX = f_96543_ / 2;
		int centerY = f_96544_ / 2;
		PoseStack poseStack = guiGraphics.m_280168_();
		
		MiconScreenUtils.renderBackgroundLayers(this, guiGraphics, this.backgroundProgress, this.zoom, this.offX, this.offY, MiconMemory.isLowEffects() ? Collections.emptyList() : this.comets);
		
		RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
		
		// Altar drawing order: carousel and VFX, non-tab widgets, tabs at z +1000, one hover
		// tooltip, a second pass over widgets other than tabs and slot types, then the page
		// description and the inherited children.
		if (this.isControlAltar()) {
			this.renderAltarView(guiGraphics, mX, mY, ticks);
			
			poseStack.m_85836_();
			for (var listener : this.m_6702_()) {
				if (listener instanceof AbstractButton widget) {
					if (widget instanceof ICustomRenderWidget w && !(w instanceof ConstellationSelectWidget)) w.render(guiGraphics, ticks, mX, mY);
				}
			}
			poseStack.m_85849_();
			
			poseStack.m_85836_();
			poseStack.m_252880_(0, 0, 1000);
			for (var listener : this.m_6702_()) {
				if (listener instanceof AbstractButton widget) {
					if (widget instanceof ICustomRenderWidget w && w instanceof ConstellationSelectWidget) w.render(guiGraphics, ticks, mX, mY);
				}
			}
			poseStack.m_85849_();
			
			ICustomRenderWidget singleHoveredWidget = null;
			// Searches from the end of the list so the most recently added hovered widget wins and
			// only one tooltip is drawn.
			for (int i = this.m_6702_().size() - 1; i >= 0; i--) {
				var listener = this.m_6702_().get(i);
				if (listener instanceof AbstractButton widget) {
					if (widget instanceof ICustomRenderWidget w && w.isHover()) { singleHoveredWidget = w; break; }
				}
			}
			
			poseStack.m_85836_();
			// Tooltips are hidden while the config panel is open.
			if (singleHoveredWidget != null && !this.configPanel.isOpen()) singleHoveredWidget.hovered(guiGraphics, mX, mY, ticks);
			poseStack.m_85849_();
			
			poseStack.m_85836_();
			for (var listener : this.m_6702_()) {
				if (listener instanceof AbstractButton widget) {
					if (widget instanceof ICustomRenderWidget w && (!(w instanceof ConstellationSelectWidget) && !(w instanceof SlotWidget) && !(w instanceof SlotOutWidget) && !(w instanceof AutoFillWidget))) w.render(guiGraphics, ticks, mX, mY);
				}
			}
			poseStack.m_85849_();

			this.renderBottomPageDescription(guiGraphics, ticks);
			super.m_88315_(guiGraphics, mX, mY, ticks);
			return;
		}
		
		poseStack.m_85836_();
		// Star lines take both ends' magnet offsets, and their lit state comes from whether the
		// connection's first star is unlocked.
		for (StarConnection c : this.starConnections) {
			StarWidget w1 = c.getWidget1();
			StarWidget w2 = c.getWidget2();
			float mx1 = this.starMagnetX.getOrDefault(w1.getInfo().getId(), 0f), my1 = this.starMagnetY.getOrDefault(w1.getInfo().getId(), 0f);
			float mx2 = this.starMagnetX.getOrDefault(w2.getInfo().getId(), 0f), my2 = this.starMagnetY.getOrDefault(w2.getInfo().getId(), 0f);
			MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, w1.getInfo().getId()), mx1, my1, mx2, my2);
		}
		poseStack.m_85849_();
		
		poseStack.m_85836_();
		for (SkillConnection c : this.skillConnections) {
			SkillWidget w1 = c.getWidget1();
			SkillWidget w2 = c.getWidget2();
			float mx1 = this.starMagnetX.getOrDefault(w1.getInfo().getId(), 0f), my1 = this.starMagnetY.getOrDefault(w1.getInfo().getId(), 0f);
			float mx2 = this.starMagnetX.getOrDefault(w2.getInfo().getId(), 0f), my2 = this.starMagnetY.getOrDefault(w2.getInfo().getId(), 0f);
			
			// Skill widgets are moved by their magnet offsets only for the line call, which reads
			// widget positions, and then put back so the offset never stays in the position used
			// for clicks.
			int prevX1 = w1.m_252754_(), prevY1 = w1.m_252907_(); int prevX2 = w2.m_252754_(), prevY2 = w2.m_252907_();
			w1.m_252865_(prevX1 + Math.round(mx1)); w1.m_253211_(prevY1 + Math.round(my1));
			w2.m_252865_(prevX2 + Math.round(mx2)); w2.m_253211_(prevY2 + Math.round(my2));
			MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, !w1.getInfo().isBlocked());
			w1.m_252865_(prevX1); w1.m_253211_(prevY1); w2.m_252865_(prevX2); w2.m_253211_(prevY2);
		}
		poseStack.m_85849_();
		
		// Element fog and lines are drawn before the widgets so they sit underneath.
		if ("elements".equals(constellation)) this.renderElementsConstellationVfx(guiGraphics);
		
		poseStack.m_85836_();
		for (var listener : this.m_6702_()) {
			if (listener instanceof AbstractButton widget) {
				// Each map widget is drawn inside its own translation by its magnet offset; the
				// translation affects drawing only, not the widget's position.
				if (widget instanceof ICustomRenderWidget w && (!(w instanceof ConstellationSelectWidget) && !(w instanceof ScreenTypeSelectWidget))) {
					float mx = 0f, my = 0f;
					if (w instanceof StarWidget sw) { mx = this.starMagnetX.getOrDefault(sw.getInfo().getId(), 0f); my = this.starMagnetY.getOrDefault(sw.getInfo().getId(), 0f); }
					else if (w instanceof SkillWidget skw) { mx = this.starMagnetX.getOrDefault(skw.getInfo().getId(), 0f); my = this.starMagnetY.getOrDefault(skw.getInfo().getId(), 0f); }
					poseStack.m_85836_(); poseStack.m_252880_(mx, my, 0); w.render(guiGraphics, ticks, mX, mY); poseStack.m_85849_();
				}
			}
		}
		// Blend and a white shader colour are set again before the map particles are drawn.
		RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		for (AbstractParticle particle : this.particleContainer.getParticles()) particle.render(this, guiGraphics, mX, mY, ticks);
		poseStack.m_85849_();

		// Tabs are raised by 1000 so they stay above stars, lines and particles.
		poseStack.m_85836_(); poseStack.m_252880_(0, 0, 1000);
		for (var listener : this.m_6702_()) {
			if (listener instanceof AbstractButton widget) {
				if (widget instanceof ICustomRenderWidget w && w instanceof ConstellationSelectWidget) w.render(guiGraphics, ticks, mX, mY);
			}
		}
		poseStack.m_85849_();
		
		poseStack.m_85836_(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		for (AbstractParticle particle : this.screenParticleContainer.getParticles()) particle.render(this, guiGraphics, mX, mY, ticks);
		poseStack.m_85849_();
		
		// Not wrapped in a push/pop, so everything drawn later in this method is raised by 600.
		poseStack.m_252880_(0, 0, 600);
		if (!this.isAdaptationAltar()) GuiUtils.drawBorderTexture(guiGraphics, new ResourceLocation("etheria", "textures/gui/border_paper.png"), centerX - 30 - 9, f_96544_ - 32 - 6, 60, 13);
		
		poseStack.m_85836_();
		for (var listener : this.m_6702_()) {
			if (listener instanceof AbstractButton widget) {
				if (widget instanceof ICustomRenderWidget w && w instanceof ScreenTypeSelectWidget) w.render(guiGraphics, ticks, mX, mY);
			}
		}
		poseStack.m_85849_();
		if (constellation.equals("skills")) MiconScreenUtils.renderLevelBars(this, guiGraphics, mX, mY);
		
		ICustomRenderWidget singleHoveredWidget = null;
		for (int i = this.m_6702_().size() - 1; i >= 0; i--) {
			var listener = this.m_6702_().get(i);
			if (listener instanceof AbstractButton widget) {
				if (widget instanceof ICustomRenderWidget w && w.isHover()) { singleHoveredWidget = w; break; }
			}
		}
		poseStack.m_85836_();
		if (singleHoveredWidget != null && !this.configPanel.isOpen()) singleHoveredWidget.hovered(guiGraphics, mX, mY, ticks);
		poseStack.m_85849_();
		
		super.m_88315_(guiGraphics, mX, mY, ticks);
		
		MiconScreenUtils.renderMinimap(this, guiGraphics, mX, mY);
		MiconScreenUtils.renderBookmarks(this, guiGraphics, mX, mY);
		this.renderLowEffectsButton(guiGraphics, mX, mY);
		
		// The frame is drawn only when the box reports m_94213_ true. Its outline is chosen in
		// priority order: focused, then hovered, then idle.
		if (this.searchBox != null && this.searchBox.m_94213_()) {
			int boxW = 92; int boxH = 14;
			int boxX = f_96543_ - boxW - 8;
			int boxY = 12;
			
			poseStack.m_85836_();
			poseStack.m_252880_(0, 0, 1500);
			boolean searchHover = isHovered(boxX, boxY, boxW, boxH, mX, mY);
			boolean searchFocused = this.searchBox.m_93696_();
			int outerColor = searchFocused ? 0xFFFFF19E : (searchHover ? 0xFFE09BF8 : 0xFF7A45B8);
			int innerColor = searchFocused ? 0x88DC96F7 : 0x337A45B8;
			
			drawOverlayFrame(guiGraphics, boxX, boxY, boxW, boxH, 210, outerColor, innerColor);
			this.searchBox.m_87963_(guiGraphics, mX, mY, ticks);
			// A dim placeholder shows only when the box is empty and not focused.
			if (this.searchBox.m_94155_().isEmpty() && !searchFocused) guiGraphics.m_280056_(this.f_96547_, "Search...", boxX + 6, boxY + 3, 0x88E3C9FA, false);
			poseStack.m_85849_();
		}
		
		// The config panel is drawn last so it covers every other overlay.
		this.configPanel.renderButton(this, guiGraphics, mX, mY);
		this.configPanel.renderPanel(this, guiGraphics, mX, mY);

		// Each spell group gets a fog disc of at least radius 16 and a title 22 px above its
		// zoomed circle. When the element key has no translation the returned text still starts
		// with "etheria.", so the id is capitalised instead: "pyro" becomes "Pyro".
		if ("active_spells".equals(constellation)) {
			for (ConstellationTitle titleData : this.spellConstellationTitles) {
				float screenCX = (titleData.worldX() - centerX) * this.zoom + centerX + this.offX;
				float screenCY = (titleData.worldY() - centerY) * this.zoom + centerY + this.offY;
				poseStack.m_85836_(); poseStack.m_252880_(screenCX, screenCY, 0);
				this.renderStarFog(guiGraphics, this.animation, Math.max(16, (int) ((titleData.radius() * this.zoom) + 10)));
				String elemId = titleData.elementId();
				MutableComponent elemName = Component.m_237115_("etheria.element." + elemId);
				if (elemName.getString().startsWith("etheria.")) elemName = Component.m_237113_(Character.toUpperCase(elemId.charAt(0)) + elemId.substring(1));
				int textW = this.f_96547_.m_92852_(elemName);
				int titleY = (int) (-(titleData.radius() * this.zoom) - 22);
				guiGraphics.m_280614_(this.f_96547_, elemName, -textW / 2, titleY, 0xDCB8F9, true);
				poseStack.m_85849_();
			}
			// Five fog puffs behind the hotbar, 45 px apart; the time offset of pOff × 0.4 keeps
			// them out of step.
			int[] fogPuffs = {-90, -45, 0, 45, 90};
			for (int pOff : fogPuffs) {
				poseStack.m_85836_(); poseStack.m_252880_(centerX + pOff, f_96544_ - 58, 0);
				this.renderStarFog(guiGraphics, this.animation + (pOff * 0.4f), 20);
				poseStack.m_85849_();
			}
		}
	}

	/**
	 * Fog in one fixed purple tint at full alpha, used for the spell page.
	 */
	private void renderStarFog(GuiGraphics graphics, float time, int radius) {
		MiconScreenUtils.renderStarFog(graphics, time, radius, 0.38f, 0.09f, 0.62f, 1.0f);
	}

    /**
     * Draws the elements page decoration: a two-layer fog at the ring centre, a fog per slot by
     * element state, ring and cross lines, and the title. World (150, 132) is the middle of the
     * slots' top-left corners, which span 102..198 by 84..180.
     */
    private void renderElementsConstellationVfx(GuiGraphics guiGraphics) {
        if (this.elementSlots.isEmpty()) return;
        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;
        EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);
        float ringCenterX = (150 - centerX) * this.zoom + centerX + this.offX;
        float ringCenterY = (132 - centerY) * this.zoom + centerY + this.offY;
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(ringCenterX, ringCenterY, 0f);
        MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.7f, (int) (48 * this.zoom), 0.65f, 0.35f, 0.95f, 0.65f);
        MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 1.1f, (int) (26 * this.zoom), 0.95f, 0.75f, 0.45f, 0.9f);
        poseStack.m_85849_();
        for (ElementSlotWidget slot : this.elementSlots) {
            float slotCX = slot.exactX + slot.m_5711_() / 2f;
            float slotCY = slot.exactY + slot.m_93694_() / 2f;
            poseStack.m_85836_();
			poseStack.m_252880_(slotCX, slotCY, 0f);
            if (slot.element != null) {
                Color c = ElementsUtils.getColorByElement(slot.element);
				float r = c.getRed() / 255f;
				float g = c.getGreen() / 255f;
				float b = c.getBlue() / 255f;
                boolean isActive = cap.isActiveElement(slot.element);
				boolean isLearned = cap.isElementLearned(slot.element);
                // Three tiers, all scaled by zoom: active (alpha 1.6, radius 22), learned (0.9,
                // 16), unlearned (0.35, 12); empty slots get a dim purple fog of radius 12.
                float alpha = isActive ? 1.6f : isLearned ? 0.9f : 0.35f;
				int fogRadius = (int) ((isActive ? 22 : isLearned ? 16 : 12) * this.zoom);
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), fogRadius, r, g, b, alpha);
            } else {
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), (int) (12 * this.zoom), 0.28f, 0.12f, 0.42f, 0.35f);
            }
            poseStack.m_85849_();
        }
        // Slots are looked up by their 1..8 index so the pair tables can name them.
        Map<Integer, ElementSlotWidget> slotMap = new HashMap<>();
        for (ElementSlotWidget s : this.elementSlots) slotMap.put(s.index, s);
        // Ring pairs trace the outer loop 1-2-4-6-8-7-5-3-1 and light up when both ends are
        // learned; cross pairs join facing slots and need both ends active. A pair with an empty
        // slot, such as 1-7, never lights.
        int[][] ringPairs = {{1, 2}, {2, 4}, {4, 6}, {6, 8}, {8, 7}, {7, 5}, {5, 3}, {3, 1}};
        int[][] crossPairs = {{1, 7}, {2, 8}, {3, 4}, {5, 6}};
        for (int[] pair : ringPairs) {
            ElementSlotWidget w1 = slotMap.get(pair[0]); ElementSlotWidget w2 = slotMap.get(pair[1]);
            if (w1 != null && w2 != null) {
				boolean unlocked = w1.element != null && cap.isElementLearned(w1.element) && w2.element != null && cap.isElementLearned(w2.element);
				MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, unlocked);
			}
        }
        for (int[] pair : crossPairs) {
            ElementSlotWidget w1 = slotMap.get(pair[0]); ElementSlotWidget w2 = slotMap.get(pair[1]);
            if (w1 != null && w2 != null) {
				boolean unlocked = w1.element != null && cap.isActiveElement(w1.element) && w2.element != null && cap.isActiveElement(w2.element);
				MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, unlocked);
			}
        }
        
        // Falls back to "Elemental Nexus" when the key has no translation, and sits 75 × zoom px
        // above the ring centre.
        MutableComponent title = Component.m_237115_("mage_micon.constellation.elements");
		if (title.getString().startsWith("mage_micon.")) title = Component.m_237113_("Elemental Nexus");
		int textW = f_96547_.m_92852_(title);
		int titleY = Math.round(ringCenterY - 75 * this.zoom);
		guiGraphics.m_280614_(f_96547_, title, Math.round(ringCenterX) - textW / 2, titleY, 0xF0DBFD, true);
	}
    
	/**
	 * Draws the altar carousel as a tilted ring projected to 2D, sorted back to front, with a fog
	 * halo, frame and item per entry. As selectionTransition goes to 1 the ring centre slides from
	 * mid-screen to width - 95, the radius (130) and tilt (18) fall to 0, and the chosen entry
	 * moves to the centre while the others fade.
	 */
	private void renderAltarView(@NotNull GuiGraphics guiGraphics, int mX, int mY, float ticks) {
        PoseStack pose = guiGraphics.m_280168_();
        // Cubic ease-out: progress 0.5 gives 0.875. Alpha runs 1.5 times faster and is full from
        // progress 0.67 on.
        float entrance = 1.0f - (float) Math.pow(1.0f - this.altarEntranceProgress, 3);
        float entranceAlpha = Math.min(1.0f, this.altarEntranceProgress * 1.5f);
        float smoothTransition = this.selectionTransition;
        float centerStartX = f_96543_ / 2f;
        float centerTargetX = f_96543_ - 95f;
        float currentWheelX = Mth.m_14179_(smoothTransition, centerStartX, centerTargetX);
        float currentWheelY = f_96544_ / 2f;
        float radiusX = Mth.m_14179_(smoothTransition, 130f * entrance, 0f);
        float tiltY = Mth.m_14179_(smoothTransition, 18f * entrance, 0f);
        int total = this.altarControlItems.size();
        if (total == 0) return;
        float smoothCarouselAngle = this.carouselAngle;
        float angleStep = (float) (Math.PI * 2.0 / total);
        List<OrbitalSlot> slots = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            // sin(angle) serves as depth: scale runs from 0.82 at the back (sin -1) to 1.26 at the
            // front (sin 1), times the entrance factor.
            float angle = smoothCarouselAngle + (i * angleStep);
            float cos = Mth.m_14089_(angle);
            float sin = Mth.m_14031_(angle);
            float lx = cos * radiusX;
            float lz = sin;
            float bob = (float) Math.sin(this.animation * 0.04f + i * 1.5f) * 4f;
            float ly = (sin * tiltY) + bob;
            float slotScale = (0.82f + (lz + 1f) * 0.22f) * entrance;
            // The chosen entry blends toward scale 1.22, the wheel centre and the front depth 1.
            if (i == this.selectedAltarSlot) {
                slotScale = Mth.m_14179_(smoothTransition, slotScale, 1.22f);
                lx = Mth.m_14179_(smoothTransition, lx, 0f);
                ly = Mth.m_14179_(smoothTransition, ly, 0f);
                lz = Mth.m_14179_(smoothTransition, lz, 1.0f);
            }
            float sx = currentWheelX + lx;
            float sy = currentWheelY + ly;
            boolean isSelected = (i == this.selectedAltarSlot);
            float hitRad = 20f * slotScale;
            // Square hit area, 20 × scale px from the centre each way.
            boolean isHovered = mX >= sx - hitRad && mX <= sx + hitRad && mY >= sy - hitRad && mY <= sy + hitRad;
            slots.add(new OrbitalSlot(i, this.altarControlItems.get(i), sx, sy, lz, slotScale, isSelected, isHovered));
        }
        // Back entries are drawn first so the front ones cover them.
        slots.sort(Comparator.comparingDouble(s -> s.z));
        ItemStack hovered = ItemStack.f_41583_;
        for (OrbitalSlot slot : slots) {
            // Unchosen entries fade as 1 - 1.8 × transition and are gone from transition 0.56 on;
            // nearly invisible ones are skipped, and only entries above half alpha can show a
            // tooltip.
            float fadeAlpha = (!slot.isSelected && this.selectedAltarSlot != -1) ? Math.max(0.0f, 1.0f - (smoothTransition * 1.8f)) : 1.0f;
            fadeAlpha *= entranceAlpha;
            if (fadeAlpha <= 0.01f) continue;
            if (slot.isHovered && fadeAlpha > 0.5f) hovered = slot.stack;
            pose.m_85836_();
            pose.m_252880_(slot.x, slot.y, 0f); pose.m_85841_(slot.scale, slot.scale, 1f);
            if (slot.isSelected) {
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 1.1f + (slot.index * 15f), 40f, 1.0f, 0.88f, 0.45f, 2.2f * fadeAlpha);
                MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 0.7f + (slot.index * 15f), 24f, 0.95f, 0.95f, 0.75f, 2.4f * fadeAlpha);
            } else if (slot.isHovered) {
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), 32f, 0.65f, 0.92f, 1.0f, 1.9f * fadeAlpha);
                MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 0.5f + (slot.index * 15f), 18f, 1.0f, 1.0f, 1.0f, 1.5f * fadeAlpha);
            } else {
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.6f + (slot.index * 15f), 26f, 0.65f, 0.4f, 0.95f, 1.3f * fadeAlpha);
                MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 0.4f + (slot.index * 15f), 14f, 0.85f, 0.7f, 1.0f, 1.1f * fadeAlpha);
            }
            pose.m_85849_();

            pose.m_85836_();
            pose.m_252880_(slot.x, slot.y, 0f); pose.m_85841_(slot.scale, slot.scale, 1f);
            if (slot.isSelected) MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.8f + (slot.index * 15f), 22f, 1.0f, 0.85f, 0.45f, 1.2f * fadeAlpha);
            else if (slot.isHovered) MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), 18f, 0.65f, 0.92f, 1.0f, 1.1f * fadeAlpha);
            pose.m_85849_();

            pose.m_85836_(); pose.m_252880_(slot.x, slot.y, 50); pose.m_85841_(slot.scale, slot.scale, 1f);
            int outerColor = slot.isSelected ? 0xFFFCD050 : (slot.isHovered ? 0xFFFFAEF8 : 0xFF7A45B8);
            int innerColor = slot.isSelected ? 0x88FCD050 : (slot.isHovered ? 0x88FFAEF8 : 0x447A45B8);
            drawOverlayFrame(guiGraphics, -14, -14, 28, 28, (int)(fadeAlpha * 210), outerColor, innerColor);
            pose.m_85849_();
            pose.m_85836_();
            float itemScale = (slot.isSelected ? 1.15f : 0.95f) * slot.scale;
            // Items go to z 100 + depth × 50, 50..150, so front items draw over back ones; -8
            // centres the 16 px item on the slot.
            pose.m_252880_(slot.x, slot.y, 100 + slot.z * 50); pose.m_85841_(itemScale, itemScale, 1f);
            pose.m_252880_(-8, -8, 0); guiGraphics.m_280480_(slot.stack, 0, 0); guiGraphics.m_280370_(f_96547_, slot.stack, 0, 0);
            pose.m_85849_();
        }
        // Only one VFX runs, picked by the chosen item's id; the control altar's element VFX only
        // shows on its first category.
        if (this.selectedAltarSlot >= 0) {
            if (this.selectedAltarId.equals("control_altar") && this.selectedCategoryIndex == 0) this.renderElementalNexusVfx(guiGraphics, mX, mY, ticks);
            else if (this.selectedAltarId.contains("anvil")) this.renderAnvilAltarVfx(guiGraphics, mX, mY, ticks);
            else if (this.selectedAltarId.contains("kor_lunar")) this.renderKorLunarAltarVfx(guiGraphics, mX, mY, ticks);
            else if (this.selectedAltarId.contains("collector")) this.renderCollectorAltarVfx(guiGraphics, mX, mY, ticks);
        }
        if (!hovered.m_41619_()) guiGraphics.m_280153_(f_96547_, hovered, mX, mY);
    }

	/**
	 * Panel frame: a vertical gradient whose top byte is bgAlpha (210 gives 0xD20F0E18 at the
	 * top), a 1 px outer border, and a 1 px inner line inset by 2 px. bgAlpha must stay within
	 * 0..255 to fit that byte.
	 */
	public static void drawOverlayFrame(GuiGraphics gfx, int x, int y, int w, int h, int bgAlpha, int outerColor, int innerColor) {
        int bgTop = (bgAlpha << 24) | 0x0F0E18;
        int bgBottom = (bgAlpha << 24) | 0x1A1829;
        gfx.m_280024_(x, y, x + w, y + h, bgTop, bgBottom);
        gfx.m_280509_(x, y, x + w, y + 1, outerColor);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, outerColor);
        gfx.m_280509_(x, y + 1, x + 1, y + h, outerColor);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, outerColor);
        gfx.m_280509_(x + 2, y + 2, x + w - 2, y + 3, innerColor);
        gfx.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, innerColor);
        gfx.m_280509_(x + 2, y + 2, x + 3, y + h - 2, innerColor);
        gfx.m_280509_(x + w - 3, y + 2, x + w - 2, y + h - 2, innerColor);
    }

    /**
     * Altar version of the element ring, in fixed screen coordinates: ring x 150 and y baseY + 92
     * are the middle of the slot layout. The fog, lines, slots and title sit at rising z
     * (400..1100) so each covers the last, and the slots here get their own hover calls.
     */
    private void renderElementalNexusVfx(GuiGraphics guiGraphics, int mX, int mY, float ticks) {
        if (this.elementSlots.isEmpty()) return;
        int ringCX = 150; int ringCY = (f_96544_ / 2) - (64 + 31) + 92;
        PoseStack pose = guiGraphics.m_280168_();
        EtheriaCapability cap = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_);
        pose.m_85836_(); pose.m_252880_(ringCX, ringCY, 400);
        MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.7f, 48f, 0.65f, 0.35f, 0.95f, 0.85f);
        MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 1.1f, 26f, 0.95f, 0.75f, 0.45f, 1.1f);
        pose.m_85849_();
        for (ElementSlotWidget slot : this.elementSlots) {
            float cx = slot.exactX + slot.m_5711_() / 2f; float cy = slot.exactY + slot.m_93694_() / 2f;
            pose.m_85836_(); pose.m_252880_(cx, cy, 500);
            if (slot.element != null) {
                Color c = ElementsUtils.getColorByElement(slot.element);
                boolean isActive = cap.isActiveElement(slot.element); boolean isLearned = cap.isElementLearned(slot.element);
                // Fixed radii, not scaled by zoom: active 22 px, learned 16, unlearned 13, with
                // alpha 1.8, 1.1 and 0.5.
                float a = isActive ? 1.8f : (isLearned ? 1.1f : 0.5f); int fogR = isActive ? 22 : (isLearned ? 16 : 13);
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), fogR, c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, a);
            } else {
                MiconScreenUtils.renderStarFog(guiGraphics, this.animation + (slot.index * 15f), 13f, 0.28f, 0.12f, 0.42f, 0.45f);
            }
            pose.m_85849_();
        }
        Map<Integer, ElementSlotWidget> slotMap = new HashMap<>();
        for (ElementSlotWidget s : this.elementSlots) slotMap.put(s.index, s);
        int[][] ringPairs = {{1, 2}, {2, 4}, {4, 6}, {6, 8}, {8, 7}, {7, 5}, {5, 3}, {3, 1}};
        int[][] crossPairs = {{1, 7}, {2, 8}, {3, 4}, {5, 6}};
        pose.m_85836_(); pose.m_252880_(0, 0, 600);
        for (int[] pair : ringPairs) {
            ElementSlotWidget w1 = slotMap.get(pair[0]); ElementSlotWidget w2 = slotMap.get(pair[1]);
            if (w1 != null && w2 != null) {
                boolean unlocked = w1.element != null && cap.isElementLearned(w1.element) && w2.element != null && cap.isElementLearned(w2.element);
                MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, unlocked);
            }
        }
        for (int[] pair : crossPairs) {
            ElementSlotWidget w1 = slotMap.get(pair[0]); ElementSlotWidget w2 = slotMap.get(pair[1]);
            if (w1 != null && w2 != null) {
                boolean unlocked = w1.element != null && cap.isActiveElement(w1.element) && w2.element != null && cap.isActiveElement(w2.element);
                MiconScreenUtils.renderParticleLine(this, guiGraphics, w1, w2, unlocked);
            }
        }
        pose.m_85849_();
        pose.m_85836_(); pose.m_252880_(0, 0, 1000);
        for (ElementSlotWidget slot : this.elementSlots) {
            slot.render(guiGraphics, ticks, mX, mY);
            if (slot.isHover()) slot.hovered(guiGraphics, mX, mY, ticks);
        }
        pose.m_85849_();
        MutableComponent title = Component.m_237115_("mage_micon.constellation.elements");
        if (title.getString().startsWith("mage_micon.")) title = Component.m_237113_("Elemental Nexus");
        int textW = this.f_96547_.m_92852_(title); int titleY = ringCY - 80;
        pose.m_85836_(); pose.m_252880_(0, 0, 1100);
        guiGraphics.m_280614_(this.f_96547_, title, ringCX - textW / 2, titleY, 0xF0DBFD, true);
        pose.m_85849_();
    }
	
    /**
     * Kor lunar decoration. On the spell upgrade and reroll pages it draws a fog and the tree icon
     * above the row and then reuses the anvil row decoration. Otherwise it frames the artifact
     * slots, places the icon at the centre, draws glowing lines to each slot and lists four stat
     * totals of the equipped artifacts.
     */
    private void renderKorLunarAltarVfx(GuiGraphics guiGraphics, int mX, int mY, float ticks) {
        String chapter = constellation != null ? constellation : "";
        if (chapter.equals("spell_upgrade") || chapter.equals("reroll_artifacts")) {
            int centerX = ((f_96543_ - 95) / 2) - 10;
            int treeY = (f_96544_ / 2) - 96;
            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(centerX, treeY + 23, 220);
			RenderSystem.depthMask(false);
			MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.6f, 34f, 0.55f, 0.35f, 0.95f, 0.75f);
			RenderSystem.depthMask(true);
			RenderSystem.defaultBlendFunc();
            pose.m_85849_();
            pose.m_85836_();
			pose.m_252880_(0, 0, 260);
            RenderSystem.enableBlend();
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), centerX - 23, treeY, 0, 0, 46, 46, 46, 46);
            pose.m_85849_();
            renderAnvilAltarVfx(guiGraphics, mX, mY, ticks);
            return;
        }
        List<SlotWidget> artSlots = new ArrayList<>();
        // Only slots that report themselves as artifact slots are decorated; with none, nothing is
        // drawn.
        for (var listener : this.m_6702_()) if (listener instanceof SlotWidget sw && sw.isArtifactSlot()) artSlots.add(sw);
        if (artSlots.isEmpty()) return;
        int cx = ((f_96543_ - 95) / 2) - 10; int cy = (f_96544_ / 2) - 25;
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_(); pose.m_252880_(0, 0, 300);
        drawOverlayFrame(guiGraphics, cx - 80, cy - 60, 160, 152, 208, 0xDDE3C9FA, 0x887A45B8);
        pose.m_85849_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 350);
        RenderSystem.depthMask(false);
		MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.6f, 40f, 0.65f, 0.35f, 0.95f, 0.85f);
        MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 0.9f, 22f, 0.95f, 0.85f, 0.55f, 0.7f);
        RenderSystem.depthMask(true); RenderSystem.defaultBlendFunc();
        pose.m_85849_();
        pose.m_85836_(); pose.m_252880_(0, 0, 400);
        RenderSystem.enableBlend();
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), cx - 23, cy - 23, 0, 0, 46, 46, 46, 46);
        pose.m_85849_();
        
        // Connettori Slot-to-Cristallo
		pose.m_85836_();
		pose.m_252880_(0, 0, 450);
        for (SlotWidget sw : artSlots) {
			// Each line end bobs ±2 px with a phase taken from the slot id, so the six lines move
			// out of step.
			float bob = (float) Math.sin(this.animation * 0.05f + sw.id * 1.5f) * 2.0f;
			float sx = sw.m_252754_() + sw.m_5711_() / 2f; float sy = sw.m_252907_() + sw.m_93694_() / 2f + bob;
            MiconScreenUtils.renderLineGlow(guiGraphics, cx, cy, sx, sy, 0.78f, 0.52f, 1.0f, 0.55f);
        }
        pose.m_85849_();
        
        if (Minecraft.m_91087_().f_91074_ != null) {
			List<ItemStack> equipped = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getArtifacts().values().stream().toList();
			StatType[] statTypes = {StatType.ATTACK_SPEED, StatType.DAMAGE, StatType.MOVEMENT_SPEED, StatType.ELEMENTAL_AMPLIFICATION};
			pose.m_85836_();
			pose.m_252880_(cx - 70, cy + 52, 500);
			pose.m_85841_(0.8f, 0.8f, 1.0f);
			int yOff = 0;
			for (StatType stat : statTypes) {
				float value = ArtifactStatCalculator.getStatValue(equipped, stat);
				String name = Component.m_237115_("etheria.stat." + stat.getName()).getString();
				// Adds a "+" only for non-negative values and keeps one decimal: 12.34 gives
				// "+12.3%", -3 gives "-3.0%", 0 gives "+0.0%".
				String val = String.format("%s%.1f%%", (value >= 0 ? "+" : ""), value);
				guiGraphics.m_280056_(this.f_96547_, "\u00b7 " + name + ": " + val, 0, yOff, 0xE3C9FA, true);
				yOff += 10;
			}
			pose.m_85849_();
        }
		pose.m_85836_();
		pose.m_252880_(0, 0, 1000);
		for (SlotWidget sw : artSlots) {
			sw.render(guiGraphics, ticks, mX, mY);
			if (sw.isHover()) sw.hovered(guiGraphics, mX, mY, ticks);
		}
		pose.m_85849_();
	}

	/**
	 * Collector panel (204 × 120) with the stored ether bar, a generation progress bar that reads
	 * progress out of 400, a day/night rate line, and up to three inventory items still charging.
	 * Needs the altar tile; without it nothing is drawn.
	 */
	private void renderCollectorAltarVfx(GuiGraphics guiGraphics, int mX, int mY, float ticks) {
        if (this.altarTile == null) return;
        int cx = ((f_96543_ - 95) / 2) - 10;
		int cy = (f_96544_ / 2) - 20;
        int panelW = 204; int panelH = 120;
        int px = cx - (panelW / 2); int py = cy - (panelH / 2);
        boolean isNight = ControlAltarTile.isNightTime(Minecraft.m_91087_().f_91073_);
        PoseStack pose = guiGraphics.m_280168_();
        
		pose.m_85836_(); pose.m_252880_(px + 21, py + 19, 320);
        MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.6f, 24f, 0.72f, 0.42f, 0.98f, 0.9f);
        pose.m_85849_();
        pose.m_85836_(); pose.m_252880_(cx, py + 50, 320);
        MiconScreenUtils.renderStarFog(guiGraphics, -this.animation * 0.4f, 44f, 0.55f, 0.25f, 0.85f, 0.55f);
        pose.m_85849_();
        
		pose.m_85836_();
		pose.m_252880_(0, 0, 400);
		drawOverlayFrame(guiGraphics, px, py, panelW, panelH, 220, 0xDDE3C9FA, 0x887A45B8);
		drawOverlayFrame(guiGraphics, px + 10, py + 8, 22, 22, 224, 0xFF9E6CE0, 0x447A45B8);
		float iconBob = (float) Math.sin(this.animation * 0.08f) * 1.2f;
		pose.m_85836_();
		pose.m_252880_(0, iconBob, 20);
		ItemStack icon = new ItemStack(BlockRegistry.ETHER_COLLECTOR.get());
		guiGraphics.m_280480_(icon, px + 13, py + 11);
		pose.m_85849_();
		Component title = Component.m_237115_(BlockRegistry.ETHER_COLLECTOR.get().m_7705_());
		guiGraphics.m_280614_(this.f_96547_, title, px + 38, py + 15, 0xFFF1E4FC, true);
		guiGraphics.m_280509_(px + 10, py + 35, px + panelW - 10, py + 36, 0x557A45B8);
        
		// maxEther is at least 1 so the ratio never divides by zero: 250 of 1000 fills (180 - 2) ×
		// 0.25 = 44 px of the 180 px bar.
		int ether = this.altarTile.getEther(); int maxEther = Math.max(1, this.altarTile.getMaxEther());
		float fillRatio = Mth.m_14036_((float) ether / maxEther, 0f, 1f);
		int barX = px + 12; int barY = py + 42;
		int barW = panelW - 24; int barH = 12;
		guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xBB0D0616);
		guiGraphics.m_280637_(barX, barY, barW, barH, 0xFF8C56CC);
		int filledW = (int) ((barW - 2) * fillRatio);
		if (filledW > 0) {
			guiGraphics.m_280024_(barX + 1, barY + 1, barX + 1 + filledW, barY + barH - 1, 0xFFE09BF8, 0xFF7A45B8);
			// A 10 px highlight moves at 2.5 px per animation unit and wraps at the filled width,
			// clipped so it never passes the fill's end.
			int shimmerX = (int) ((this.animation * 2.5f) % Math.max(1, filledW));
			int sx1 = barX + 1 + shimmerX; int sx2 = Math.min(barX + 1 + filledW, sx1 + 10);
			if (sx2 > sx1) guiGraphics.m_280509_(sx1, barY + 1, sx2, barY + barH - 1, 0x44FFFFFF);
		}
		String etherText = ether + " / " + maxEther;
		guiGraphics.m_280137_(this.f_96547_, etherText, cx, barY + 2, 0xFFFFFFFF);
        
		Component rateText = isNight ? Component.m_237115_("gui.etheria.collector.rate_night") : Component.m_237115_("gui.etheria.collector.rate_day");
		guiGraphics.m_280614_(this.f_96547_, rateText, px + 12, py + 60, 0xFFE3C9FA, true);
		// Progress 100 gives 0.25 and "25%"; values above 400 are shown as 100%.
		float genRatio = Mth.m_14036_(this.altarTile.getEtherGenProgress() / 400f, 0f, 1f);
		String pctText = (int) (genRatio * 100f) + "%";
		guiGraphics.m_280056_(this.f_96547_, pctText, px + panelW - 12 - this.f_96547_.m_92895_(pctText), py + 60, isNight ? 0xFFE09BF8 : 0xFFA99BC2, true);
		int genBarY = py + 72;
		guiGraphics.m_280509_(px + 12, genBarY, px + 12 + barW, genBarY + 5, 0x9910081B);
		guiGraphics.m_280637_(px + 12, genBarY, barW, 5, 0x667A45B8);
		int genFilled = (int) ((barW - 2) * genRatio);
		if (genFilled > 0) guiGraphics.m_280509_(px + 13, genBarY + 1, px + 12 + 1 + genFilled, genBarY + 4, isNight ? 0xFFE09BF8 : 0xFF9C69D9);
		guiGraphics.m_280509_(px + 10, py + 83, px + panelW - 10, py + 84, 0x447A45B8);
        
		// Collects items in the player's inventory that take ether and are below their maximum.
		List<ItemStack> chargingVessels = new ArrayList<>();
		if (Minecraft.m_91087_().f_91074_ != null) {
			Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
			for (int i = 0; i < inv.m_6643_(); i++) {
				ItemStack st = inv.m_8020_(i);
				if (!st.m_41619_() && st.m_41720_() instanceof IEtherEntryItem item) {
					if (EtherUtils.getEther(st) < item.getMaxEther()) chargingVessels.add(st);
				}
			}
		}
		ItemStack hoveredVessel = ItemStack.f_41583_;
		if (chargingVessels.isEmpty()) {
			Component emptyText = Component.m_237115_("gui.etheria.collector.no_vessels");
			guiGraphics.m_280653_(this.f_96547_, emptyText, cx, py + 97, 0xFF9E94AD);
		} else {
			Component chargeText = Component.m_237110_("gui.etheria.collector.charging", new Object[]{chargingVessels.size()});
			guiGraphics.m_280614_(this.f_96547_, chargeText, px + 12, py + 97, 0xFFE3C9FA, true);
			
			// Shows at most three icons, right-aligned 20 px apart, while the text still counts
			// every charging item.
			int shown = Math.min(3, chargingVessels.size());
			int startIconX = px + panelW - 12 - (shown * 20);
			int iconY = py + 91;
			for (int i = 0; i < shown; i++) {
				ItemStack vessel = chargingVessels.get(i);
				int ix = startIconX + (i * 20);
				drawOverlayFrame(guiGraphics, ix, iconY, 18, 18, 208, 0xFF9E6CE0, 0x447A45B8);
				guiGraphics.m_280480_(vessel, ix + 1, iconY + 1);
				if (mX >= ix && mX <= ix + 18 && mY >= iconY && mY <= iconY + 18) hoveredVessel = vessel;
			}
		}
		pose.m_85849_();
		if (!hoveredVessel.m_41619_()) guiGraphics.m_280153_(this.f_96547_, hoveredVessel, mX, mY);
	}

    /**
     * Decorates the anvil-style row: a plate from the first input to the output, glowing lines
     * with a pulsing plus between inputs, and a line with an arrow into the output, then the slots
     * on top. Inputs are ordered by id; with no input or no output nothing is drawn.
     */
    private void renderAnvilAltarVfx(GuiGraphics guiGraphics, int mX, int mY, float ticks) {
        List<SlotWidget> inputSlots = new ArrayList<>();
        SlotOutWidget sOut = null;
        for (var listener : this.m_6702_()) {
			if (listener instanceof SlotWidget sw) inputSlots.add(sw);
			else if (listener instanceof SlotOutWidget out) sOut = out;
        }
        inputSlots.sort(Comparator.comparingInt(s -> s.id));
        if (inputSlots.isEmpty() || sOut == null) return;
		
		SlotWidget first = inputSlots.get(0);
		SlotWidget last = inputSlots.get(inputSlots.size() - 1);
		int padX = 16; int padY = 12;
		// The plate spans from 16 px left of the first input to 16 px right of the output and is
		// 12 px taller than a slot on each side.
		int plateX = first.m_252754_() - padX; int plateY = first.m_252907_() - padY;
		int plateW = (sOut.m_252754_() + sOut.m_5711_() + padX) - plateX;
		int plateH = first.m_93694_() + (padY * 2);
		PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
		pose.m_252880_(0, 0, 300);
		drawOverlayFrame(guiGraphics, plateX, plateY, plateW, plateH, 208, 0xDDE3C9FA, 0x887A45B8);
        pose.m_85849_();
        float midX = (first.m_252754_() + sOut.m_252754_() + sOut.m_5711_()) / 2f;
		float midY = (first.m_252907_() + first.m_93694_() / 2f);
		pose.m_85836_();
		pose.m_252880_(midX, midY, 320);
		RenderSystem.depthMask(false);
		MiconScreenUtils.renderStarFog(guiGraphics, this.animation * 0.5f, 36f, 0.65f, 0.35f, 0.95f, 0.65f);
		RenderSystem.depthMask(true); RenderSystem.defaultBlendFunc();
		pose.m_85849_();
    	ResourceLocation PLUS_TEX = new ResourceLocation("etheria", "textures/gui/purple_plus.png");
		ResourceLocation ARROW_TEX = new ResourceLocation("etheria", "textures/gui/purple_next_page.png");

        for (int i = 0; i < inputSlots.size() - 1; i++) {
            SlotWidget curr = inputSlots.get(i);
			SlotWidget next = inputSlots.get(i + 1);
            float b1 = (float) Math.sin(this.animation * 0.05f + curr.id * 1.5f) * 1.5f;
			float b2 = (float) Math.sin(this.animation * 0.05f + next.id * 1.5f) * 1.5f;
			float x1 = curr.m_252754_() + curr.m_5711_() / 2f; float y1 = curr.m_252907_() + curr.m_93694_() / 2f + b1;
			float x2 = next.m_252754_() + next.m_5711_() / 2f; float y2 = next.m_252907_() + next.m_93694_() / 2f + b2;
            
			pose.m_85836_();
			pose.m_252880_(0, 0, 450);
            // The ±9 trims keep the line from starting inside the slot frames.
            MiconScreenUtils.renderLineGlow(guiGraphics, x1 + 9, y1, x2 - 9, y2, 0.85f, 0.55f, 1.0f, 0.75f);
			pose.m_85849_();
			float plusX = (x1 + x2) / 2f;
			float plusY = (y1 + y2) / 2f;
			float plusPulse = 0.92f + (float) Math.sin(this.animation * 0.08f + i * 0.6f) * 0.08f;
			pose.m_85836_();
			pose.m_252880_(plusX, plusY, 600);
			pose.m_85841_(plusPulse, plusPulse, 1f);
			RenderSystem.enableBlend();
			RenderSystem.setShaderColor(1f, 0.8f, 1f, 0.95f);
			guiGraphics.m_280163_(PLUS_TEX, -6, -6, 0, 0, 12, 12, 12, 12);
			RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
			pose.m_85849_();
		}
        float lastBob = (float) Math.sin(this.animation * 0.05f + last.id * 1.5f) * 1.5f;
        // The output bobs with a fixed phase of 4.5, since it has no id.
        float outBob = (float) Math.sin(this.animation * 0.05f + 4.5f) * 1.5f;
        
        float lx = last.m_252754_() + last.m_5711_() / 2f; float ly = last.m_252907_() + last.m_93694_() / 2f + lastBob;
        float ox = sOut.m_252754_() + sOut.m_5711_() / 2f; float oy = sOut.m_252907_() + sOut.m_93694_() / 2f + outBob;
        pose.m_85836_();
		pose.m_252880_(0, 0, 450);
        MiconScreenUtils.renderLineGlow(guiGraphics, lx + 9, ly, ox - 9, oy, 1.0f, 0.85f, 0.45f, 0.85f);
        pose.m_85849_();
		float arrowX = (lx + ox) / 2f;
		float arrowY = (ly + oy) / 2f;
		float arrowPulse = 0.95f + (float) Math.sin(this.animation * 0.08f + 1.2f) * 0.06f;
		pose.m_85836_();
		pose.m_252880_(arrowX, arrowY, 600);
		pose.m_85841_(arrowPulse, arrowPulse, 1f);
		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1f, 0.8f, 1f, 0.95f);
		// Draws the right half (u 19..38) of the 38 × 11 texture, centred on the midpoint of the
		// last line.
		guiGraphics.m_280163_(ARROW_TEX, -9, -5, 19, 0, 19, 11, 38, 11);
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		pose.m_85849_();
		pose.m_85836_();
		pose.m_252880_(0, 0, 1000);
        for (SlotWidget sw : inputSlots) {
			sw.render(guiGraphics, ticks, mX, mY);
			if (sw.isHover()) sw.hovered(guiGraphics, mX, mY, ticks);
        }
        sOut.render(guiGraphics, ticks, mX, mY);
        if (sOut.isHover()) sOut.hovered(guiGraphics, mX, mY, ticks);
        pose.m_85849_();
    }
	
	/**
	 * Shows the text for key "mage_micon.page." + page under the altar view. A vanilla translation
	 * is preferred, with TranslationHandler as fallback; with neither, nothing is drawn. Text
	 * wraps to min(310, width - 160) px, the plate keeps that fixed width, and each line is
	 * centred.
	 */
	private void renderBottomPageDescription(@NotNull GuiGraphics guiGraphics, float ticks) {
        String currentCatId = constellation;
        if (currentCatId == null || currentCatId.isEmpty()) return;
        String translationKey = "mage_micon.page." + currentCatId;

        // Gives up when the language has no such key and TranslationHandler's output still
        // contains the key, which is taken to mean it found nothing either.
        if (!I18n.m_118936_(translationKey) && TranslationHandler.translate(translationKey).contains(translationKey)) return;
        MutableComponent textComponent = Component.m_237115_(translationKey);
        if (textComponent.getString().contains(translationKey)) textComponent = Component.m_237113_(TranslationHandler.translate(translationKey));
        
        String textString = textComponent.getString().trim();
        if (textString.isEmpty() || textString.equals(translationKey)) return;
        
		PoseStack pose = guiGraphics.m_280168_();
		int maxTextWidth = Math.min(310, f_96543_ - 160);
		List<FormattedCharSequence> lines = this.f_96547_.m_92923_(textComponent, maxTextWidth);
		if (lines.isEmpty()) return;
		int lineHeight = this.f_96547_.f_92710_ + 2;
		int textBlockHeight = lines.size() * lineHeight;
		int padX = 12; int padY = 7;
		int plateW = maxTextWidth + (padX * 2);
		int plateH = textBlockHeight + (padY * 2);
		int plateX = (f_96543_ - plateW) / 2;
		// Sits 36 px above the bottom in the normal magemicon view to clear the view buttons, and
		// 12 px above it otherwise.
		int plateY = !this.isAltar && type.equals("magemicon") ? (f_96544_ - plateH - 36) : (f_96544_ - plateH - 12);
		pose.m_85836_();
		pose.m_252880_(0, 0, 1200);
		drawOverlayFrame(guiGraphics, plateX, plateY, plateW, plateH, 224, 0xEEE3C9FA, 0x887A45B8);
		int currentY = plateY + padY + 1;
		for (FormattedCharSequence line : lines) {
			int lineWidth = this.f_96547_.m_92724_(line);
			int drawX = plateX + (plateW - lineWidth) / 2;
			guiGraphics.m_280649_(this.f_96547_, line, drawX, currentY, 0xF1E4FC, true);
			currentY += lineHeight;
		}
		pose.m_85849_();
	}
	
	/**
	 * Click handling. In the control altar, open slots get the left click first; then a click on
	 * the centred item goes back to the carousel, or a click on a carousel entry chooses it; then
	 * tabs and hovered buttons. Outside it, the config panel, its button, the minimap, bookmarks
	 * and the low-effects toggle are tried in order, then hovered spell widgets, then the
	 * inherited handler.
	 */
	@Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.isControlAltar()) {
            if (button == 0) {
                for (var listener : this.m_6702_()) {
					if (listener instanceof SlotWidget sw && sw.open) if (sw.m_6375_(mouseX, mouseY, button)) return true;
                }
                int total = this.altarControlItems.size();
				if (total > 0) {
					float centerStartX = f_96543_ / 2f;
					float centerTargetX = f_96543_ - 95f;
					// Rebuilds the carousel geometry of renderAltarView without the entrance
					// factor, bob or depth sort, so hit areas line up once the entrance has
					// finished.
					float currentWheelX = Mth.m_14179_(this.selectionTransition, centerStartX, centerTargetX);
					float currentWheelY = f_96544_ / 2f;
					float radiusX = Mth.m_14179_(this.selectionTransition, 130f, 0f);
					float tiltY = Mth.m_14179_(this.selectionTransition, 18f, 0f);
					double angleStep = (Math.PI * 2.0) / total;
                    if (this.selectedAltarSlot != -1) {
						// With an item chosen, a click within 32 px of the wheel centre clears the
						// choice, resets the page and rebuilds.
						float hitRad = 32f;
						if (mouseX >= currentWheelX - hitRad && mouseX <= currentWheelX + hitRad && mouseY >= currentWheelY - hitRad && mouseY <= currentWheelY + hitRad) {
                            this.selectedAltarSlot = -1; this.selectedAltarId = ""; constellation = "basics_path";
                            this.elementSlots.clear(); this.m_6575_(Minecraft.m_91087_(), f_96543_, f_96544_);
                            return true;
                        }
                    } else {
                        for (int i = 0; i < total; i++) {
							double angle = this.carouselAngle + (i * angleStep);
							float cos = (float) Math.cos(angle);
							float sin = (float) Math.sin(angle);
							float lx = cos * radiusX;
							float ly = sin * tiltY;
                            float slotScale = 0.82f + (sin + 1f) * 0.22f;
							float sx = currentWheelX + lx;
							float sy = currentWheelY + ly;
							float hitRad = 20f * slotScale;
                            if (mouseX >= sx - hitRad && mouseX <= sx + hitRad && mouseY >= sy - hitRad && mouseY <= sy + hitRad) {
                                this.selectedAltarSlot = i; this.selectedCategoryIndex = 0;
								ItemStack stack = this.altarControlItems.get(i);
                                this.selectedAltarId = IAltarControlItem.getAltarId(stack);
								double targetSlotAngle = i * angleStep;
                                // Turns the ring so the clicked entry reaches angle π/2, where sin
                                // is 1 and it sits at the front: with 4 entries, entry 1 gets a
                                // target of -π/2 + π/2 = 0, and 0 + 1 × π/2 = π/2.
                                this.targetCarouselAngle = (float) (-targetSlotAngle + (Math.PI / 2.0));
                                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.25F, 0.85F));
                                this.m_6575_(Minecraft.m_91087_(), f_96543_, f_96544_);
                                // After the rebuild the page is set from the tab with index 0, the
                                // first category of the chosen item.
                                for (var l : this.m_6702_()) if (l instanceof ConstellationSelectWidget cw && cw.getI() == 0) constellation = cw.getInfo().getId();
                                return true;
                            }
                        }
                    }
                }
            }
            for (var listener : this.m_6702_()) {
                // Tabs only count when an item is chosen; clicking one stores its index and page
                // and rebuilds the slot row.
                if (listener instanceof ConstellationSelectWidget cw && this.selectedAltarSlot >= 0 && cw.isHover()) {
                    this.selectedCategoryIndex = cw.i; constellation = cw.getInfo().getId(); this.m_6575_(Minecraft.m_91087_(), f_96543_, f_96544_);
                    return true;
                }
                if (listener instanceof AbstractButton button1 && button1.m_198029_()) if (button1.m_6375_(mouseX, mouseY, button)) return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        // While the config panel is open it takes every click, including clicks outside it.
        if (this.configPanel.isOpen()) return this.configPanel.mouseClicked(this, mouseX, mouseY, button);
        
		if (button == 0 && this.configPanel.clickButton(this, mouseX, mouseY)) return true;
        
		if (button == 0) {
            if (MiconScreenUtils.minimapClick(this, mouseX, mouseY)) { this.minimapDrag = true; return true; }
            String bookmarkId = MiconScreenUtils.getBookmarkAt(this, mouseX, mouseY);
            if (bookmarkId != null) { MiconScreenUtils.openBookmark(this, bookmarkId); return true; }
            // Hit area of the low-effects toggle: 93 × 12 px at (width - 96, 30).
            if (isHovered(f_96543_ - 96, 30, 93, 12, (int) mouseX, (int) mouseY)) { MiconMemory.setLowEffects(!MiconMemory.isLowEffects()); return true; }
        }
		
		for (var listener : this.m_6702_()) {
            // Hovered spell widgets get the click before the inherited handler.
            if (listener instanceof SpellSelectWidget pw && pw.isHover()) if (pw.m_6375_(mouseX, mouseY, button)) return true;
        }
		return super.m_6375_(mouseX, mouseY, button);
    }

	/**
	 * Release ends a minimap drag and lets the config panel and spell widgets finish their own
	 * drags.
	 */
	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button == 0) this.minimapDrag = false;
		this.configPanel.mouseReleased();
		if (!this.isControlAltar()) for (var listener : this.m_6702_()) {
		  if (listener instanceof SpellSelectWidget pw && pw.m_6348_(mouseX, mouseY, button)) return true;
		}
		return super.m_6348_(mouseX, mouseY, button);
	}
	
	/**
	 * Drag handling. In the carousel, horizontal drag spins the ring by 0.009 rad per pixel (100
	 * px give 0.9 rad). On the map the config panel, a minimap drag or a dragged spell widget take
	 * the motion first; otherwise map particles are dropped and buttons 0 or 2 pan the target
	 * offset by the drag amount.
	 */
	@Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.isControlAltar()) {
            if (button == 0 && this.selectedAltarSlot == -1 && !this.altarControlItems.isEmpty()) {
                this.targetCarouselAngle += (float) (dragX * 0.009f);
                return true;
            }
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        if (this.configPanel.isOpen()) return this.configPanel.mouseDragged(this, mouseX, mouseY, button);
        if (this.minimapDrag) { MiconScreenUtils.minimapClick(this, mouseX, mouseY); return true; }
        if (button == 0) for (var listener : this.m_6702_()) { 
    		if (listener instanceof SpellSelectWidget pw && pw.dragging) {
    			pw.onDrag(mouseX, mouseY); 
    			return true; 
			}
		}
        for (AbstractParticle particle : new ArrayList<>(this.getParticleContainer().getParticles())) particle.setRemoved(true);
        if (button == 0 || button == 2) {
			this.targetOffX += (float) dragX;
			this.targetOffY += (float) dragY;
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	/**
	 * Scroll handling. In the carousel one notch turns 0.6 of an entry step. On the map each notch
	 * multiplies the target zoom by 1.18, clamped to 0.35..2.0, and the offset is adjusted so the
	 * world point under the cursor stays put.
	 */
	@Override
	public boolean m_6050_(double mouseX, double mouseY, double amount) {
        if (this.isControlAltar()) {
            if (this.selectedAltarSlot == -1 && !this.altarControlItems.isEmpty()) {
                double angleStep = (Math.PI * 2.0) / this.altarControlItems.size();
                this.targetCarouselAngle += (float) (amount * angleStep * 0.6f);
                return true;
            }
            return super.m_6050_(mouseX, mouseY, amount);
        }
        if (this.configPanel.isOpen()) return this.configPanel.mouseScrolled(this, amount);
        float oldZoom = this.targetZoom;
		double factor = Math.pow(1.18, amount);
		this.targetZoom = (float) Mth.m_14008_(this.targetZoom * factor, 0.35f, 2.0f);
		if (Math.abs(this.targetZoom - oldZoom) > 0.001f) {
			double centerX = f_96543_ / 2.0;
			double centerY = f_96544_ / 2.0;
			float zoomRatio = this.targetZoom / oldZoom;
			// With centre 240, mouse x 340, offset 0 and zoom 0.625 → 0.7375 (ratio 1.18) the new
			// offset is 100 - 118 = -18; the point under the cursor is world 160 before and after.
			this.targetOffX = (float) (mouseX - centerX - (mouseX - centerX - this.targetOffX) * zoomRatio);
			this.targetOffY = (float) (mouseY - centerY - (mouseY - centerY - this.targetOffY) * zoomRatio);
		}
		for (AbstractParticle particle : new ArrayList<>(this.getParticleContainer().getParticles())) particle.setRemoved(true);
		return true;
	}

	/**
	 * Key handling. An open config panel swallows every key and closes on keyCode 256. Otherwise,
	 * in order: view reset, leaving an altar selection, unread cycling and bookmarking, search
	 * input, and equipping a hovered spell to a slot by number key.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!this.isControlAltar() && this.configPanel.isOpen()) {
			if (keyCode == 256) { this.configPanel.close(); return true; }
            return true;
        }
        if (keyCode == 32 && (this.searchBox == null || !this.searchBox.m_93696_())) {
            // keyCode 32 resets pan and zoom to the start view unless the search box is focused
            // and should get the key.
            this.targetOffX = 0f; this.targetOffY = 0f; this.targetZoom = 0.625f; return true;
        }
        if (keyCode == 256 && this.isControlAltar() && this.selectedAltarSlot != -1) {
            this.selectedAltarSlot = -1; this.selectedAltarId = ""; constellation = "basics_path";
            this.elementSlots.clear(); this.m_6575_(Minecraft.m_91087_(), f_96543_, f_96544_);
            return true;
        }
        if (!this.isControlAltar() && (this.searchBox == null || !this.searchBox.m_93696_())) {
			// m_96638_ chooses backward cycling.
			if (keyCode == 258) { this.cycleUnread(m_96638_()); return true; }
			if (keyCode == 66) { this.toggleHoveredBookmark(); return true; }
		}
        if (this.searchBox != null && this.searchBox.m_93696_()) {
            if (keyCode == 257 || keyCode == 335) { this.performSearch(this.searchBox.m_94155_()); return true; }
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        if ("active_spells".equals(constellation)) {
            int pressedSlot;
            // keyCode 49..56 and 321..328 both map to slots 1..8: 51 gives slot 3 and 321 gives
            // slot 1.
            if (keyCode >= 49 && keyCode <= 56) pressedSlot = (keyCode - 49) + 1;
            else if (keyCode >= 321 && keyCode <= 328) pressedSlot = (keyCode - 321) + 1;
            else pressedSlot = -1;
            
			if (pressedSlot != -1) {
                for (var listener : this.m_6702_()) {
                    if (listener instanceof SpellSelectWidget pw && pw.isHover() && !pw.isBase()) {
                        Map<String, Integer> activeSpells = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getActiveSpells();
                        // Removes any spell already on that slot before putting the hovered one
                        // there, so each slot holds at most one spell; the map is changed in
                        // place, synced, and the screen rebuilt.
                        activeSpells.values().removeIf(s -> s == pressedSlot);
                        activeSpells.put(pw.getInfo().getId(), pressedSlot); pw.syncActiveSpells(activeSpells); SpellSelectWidget.playEquipChord(); pw.createParticleBurst();
                        this.m_6575_(Minecraft.m_91087_(), f_96543_, f_96544_); return true;
                    }
                }
            }
        }
		return super.m_7933_(keyCode, scanCode, modifiers);
	}
	
	/**
	 * Inclusive bounds on both edges, so a width of 92 covers 93 pixel columns.
	 */
	public static boolean isHovered(int x, int y, int width, int height, int mouseX, int mouseY) {
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	/**
	 * Picks track 1..3 (the upper bound of nextInt is exclusive) and redraws until it differs from
	 * the last one; the first call accepts any track since lastTrack starts at 0.
	 */
	private MiconMusicInstance createMusic() {
		Random random = new Random();
		int track = random.nextInt(1, 4);
		while (track == this.lastTrack) track = random.nextInt(1, 4);
		this.lastTrack = track;
		
		SoundEvent sound = switch (track) { case 1 -> SoundsRegistry.MAGE_MICON_1.get(); case 2 -> SoundsRegistry.MAGE_MICON_2.get(); default -> SoundsRegistry.MAGE_MICON_3.get(); };
		return new MiconMusicInstance(sound, 0.5f, 0.9f, 60, 40);
	}

	/**
	 * Sets the target offset so world point (wx, wy) ends up at the screen centre. It uses
	 * targetZoom so the result is right even while zoom is still easing, and lifts skills pages by
	 * 60 to undo their downward shift. World x 400, centre 240, zoom 0.625 give an offset of -100.
	 */
	public void flyTo(float wx, float wy) {
        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;
        float shiftY = ("skills".equals(constellation) || "skills2".equals(constellation)) ? 60f : 0f;
        this.targetOffX = -((wx - centerX) * this.targetZoom);
        this.targetOffY = -((wy - centerY) * this.targetZoom) - shiftY;
    }

    public void toggleBookmark(String id) {
        MiconMemory.toggleBookmark(id);
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.6F, 0.7F));
    }

    /**
     * Members of the hover group get the current fade (0..1) as a highlight boost; every other id
     * gets 0.
     */
    public float getGroupBoost(String id) {
        return this.hoverGroup.contains(id) ? this.groupFade : 0f;
    }

    /**
     * With a group, non-members dim down to 0.35 at full fade while members stay at 1; with no
     * group everything is 1.
     */
    public float getGroupDim(String id) {
        if (this.hoverGroup.isEmpty()) return 1f;
        return this.hoverGroup.contains(id) ? 1f : (1f - 0.65f * this.groupFade);
    }
	
    /**
     * When a star is hovered that is not already in the group, a breadth-first walk over
     * starConnections collects every star joined to it. A group of one is dropped. The fade eases
     * toward 1 while a grouped star is hovered and toward 0 otherwise, and the group is kept until
     * the fade drops below 0.01, so it fades out instead of vanishing.
     */
    private void updateHoverGroup(int mX, int mY, float delta) {
        String hoveredId = null;
        for (StarWidget widget : this.stars.values()) {
            if (widget.m_93680_(mX, mY)) { hoveredId = widget.getInfo().getId(); break; }
        }
        if (hoveredId != null && !this.hoverGroup.contains(hoveredId)) {
            this.hoverGroup.clear();
            Deque<String> queue = new ArrayDeque<>();
            this.hoverGroup.add(hoveredId); queue.add(hoveredId);
            while (!queue.isEmpty()) {
				String current = queue.poll();
                for (StarConnection c : this.starConnections) {
                    String a = c.getWidget1().getInfo().getId();
					String b = c.getWidget2().getInfo().getId();
                    String next = a.equals(current) ? b : b.equals(current) ? a : null;
                    if (next != null && this.hoverGroup.add(next)) queue.add(next);
                }
            }
            // A star with no connections yields a group of one, which is cleared so nothing gets
            // dimmed.
            if (this.hoverGroup.size() < 2) this.hoverGroup.clear();
        }
        float target = (hoveredId != null && !this.hoverGroup.isEmpty()) ? 1f : 0f;
        this.groupFade += (target - this.groupFade) * (1f - (float) Math.exp(-8.0 * delta));
        if (target == 0f && this.groupFade < 0.01f) { this.groupFade = 0f; this.hoverGroup.clear(); }
    }

    /**
     * Keyboard pan at 450 px per second with two keys per direction, ignored while the search box
     * is focused. Zoom keys scale targetZoom by 1.8 per second held, and scaling the offsets by
     * the same ratio keeps the world point at the screen centre in place.
     */
    private void updateKeyboardMove(float delta) {
        if (this.searchBox != null && this.searchBox.m_93696_()) return;
        long w = Minecraft.m_91087_().m_91268_().m_85439_();
        float speed = 450f * delta;
        if (InputConstants.m_84830_(w, 87) || InputConstants.m_84830_(w, 265)) this.targetOffY += speed;
        if (InputConstants.m_84830_(w, 83) || InputConstants.m_84830_(w, 264)) this.targetOffY -= speed;
        if (InputConstants.m_84830_(w, 65) || InputConstants.m_84830_(w, 263)) this.targetOffX += speed;
        if (InputConstants.m_84830_(w, 68) || InputConstants.m_84830_(w, 262)) this.targetOffX -= speed;
        int zoomDir = 0;
        if (InputConstants.m_84830_(w, 69)) zoomDir++;
        if (InputConstants.m_84830_(w, 81)) zoomDir--;
        if (zoomDir != 0) {
            float old = this.targetZoom;
            this.targetZoom = Mth.m_14036_(old * (float) Math.pow(1.8, zoomDir * delta), 0.35f, 2.0f);
            float ratio = this.targetZoom / old;
            this.targetOffX *= ratio;
            this.targetOffY *= ratio;
        }
    }
	
    /**
     * Collects unread stars of the current page, sorts them by id for a stable order, and steps
     * through them with wrap-around in both directions: with 3 entries, index 0 stepping back
     * gives 2. The view then flies to that star.
     */
    private void cycleUnread(boolean back) {
        List<StarWidget> list = new ArrayList<>();
        for (StarWidget widget : this.stars.values()) { if (MiconScreenUtils.isStarUnread(widget.getInfo().getId())) list.add(widget); }
        if (list.isEmpty()) return;
        list.sort(Comparator.comparing(w -> w.getInfo().getId()));
        this.tabIndex = Math.floorMod(this.tabIndex + (back ? -1 : 1), list.size());
        StarInfo info = list.get(this.tabIndex).getInfo();
        flyTo(info.getX(), info.getY());
    }

    /**
     * Toggles the bookmark of the first hovered star found, if any.
     */
    private void toggleHoveredBookmark() {
        for (StarWidget widget : this.stars.values()) { if (widget.isHover()) { toggleBookmark(widget.getInfo().getId()); return; } }
    }
    /**
     * Draws the toggle 92 × 12 at (width - 100, 30) and z +1500, highlighted when low effects are
     * on, with text at 0.75 scale.
     */
    private void renderLowEffectsButton(GuiGraphics guiGraphics, int mX, int mY) {
        boolean low = MiconMemory.isLowEffects();
        int x = f_96543_ - 100; int y = 30;
        boolean hover = isHovered(x, y, 92, 12, mX, mY);
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_(); pose.m_252880_(0, 0, 1500);
        int outer = low ? 0xFFFCD050 : (hover ? 0xFFFFAEF8 : 0xFF7A45B8);
        drawOverlayFrame(guiGraphics, x, y, 92, 12, 220, outer, 0x447A45B8);
        pose.m_252880_(x + 5, y + 3, 0); pose.m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(this.f_96547_, low ? "Low FX: ON" : "Low FX: OFF", 0, 0, low ? 0xFCD050 : 0xE3C9FA, true);
        pose.m_85849_();
    }

    @Override public int getScale() { return 0; }
    
	/**
	 * Adds the widget to f_169369_ and registers it through m_7787_; every widget in the screen
	 * except the search box is added this way.
	 */
	@Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) { this.f_169369_.add(widget); return this.m_7787_(widget); }

    @Override public void m_232761_() { super.m_232761_(); }
    
	/**
	 * Uses the id the stack carries when there is one, otherwise matches known block items. The
	 * results contain the substrings getAltarCategories looks for: "kor_lunar_tree" holds
	 * "kor_lunar", "ether_anvil" holds "anvil". Anything else gives "" and no categories.
	 */
	private String resolveAltarId(ItemStack stack) {
        String id = IAltarControlItem.getAltarId(stack);
        if (id != null && !id.isEmpty()) return id;
        if (stack.m_41720_() == BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()) return "kor_lunar_tree";
		if (stack.m_41720_() == BlockRegistry.ETHER_COLLECTOR.get().m_5456_()) return "ether_collector";
        if (stack.m_41720_() == BlockRegistry.ETHER_ANVIL.get().m_5456_()) return "ether_anvil";
        return "";
    }
	
	/**
	 * Snapshot of one carousel entry for a single draw: screen position, depth z in about -1..1
	 * for sorting, scale, and the chosen and hovered states.
	 */
	private static class OrbitalSlot {
		final int index;
		final ItemStack stack;
		final float x;
		final float y;
		final float z;
		final float scale;
		final boolean isSelected;
		final boolean isHovered;

		OrbitalSlot(int index, ItemStack stack, float x, float y, float z, float scale, boolean isSelected, boolean isHovered) {
			this.index = index;
			this.stack = stack;
			this.x = x;
			this.y = y;
			this.z = z;
			this.scale = scale;
			this.isSelected = isSelected;
			this.isHovered = isHovered;
		}
	}
    /**
     * One altar category: id becomes the tab id and the static page, iconItem is the tab image,
     * and contentBuilder adds the category's widgets when m_7856_ runs it.
     */
    private record AltarCategoryDef(String id, String iconItem, Runnable contentBuilder) {}
	private static class AltarSlotNode {
		final int index;
		final ItemStack stack;
		final float screenX;
		final float screenY;
		final float zDepth;
		final float scale;
		final boolean isSelected;
		final boolean isHovered;

		AltarSlotNode(int index, ItemStack stack, float screenX, float screenY, float zDepth, float scale, boolean isSelected, boolean isHovered) {
			this.index = index;
			this.stack = stack;
			this.screenX = screenX;
			this.screenY = screenY;
			this.zDepth = zDepth;
			this.scale = scale;
			this.isSelected = isSelected;
			this.isHovered = isHovered;
		}
	}
	/**
	 * Teleport widget with its world position and id; the id also sets its bob phase.
	 */
	private record TeleportEntry(TeleportWidget widget, int worldX, int worldY, int id) {}
	/**
	 * Title data of one spell group: element id, world centre and circle radius, converted to
	 * screen space in the draw pass.
	 */
	public record ConstellationTitle(String elementId, int worldX, int worldY, int radius) {}
}
