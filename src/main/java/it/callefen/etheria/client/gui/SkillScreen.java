/*
 * Shows a pannable, zoomable skill tree. m_7856_ turns every unblocked SkillInfo in lvlInfos into
 * a SkillWidget, placed around the screen centre using zoom and the current offX/offY, and joins
 * each skill to its parents with SkillConnection objects. m_88315_ draws, in order, the background
 * and comets, the connections, the widgets and their hover overlays, two particle layers, and then
 * an XP bar per branch. Dragging and scrolling only change targetOffX/targetOffY and zoom.
 * m_86600_ eases the offsets toward their targets, clamps them and calls m_232761_ each tick, so
 * widget positions follow the new view.
 */
package it.callefen.etheria.client.gui;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ICustomScaledGui;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.CometWidget;
import it.callefen.etheria.client.gui.widgets.SkillConnection;
import it.callefen.etheria.client.gui.widgets.SkillWidget;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.client.particles.utils.ParticleContainer;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.SoundsRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

@OnlyIn(Dist.CLIENT)
public class SkillScreen extends MiconScreen implements ICustomScaledGui {
	/**
	 * Each entry runs from a parent's widget to its child's widget. The list is rebuilt from
	 * skillWidgets whenever m_7856_ runs.
	 */
	public List<SkillConnection> connections = new ArrayList<SkillConnection>();
	/**
	 * Negative means idle. Any value from 0 upward is advanced by m_86600_ until it passes 1.
	 */
	public float animationProgress = -1f;
	public String animationId = "";
	/**
	 * Keyed by skill id and holds only unblocked skills, so it also acts as the lookup that
	 * connectSkills relies on.
	 */
	private Map<String, SkillWidget> skillWidgets = new HashMap<String, SkillWidget>();
	public Map<String, CategoryInfo> lvlInfos = new HashMap<String, CategoryInfo>();
	/**
	 * Summed frame ticks. renderConnection uses it as a texture offset, so the connection lines
	 * scroll.
	 */
	public float animation;
	/**
	 * Applied pan in whole pixels. It trails targetOffX/targetOffY and is clamped in m_86600_.
	 */
	private int offX = 0;
	private int offY = 0;
	public float zoom = 1;
	/**
	 * Side length of the square background texture. m_86600_ also uses it to bound panning.
	 */
	public final int BACKGROUND_SIZE = 1024;
	protected int maxScrollX, maxScrollY;
	public int starsAmount = 0;
	/**
	 * Per-skill scale values. Entries are only added, never reset, so they survive each rebuild of
	 * the widgets.
	 */
	public Map<String, Float> widgetSize = new HashMap<>();
	/**
	 * Particles drawn shifted by offX/offY. The second container is drawn in plain screen space.
	 */
	private ParticleContainer particleContainer = new ParticleContainer();
	private ParticleContainer screenParticleContainer = new ParticleContainer();
	private SoundInstance instance;
	private int lastOffX = 0;
	private int lastOffY = 0;
	private final List<CometWidget> comets = new ArrayList<>();
	/**
	 * Desired pan, changed by dragging. offX/offY move toward it a fraction at a time.
	 */
	private float targetOffX = 0;
	private float targetOffY = 0;

	/**
	 * Copies map, so later changes to the caller's map do not reach this screen. This constructor
	 * sets no sound, comets or starting view.
	 */
	public SkillScreen(Map<String, CategoryInfo> map, int modifier) {
		super(new HashMap(MageMiconStorage.DATA.getConstellations()));
		if (f_96541_ == null) {
			Minecraft.m_91087_().m_91152_(null);
		}
		this.lvlInfos = new HashMap<>(map);
	}

	/**
	 * Also sets up a sound, five comets and the starting pan and zoom.
	 */
	public SkillScreen(Map<String, CategoryInfo> lvlInfos) {
		super(new HashMap(MageMiconStorage.DATA.getConstellations()));
		if (f_96541_ == null) {
			Minecraft.m_91087_().m_91152_(null);
		}
		this.lvlInfos = new HashMap<>(lvlInfos);
		Minecraft.m_91087_().m_91106_().m_120391_();
		instance = SimpleSoundInstance.m_119752_(SoundsRegistry.PYRO_1.get(), 0.6f);

		Random random = new Random();
		for (int i = 0; i < 5; i++) {
			// x falls between -399 and just under the width, and y the same way with the height.
			// The third argument is 1.6 to 2.4. The fourth is the sum of two rolls, 0 to 598.
			comets.add(new CometWidget(random.nextFloat() * this.f_96543_ - random.nextInt(400),
					random.nextFloat() * this.f_96544_ - random.nextInt(400), 1.6f + random.nextFloat() * 0.8f,
					random.nextInt(300) + random.nextInt(300)));
		}

		// Starting target pan and the smallest allowed zoom. offX/offY begin at 0 and ease toward
		// this target over the first ticks.
		targetOffX = -19f;
		targetOffY = 89;
		zoom = 0.625f;
	}

	@Override
	public void m_7379_() {
		super.m_7379_();
		Minecraft.m_91087_().m_91106_().m_120399_(instance);
		Minecraft.m_91087_().m_91106_().m_120407_();
	}

	@Override
	public void m_7856_() {
		int centerX = this.f_96543_ / 2;
		int centerY = this.f_96544_ / 2;
		// These are cleared first so repeated passes don't stack duplicate connections or keep old
		// widgets.
		connections.clear();
		skillWidgets.clear();
		// Starts at 1 and counts every skill, blocked ones included. index below counts only
		// unblocked skills.
		starsAmount = 1;
		for (CategoryInfo info : lvlInfos.values()) {
			starsAmount += info.getSkills().values().size();
		}
		int index = 1;
		for (CategoryInfo info : lvlInfos.values()) {
			for (SkillInfo skillInfo : info.getSkills().values()) {
				if (skillInfo.isBlocked())
					continue;
				// Scales the skill's distance from the centre by zoom, then adds the pan. Example:
				// getX 300, centerX 200, zoom 0.625, offX -19 gives 100*0.625+200-19 = 243.
				int widgetX = (int) ((float) (skillInfo.getX() - centerX) * zoom + centerX + offX);
				int widgetY = (int) ((float) (skillInfo.getY() - centerY) * zoom + centerY + offY);
				// index gives each widget a running number, starting at 1, in the order the maps
				// are iterated.
				SkillWidget widget = new SkillWidget(widgetX, widgetY, 22, 22, skillInfo, this, index);
				m_142416_(widget);
				skillWidgets.put(skillInfo.getId(), widget);
				if (!widgetSize.containsKey(skillInfo.getId()))
					widgetSize.put(skillInfo.getId(), 1f);
				index++;
			}
		}
		// Connections are made only after every widget exists, because connectSkills looks both
		// ends up in skillWidgets.
		for (CategoryInfo info : lvlInfos.values()) {
			for (SkillInfo skillInfo : info.getSkills().values()) {
				addGatewayConnections(skillInfo);
			}
		}
		// Subtracts half the screen minus 80 from whatever maxScrollX holds already. Negative
		// results are then raised to 0.
		maxScrollX -= this.f_96543_ / 2 - 80;
		maxScrollY -= this.f_96544_ / 2 - 80;

		if (maxScrollX < 0) {
			maxScrollX = 0;
		}
		if (maxScrollY < 0) {
			maxScrollY = 0;
		}

	}

	/**
	 * Adds one connection per parent id of skill, as long as both widgets exist.
	 */
	private void addGatewayConnections(SkillInfo skill) {
		skill.getParents().forEach((connectedSkillId) -> {
			connectSkills(connections, skill.getId(), connectedSkillId);
		});
	}

	protected void connectSkills(List<SkillConnection> connections, String skillId1, String skillId2) {
		// A link is made only if both ids have an entry in skillWidgets. Blocked skills
		// never get one, so their links are dropped.
		SkillWidget button1 = skillWidgets.get(skillId1);
		SkillWidget button2 = skillWidgets.get(skillId2);

		if (button1 != null && button2 != null) {
			// The parent's widget (skillId2) is passed first, so renderConnection starts each line
			// at the parent.
			connections.add(new SkillConnection(button2, button1));
		}
	}

	@Override
	public void m_88315_(@NotNull GuiGraphics guiGraphics, int mX, int mY, float ticks) {
		// Nothing is drawn while f_96541_ is null, since the XP code below reads the player and
		// font from it.
		if (f_96541_ == null) {
			return;
		}
		int centerX = this.f_96543_ / 2;
		int centerY = this.f_96544_ / 2;
		// Top row of the branch bars. Example: height 240 gives centerY 120 and barY 240-30-10 =
		// 200.
		int barY = this.f_96544_ - centerY / 4 - 10;

		PoseStack poseStack = guiGraphics.m_280168_();
		animation += ticks;
		m_280273_(guiGraphics);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Render connections

		poseStack.m_85836_();
		connections.forEach(connection -> {
			renderConnection(guiGraphics, connection);
		});
		poseStack.m_85849_();
		// Render widgets
		poseStack.m_85836_();
		// Runs a first pass over every widget before any hover overlay is drawn, so hover content
		// is never covered by a widget drawn later.
		for (GuiEventListener widget : m_6702_()) {
			if (widget instanceof AbstractButton button) {
				if (button instanceof ICustomRenderWidget w) {
					w.render(guiGraphics, ticks, mX, mY);
				}
			}
		}
		poseStack.m_85849_();
		poseStack.m_85836_();
		for (GuiEventListener widget : m_6702_()) {
			if (widget instanceof AbstractButton button) {
				if (button instanceof ICustomRenderWidget w) {
					if (w.isHover()) {
						w.hovered(guiGraphics, mX, mY, ticks);
					}
				}
			}
		}
		poseStack.m_85849_();
		// Render particles
		poseStack.m_85836_();
		// Shifts world particles by the pan so they move with the tree. Screen particles below get
		// no shift.
		poseStack.m_252880_(offX, offY, 0.0F);
		for (AbstractParticle particle : particleContainer.getParticles()) {
			particle.render(this, guiGraphics, mX, mY, ticks);
		}
		poseStack.m_85849_();
		poseStack.m_85836_();
		for (AbstractParticle particle : screenParticleContainer.getParticles()) {
			particle.render(this, guiGraphics, mX, mY, ticks);
		}
		poseStack.m_85849_();
		// step is each bar's x offset from centre and grows by 110 per branch. After four branches
		// it returns to -162 and barY drops 18, which gives two rows at -162, -52, 58 and 168.
		int step = -162;
		int branchcount = 0;
		for (Branches branch : Branches.values()) {
			if (branch.equals(Branches.NONE))
				continue;
			if (branchcount == 4) {
				step = -162;
				barY += 18;
			}
			// Without the etheria_addition mod, EXPLORATION is not drawn but still uses up its
			// slot, leaving a gap in the row.
			if (branch.equals(Branches.EXPLORATION) && !ModList.get().isLoaded("etheria_addition")) {
				step += 110;
				branchcount++;
				continue;
			}
			float percentage = 0f;
			int skillXp = SkillsUtils.getXp(f_96541_.f_91074_, branch);
			int lvl = SkillsUtils.getLvl(f_96541_.f_91074_, branch);
			// XP needed grows by 100 per level. Example: lvl 2 needs 350, so 175 XP is 50%.
			int requiredXpForNextLevel = lvl * 100 + 150;
			if (skillXp != 0) {
				percentage = ((float) skillXp / requiredXpForNextLevel * 100f);
			}
			poseStack.m_85836_();
			poseStack.m_252880_(0, 0, 350);
			RenderSystem.setShaderColor(0.65f, 0.65f, 0.65f, 1.0F);
			guiGraphics.m_280163_(
					new ResourceLocation("etheria", "textures/gui/widget/small_xp_background.png"),
					centerX - 45 + step, barY, 0, 0, 91, 6, 91, 6);
			RenderSystem.setShaderColor(1f, 1f, 1f, 1.0F);
			// line
			guiGraphics.m_280163_(
					new ResourceLocation("etheria", "textures/gui/widget/small_xp_line.png"),
					centerX - 44 - 1 + step, barY + 1, 0, 0, (int) Math.ceil(percentage / 100f * 89),
					4, 89, 4);
			boolean xpHovered = isHovered(centerX - 44 + step, barY, 89, 4, mX, mY);
			// Adds one new glow particle per branch on every frame, at a random x within 43 pixels
			// either side of the bar's point and drifting upward.
			getScreenParticleContainer()
					.addParticle(new ScreenGlowingParticle(
							centerX - 6 + step + (new Random().nextInt(44)
									- new Random().nextInt(44)),
							barY - 4, 0, -0.2f, 0.25f,
							5 + new Random().nextInt(60), 3f,
							new Color(12040119)));
			// Pulse brightness. 0.85 plus 0.3 times a sine gives a range of 0.55 to 1.15, over a
			// period of about 2.1 seconds.
			float color = (float) (0.85f + Math.sin((System.currentTimeMillis() / 100.0)
					* Math.ceil(2) * 0.075f) * 0.3f);
			if (xpHovered) {
				RenderSystem.enableBlend();
				// Additive blending for the glow.
				RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				RenderSystem.setShaderColor(color, color, color, 1.0F);
				guiGraphics.m_280163_(
						new ResourceLocation("etheria", "textures/gui/widget/small_xp_highlight.png"),
						centerX - 45 + step, barY - 1, 0, 0, 91, 8, 91, 8);
				RenderSystem.defaultBlendFunc();
				RenderSystem.disableBlend();
				RenderSystem.setShaderColor(1f, 1f, 1f, 1.0F);
				List<MutableComponent> description = Lists.newArrayList();
				List<FormattedCharSequence> tooltip = Lists.newArrayList();

				// Widths are halved and wrapping uses maxWidth*2, because the text below is drawn
				// at half scale. A wrap width of 360 therefore shows as 180 pixels.
				int maxWidth = 180;
				int renderWidth = 0;
				int yOff = 0;

				description = Lists.newArrayList(Component.m_237115_("etheria.skillbar.title")
						.m_130948_(Style.f_131099_.m_131136_(true).m_131162_(true)));
				description.add(Component.m_237115_("etheria.skillbar.description"));
				description.add(
						Component.m_237110_("etheria.skillbar.points",
								CapabilityRegistry.getCap(f_96541_.f_91074_)
										.getSkillPoints()));

				for (MutableComponent entry : description) {
					int entryWidth = f_96541_.f_91062_.m_92852_(entry) / 2;
					if (entryWidth > renderWidth)
						renderWidth = Math.min(entryWidth, maxWidth);
					tooltip.addAll(f_96541_.f_91062_.m_92923_(entry, maxWidth * 2));
				}

				// Each half-scale line takes 4.5 screen pixels. For example, 3 lines gives 13.5,
				// which rounds to 14.
				int heightTip = Math.round(tooltip.size() * 4.5f);
				poseStack.m_85836_();
				TooltipRenderUtil.renderTooltipBackground(guiGraphics, mX - (renderWidth / 2),
						mY - heightTip - 3, renderWidth, heightTip, 1300, 0xF0100010,
						0xF0100010,
						0xFFF9F6FF, 0xFFDC96F7);
				poseStack.m_85849_();
				poseStack.m_85836_();
				poseStack.m_85841_(0.5f, 0.5f, 0.5f);
				// Positions are doubled to undo the 0.5 scale, and the high z keeps the text above
				// the tooltip background.
				poseStack.m_252880_(mX * 2, (mY - heightTip - 3) * 2, 3500f);
				for (FormattedCharSequence entry : tooltip) {
					guiGraphics.m_280649_(f_96541_.f_91062_, entry,
							(-(f_96541_.f_91062_.m_92724_(entry) / 2)),
							yOff * 2, 0xE3C9FA, false);
					// 5 units at half scale move each line down 2.5 screen pixels.
					yOff += 5;
				}
				poseStack.m_85849_();
			}
			guiGraphics.m_280163_(
					new ResourceLocation("etheria", "textures/gui/skill_point.png"),
					centerX - 22 + 16 + step, barY - 6, 0, 0, 16, 16, 16, 16);
			// Draws the branch item four times, shifted by one half-scale pixel each way in a
			// tint, then once untinted on top. This gives the icon an outline.
			RenderSystem.enableBlend();
			poseStack.m_85836_();
			poseStack.m_85841_(0.5f, 0.5f, 1f);
			RenderSystem.setShaderColor(227 / 255f, 201 / 255f, 250 / 255f, 1);
			// Coordinates are doubled because the pose is scaled to 0.5.
			guiGraphics.m_280480_(Branches.getItem(branch),
					(centerX - 22 + 20 + step) * 2 + 1,
					(barY - 6 + 4) * 2);
			guiGraphics.m_280480_(Branches.getItem(branch),
					(centerX - 22 + 20 + step) * 2 - 1,
					(barY - 6 + 4) * 2);
			guiGraphics.m_280480_(Branches.getItem(branch),
					(centerX - 22 + 20 + step) * 2,
					(barY - 6 + 4) * 2 + 1);
			guiGraphics.m_280480_(Branches.getItem(branch),
					(centerX - 22 + 20 + step) * 2,
					(barY - 6 + 4) * 2 - 1);
			poseStack.m_85849_();
			poseStack.m_85836_();
			poseStack.m_85841_(0.5f, 0.5f, 1f);
			RenderSystem.setShaderColor(1, 1, 1, 1);
			guiGraphics.m_280480_(Branches.getItem(branch),
					(centerX - 22 + 20 + step) * 2,
					(barY - 6 + 4) * 2);
			poseStack.m_85849_();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableBlend();
			RenderSystem.setShaderColor(1f, 1f, 1f, 1.0F);
			RenderSystem.enableBlend();
			// Both level numbers use additive blending. When the bar is hovered they pulse with
			// the same color as the highlight.
			RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			if (xpHovered) {
				RenderSystem.setShaderColor(color, color, color, 1.0F);
			}
			// Current level goes at the bar's left end and the next level at its right end.
			guiGraphics.m_280056_(f_96541_.f_91062_,
					"" + SkillsUtils.getLvl(f_96541_.f_91074_, branch),
					centerX - 45 - 2 + step, barY - 1,
					new Color(0xC189EE).getRGB(), true);
			guiGraphics.m_280056_(f_96541_.f_91062_,
					"" + (SkillsUtils.getLvl(f_96541_.f_91074_, branch) + 1),
					centerX + 45 - 2 + step, barY - 1,
					new Color(0xC189EE).getRGB(), true);
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableBlend();
			poseStack.m_85849_();
			RenderSystem.setShaderColor(1f, 1f, 1f, 1.0F);
			step += 110;
			branchcount++;

		}
	}

	/**
	 * Draws a nine-slice frame from a 19x19 texture. The 9x9 corners are copied as they are, and
	 * the 1-pixel middle strip is stretched to innerW and innerH for the edges and fill. Total
	 * size is innerW+18 by innerH+18.
	 */
	public static void renderTooltipBorder(GuiGraphics guiGraphics,
			ResourceLocation resourceLocation,
			int innerW, int innerH, int x, int y) {
		int size = 9;
		int texDim = 19;
		// 19 - 9 - 9 leaves a 1-pixel middle strip.
		int centerSrcSize = texDim - size - size;

		int rightX = x + size + innerW;
		int botY = y + size + innerH;

		// The right column and bottom row start at texel 10.
		int uRight = size + centerSrcSize;
		int vBot = size + centerSrcSize;

		drawSegment(guiGraphics, resourceLocation, x, y, size, size, 0, 0, size, size, texDim);
		drawSegment(guiGraphics, resourceLocation, rightX, y, size, size, uRight, 0, size, size,
				texDim);
		drawSegment(guiGraphics, resourceLocation, x, botY, size, size, 0, vBot, size, size,
				texDim);
		drawSegment(guiGraphics, resourceLocation, rightX, botY, size, size, uRight, vBot,
				size, size, texDim);

		drawSegment(guiGraphics, resourceLocation, x + size, y, innerW, size, size, 0,
				centerSrcSize,
				size, texDim);
		drawSegment(guiGraphics, resourceLocation, x + size, botY, innerW, size, size, vBot,
				centerSrcSize,
				size, texDim);

		drawSegment(guiGraphics, resourceLocation, x, y + size, size, innerH, 0, size, size,
				centerSrcSize,
				texDim);
		drawSegment(guiGraphics, resourceLocation, rightX, y + size, size, innerH, uRight, size,
				size,
				centerSrcSize, texDim);

		drawSegment(guiGraphics, resourceLocation, x + size, y + size, innerW, innerH, size,
				size,
				centerSrcSize, centerSrcSize, texDim);
	}

	/**
	 * Draws one part of the texture from the given rectangle into the given rectangle, treating
	 * the texture as texSize square.
	 */
	private static void drawSegment(GuiGraphics guiGraphics,
			ResourceLocation resourceLocation, int x,
			int y, int destW, int destH, int u, int v, int srcW, int srcH, int texSize) {
		guiGraphics.m_280411_(resourceLocation, x, y, destW, destH, u, v, srcW, srcH,
				texSize, texSize);
	}

	/**
	 * Draws a connection as a 6-pixel-tall textured strip. It starts one pixel past the centre of
	 * widget1, is turned toward widget2 and is scaled by zoom.
	 */
	private void renderConnection(GuiGraphics guiGraphics, SkillConnection connection) {
		PoseStack poseStack = guiGraphics.m_280168_();
		poseStack.m_85836_();

		double connectionX = connection.getWidget1().m_252754_() + connection.getWidget1().m_5711_() / 2f;
		double connectionY = connection.getWidget1().m_252907_() + connection.getWidget1().m_93694_() / 2f;
		float rotation = getAngleBetweenButtons(connection.getWidget1(), connection.getWidget2());
		poseStack.m_85837_(connectionX + 1, connectionY + 1, 0);
		poseStack.m_252781_(Axis.f_252403_.m_252961_(rotation));
		poseStack.m_85841_(zoom, zoom, 1f);

		// The distance is divided by zoom because the pose is scaled by zoom. The strip then ends
		// at widget2 on screen. Example: 100 pixels at zoom 2 gives length 50.
		int length = (int) (getDistanceBetweenButtons(connection.getWidget1(),
				connection.getWidget2()) / zoom);

		// Checks whether the first end's skill is unlocked, which with connectSkills means the
		// parent.
		boolean highlighted = SkillsUtils.isSkillUnlockd(Minecraft.m_91087_().f_91074_,
				connection.getWidget1().info.getId());

		// -animation shifts u each frame, so the pattern scrolls. v picks row 0 when unlocked and
		// row 6 when not, from a 30x12 texture.
		guiGraphics.m_280411_(new ResourceLocation("etheria",
				"textures/gui/widget/conection_line.png"),
				0, -3,
				length, 6, -animation, highlighted ? 0f : 6f, length, 6, 30, 12);
		guiGraphics.m_280168_().m_85849_();
	}

	/**
	 * Works from the centres of both widgets and passes dy and then dx to Mth.m_14136_.
	 * renderConnection uses the result as its rotation.
	 */
	public static float getAngleBetweenButtons(SkillWidget widget1, SkillWidget widget2) {
		float x1 = widget1.m_252754_() + widget1.m_5711_() / 2f;
		float y1 = widget1.m_252907_() + widget1.m_93694_() / 2f;

		float x2 = widget2.m_252754_() + widget2.m_5711_() / 2f;
		float y2 = widget2.m_252907_() + widget2.m_93694_() / 2f;

		return (float) Mth.m_14136_(y2 - y1, x2 - x1);
	}

	/**
	 * Takes the squared distance between the two widget centres and returns m_14116_ of it.
	 */
	public static float getDistanceBetweenButtons(SkillWidget widget1, SkillWidget widget2) {
		float x1 = widget1.m_252754_() + widget1.m_5711_() / 2f;
		float y1 = widget1.m_252907_() + widget1.m_93694_() / 2f;

		float x2 = widget2.m_252754_() + widget2.m_5711_() / 2f;
		float y2 = widget2.m_252907_() + widget2.m_93694_() / 2f;

		return Mth.m_14116_((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	@Override
	public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
		targetOffX += (float) (pDragX);
		targetOffY += (float) (pDragY);
		return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double amount) {
		// Each scroll unit changes zoom by 0.05, kept within 0.625 to 2. Example: 1.98 plus 1 unit
		// gives 2.03, which becomes 2.
		float newZoom = (float) (zoom + (amount * 0.05));
		newZoom = Math.min(Math.max(newZoom, 0.625f), 2f);
		this.zoom = newZoom;
		// Particles are dropped on zoom, then the widgets are rebuilt at the new scale.
		getParticleContainer().clear();
		this.m_232761_();
		return super.m_6050_(mouseX, mouseY, amount);
	}

	@Override
	public void m_86600_() {
		getParticleContainer().tickParticles(this);
		getScreenParticleContainer().tickParticles(this);

		// From 0, after 26 ticks it reaches 1.04 and goes back to -1.
		if (animationProgress >= 0)
			animationProgress += 0.04f;
		if (animationProgress > 1)
			animationProgress = -1f;
		for (GuiEventListener widget : m_6702_()) {
			if (widget instanceof AbstractButton button) {
				if (button instanceof ITickWidget w) {
					w.tick();
				}
			}
		}
		float smoothFactor = 0.2f;
		// Moves 20% of the remaining gap and truncates toward zero. Example: offX 0 and target -19
		// gives -3. Once the gap is under 5, the step is 0, so offX stops within 4 of the target.
		offX += (int) ((targetOffX - offX) * smoothFactor);
		offY += (int) ((targetOffY - offY) * smoothFactor);
		float result = 0;
		// Adds extra horizontal room once zoom is above the minimum, at 84 pixels per unit of
		// zoom. At about 0.675, the first scroll step up, 60 is taken away: 56.7 - 60 = -3.3.
		if (zoom > 0.625) {
			result = zoom * 1.4f * 60f;
		}
		if (zoom > 0.674 && zoom < 0.676) {
			result -= 60f;
		}
		// Half the background minus half the screen in zoomed units. Example: width 400, zoom
		// 0.625 gives 512 - 320 = 192.
		int maxOffX = (int) (BACKGROUND_SIZE / 2 - (double) this.f_96543_ / 2 / zoom + result);
		int maxOffY = (int) (BACKGROUND_SIZE / 2 - (double) this.f_96544_ / 2 / zoom);
		offX = Math.max(-maxOffX, Math.min(offX, maxOffX));
		offY = Math.max(-maxOffY, Math.min(offY, maxOffY));
		// Rebuilds the widgets every tick, so they follow the eased and clamped offsets.
		this.m_232761_();
		Minecraft.m_91087_().m_91106_().m_120389_(false);
		// When m_120403_ reports false for instance, one of three sounds is picked at random to
		// replace it. The pitch is 0.9 or 1.1, because nextInt(1, 3) only returns 1 or 2.
		if (!Minecraft.m_91087_().m_91106_().m_120403_(instance)) {
			int i = new Random().nextInt(1, 4);
			int ii = new Random().nextInt(1, 3);
			float randomPitch;
			switch (ii) {
				case 1 -> randomPitch = 0.9f;
				case 2 -> randomPitch = 1.1f;
				default -> randomPitch = 1f;
			}
			switch (i) {
				case 1 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_1.get(),
						randomPitch, 0.5f);
				case 2 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_2.get(),
						randomPitch, 0.5f);
				case 3 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_3.get(),
						randomPitch, 0.5f);
			}
			Minecraft.m_91087_().m_91106_().m_120367_(instance);
		}
	}

	@Override
	public void m_280273_(@NotNull GuiGraphics guiGraphics) {
		PoseStack poseStack = guiGraphics.m_280168_();
		ResourceLocation texture = new ResourceLocation("etheria",
				"textures/gui/background.png");
		int size = BACKGROUND_SIZE;
		poseStack.m_85836_();
		poseStack.m_85841_(zoom, zoom, 1f);
		poseStack.m_252880_((float) f_96543_ / 2 / zoom, (float) f_96544_ / 2 / zoom, 0);
		// Only half the pan is used, so the background moves at half the speed of the widgets.
		guiGraphics.m_280398_(texture, -(size / 2) + offX / 2, -(size / 2) + offY / 2, 0, size, size, size, size, size, size);
		poseStack.m_85849_();
		// Each comet is updated during drawing, so comets move once per frame rather than once per
		// tick.
		for (CometWidget comet : comets) {
			comet.update();
			poseStack.m_85836_();
			poseStack.m_252880_(comet.x, comet.y, 0f);
			poseStack.m_85841_(0.5f, 0.5f, 0.5f);
			RenderSystem.enableBlend();
			RenderSystem.setShaderColor(1f, 1f, 1f, 0.5f);
			guiGraphics.m_280398_(new ResourceLocation("etheria", "textures/gui/comet.png"),
					(int) (-19 + comet.offX + offX), (int) (-20 + comet.offY + offY), 0, 38, 40, 38, 40, 38, 40);
			RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
			poseStack.m_85849_();
		}
	}

	/**
	 * The bounds are inclusive on all sides. Example: x 10 with width 89 matches mouseX 10 through
	 * 99.
	 */
	public static boolean isHovered(int x, int y, int width, int height, int mouseX, int mouseY) {
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	@Override
	public int getScale() {
		return 0;
	}

	public List<SkillConnection> getConnections() {
		return connections;
	}

	@Override
	public float getAnimationProgress() {
		return animationProgress;
	}

	@Override
	public String getAnimationId() {
		return animationId;
	}

	@Override
	public Map<String, SkillWidget> getSkillWidgets() {
		return skillWidgets;
	}

	public Map<String, CategoryInfo> getLvlInfos() {
		return lvlInfos;
	}

	@Override
	public float getAnimation() {
		return animation;
	}

	@Override
	public float getOffX() {
		return offX;
	}

	@Override
	public float getOffY() {
		return offY;
	}

	@Override
	public float getZoom() {
		return zoom;
	}

	@Override
	public int getBACKGROUND_SIZE() {
		return BACKGROUND_SIZE;
	}

	@Override
	public int getMaxScrollX() {
		return maxScrollX;
	}

	@Override
	public int getMaxScrollY() {
		return maxScrollY;
	}

	@Override
	public int getStarsAmount() {
		return starsAmount;
	}

	@Override
	public Map<String, Float> getWidgetSize() {
		return widgetSize;
	}

	@Override
	public ParticleContainer getParticleContainer() {
		return particleContainer;
	}

	@Override
	public ParticleContainer getScreenParticleContainer() {
		return screenParticleContainer;
	}

	public SoundInstance getSoundInstance() {
		return instance;
	}

	public int getLastOffX() {
		return lastOffX;
	}

	public int getLastOffY() {
		return lastOffY;
	}

	@Override
	public List<CometWidget> getComets() {
		return comets;
	}

	@Override
	public float getTargetOffX() {
		return targetOffX;
	}

	@Override
	public float getTargetOffY() {
		return targetOffY;
	}

	/**
	 * Replaces the list. The next call to m_7856_ clears and refills whichever list is set.
	 */
	public void setConnections(List<SkillConnection> connections) {
		this.connections = connections;
	}

	@Override
	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
	}

	@Override
	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	@Override
	public void setSkillWidgets(Map<String, SkillWidget> skillWidgets) {
		this.skillWidgets = skillWidgets;
	}

	public void setLvlInfos(Map<String, CategoryInfo> lvlInfos) {
		this.lvlInfos = lvlInfos;
	}

	@Override
	public void setAnimation(float animation) {
		this.animation = animation;
	}

	/**
	 * Sets the applied offset directly. The next tick still eases it toward targetOffX and clamps
	 * it.
	 */
	public void setOffX(int offX) {
		this.offX = offX;
	}

	public void setOffY(int offY) {
		this.offY = offY;
	}

	/**
	 * No clamp is applied here, unlike m_6050_, so values outside 0.625 to 2 are kept.
	 */
	@Override
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	@Override
	public void setMaxScrollX(int maxScrollX) {
		this.maxScrollX = maxScrollX;
	}

	@Override
	public void setMaxScrollY(int maxScrollY) {
		this.maxScrollY = maxScrollY;
	}

	@Override
	public void setStarsAmount(int starsAmount) {
		this.starsAmount = starsAmount;
	}

	@Override
	public void setWidgetSize(Map<String, Float> widgetSize) {
		this.widgetSize = widgetSize;
	}

	@Override
	public void setParticleContainer(ParticleContainer particleContainer) {
		this.particleContainer = particleContainer;
	}

	@Override
	public void setScreenParticleContainer(ParticleContainer screenParticleContainer) {
		this.screenParticleContainer = screenParticleContainer;
	}

	public void setInstance(SoundInstance instance) {
		this.instance = instance;
	}

	public void setLastOffX(int lastOffX) {
		this.lastOffX = lastOffX;
	}

	public void setLastOffY(int lastOffY) {
		this.lastOffY = lastOffY;
	}

	/**
	 * Sets the point that m_86600_ eases offX toward. This is the same path that dragging uses.
	 */
	@Override
	public void setTargetOffX(float targetOffX) {
		this.targetOffX = targetOffX;
	}

	@Override
	public void setTargetOffY(float targetOffY) {
		this.targetOffY = targetOffY;
	}
}
