/*
 * Static helpers that MiconScreen calls for search, layout and drawing. Search tries star
 * constellations, then skills, then spells, then rituals, and moves the view to the first hit.
 * Drawing covers the cross-faded background, star fog, particle lines, XP bars, spell-star layout,
 * progress rings, the minimap and the bookmark column. Most methods read or write the MiconScreen
 * passed in (zoom, pan offsets, widget maps, minimap point list) and its static type and
 * constellation fields. minimapClick reuses the points built by the last renderMinimap call.
 * getBookmarkAt repeats the slot layout that renderBookmarks draws.
 */
package it.callefen.etheria.client.gui;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.data.MiconMemory;
import it.callefen.etheria.client.gui.magemicon.widgets.CometWidget;
import it.callefen.etheria.client.gui.widgets.SkillWidget;
import it.callefen.etheria.client.gui.widgets.StarType;
import it.callefen.etheria.client.gui.widgets.StarWidget;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.opengl.GL11;

/**
 * Holds no instance state: every member is static. State lives in the MiconScreen argument,
 * MiconScreen's static fields, MiconMemory and the player's data.
 */
public class MiconScreenUtils {
	/**
	 * SMOKE_TEX is drawn by renderStarFog and GLOW_TEX by renderParticleLine.
	 */
	public static final ResourceLocation SMOKE_TEX = new ResourceLocation("etheria","textures/gui/smoke.png");
	public static final ResourceLocation GLOW_TEX = new ResourceLocation("etheria","textures/particle/glow.png");

	/**
	 * renderBackgroundLayers cross-fades these two textures according to backgroundProgress.
	 */
	public static final ResourceLocation BG_TEX = new ResourceLocation("etheria", "textures/gui/background.png");
	public static final ResourceLocation BG_ENIGMA_TEX = new ResourceLocation("etheria", "textures/gui/background_enigma.png");

	/**
	 * These hold the same values as MM_W and MM_H, which are what the minimap code in this class
	 * reads.
	 */
	public static final int MAP_WIDTH = 92;
	public static final int MAP_HEIGHT = 60;

	/**
	 * The query is lowercased and trimmed, and an empty query returns without moving the view.
	 * Only the first match is opened, so source order decides the winner: constellation stars,
	 * then skills, then spells, then rituals. With no match, nothing changes.
	 */
	public static void performSearch(MiconScreen screen, String query) {
		query = query.toLowerCase().trim();
		if (query.isEmpty()) return;

		for (ConstellationInfo cInfo : screen.constellations.values()) {
			for (StarInfo sInfo : cInfo.getStars().values()) {
				if (checkMatch(sInfo, query)) {
					teleportToWidget(screen, "magemicon", cInfo.getId(), sInfo.getId());
					return;
				}
			}
		}

		for (CategoryInfo cat : SkillStorage.CATEGORYS.values()) {
			for (SkillInfo skill : cat.getSkills().values()) {
				if (checkMatch(skill, query)) {
					// Skills open under view type "player" and constellation "skills". Every other
					// kind opens under "magemicon".
					teleportToWidget(screen, "player", "skills", skill.getId());
					return;
				}
			}
		}

		for (SpellData spell : SpellsUtils.getDataSpellsMap().values()) {
			if (checkMatch(spell, query)) {
				teleportToWidget(screen, "magemicon", "spells", spell.getId());
				return;
			}
		}

		for (RitualData ritual : RitualRegistry.getAllRituals().values()) {
			if (checkMatch(ritual, query)) {
				teleportToWidget(screen, "magemicon", "rituals", ritual.getId());
				return;
			}
		}
	}

	/**
	 * Same sources, order and test as performSearch, but it only reports. An empty query counts as
	 * a match here (true), while performSearch does nothing for it.
	 */
	public static boolean hasAnyMatch(MiconScreen screen, String query) {
		query = query.toLowerCase().trim();
		if (query.isEmpty()) return true;

		for (ConstellationInfo cInfo : screen.constellations.values()) {
			for (StarInfo sInfo : cInfo.getStars().values()) {
				if (checkMatch(sInfo, query)) return true;
			}
		}
		for (CategoryInfo cat : SkillStorage.CATEGORYS.values()) {
			for (SkillInfo skill : cat.getSkills().values()) {
				if (checkMatch(skill, query)) return true;
			}
		}
		for (SpellData spell : SpellsUtils.getDataSpellsMap().values()) {
			if (checkMatch(spell, query)) return true;
		}
		for (RitualData ritual : RitualRegistry.getAllRituals().values()) {
			if (checkMatch(ritual, query)) return true;
		}
		return false;
	}

	/**
	 * Callers pass a query that is already lowercased; only the id and title are lowercased here.
	 * Skills match on their translated id alone. Stars, spells and rituals match if either the
	 * lowercased id or the lowercased resolved title contains the query. Any other object yields
	 * false.
	 */
	public static boolean checkMatch(Object data, String query) {
		String id;
		StarType type;
		String itemResId = "";

		if (data instanceof StarInfo info) {
			id = info.getId();
			type = info.getType();
			// For a star whose type is RITUAL, this item id later supplies the display-name title,
			// just as it does for real rituals.
			if (info.getInfo() != null) itemResId = info.getInfo().getId();
		} else if (data instanceof SkillInfo skill) {
			return Component.m_237115_(skill.getId()).getString().toLowerCase().contains(query);
		} else if (data instanceof SpellData spell) {
			id = spell.getId();
			type = StarType.SPELL;
		} else if (data instanceof RitualData ritual) {
			id = ritual.getId();
			type = StarType.RITUAL;

			// A ritual's item id comes from its result item's registry key. Without a result, the
			// altar block's item key is used.
			if (ritual.getResult() != null && ritual.getResult().getResultItem() != null) {
				itemResId = ForgeRegistries.ITEMS.getKey(ritual.getResult().getResultItem().m_41720_()).toString();
			} else {
				itemResId = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_5524_();
				if (itemResId.startsWith("item.")) itemResId = itemResId.substring(5);
				else if (itemResId.startsWith("block.")) itemResId = itemResId.substring(6);
				itemResId = ForgeRegistries.ITEMS.getKey(BlockRegistry.ETHER_ALTAR.get().m_5456_()).toString();
			}
		} else {
			return false;
		}

		// For stars, spells and rituals there is no match while no client player exists, even if
		// the id itself would match.
		Player player = Minecraft.m_91087_().f_91074_;
		if (player == null) return false;

		// True only when the id's namespace is "etheria". For example, "etheria:fire" gives true,
		// while an id without a namespace parses under the default namespace and gives false.
		boolean isCustomName = new ResourceLocation(id).m_135827_().equals("etheria");
		MutableComponent titleComponent;

		// Title choice: an etheria-namespaced ritual with an item id uses that item's display
		// name. Other rituals use the "mage_micon.rituals." key, spells use "mage_micon.spell.",
		// and everything else uses "mage_micon.chapter.".
		if (type.equals(StarType.RITUAL)) {
			if (isCustomName && !itemResId.isEmpty()) {
				// A malformed item id makes the ResourceLocation constructor throw. That case, and
				// an unregistered item, both fall back to the ritual key.
				try {
					Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemResId));
					if (item != null) {
						ItemStack stack = new ItemStack(item);
						// Square brackets are removed from the name, so they never take part in
						// the match.
						String displayName = stack.m_41611_().getString().replace("[", "").replace("]", "");
						titleComponent = Component.m_237113_(displayName);
					} else {
						titleComponent = Component.m_237115_("mage_micon.rituals." + id);
					}
				} catch (Exception e) {
					titleComponent = Component.m_237115_("mage_micon.rituals." + id);
				}
			} else {
				titleComponent = Component.m_237115_("mage_micon.rituals." + id);
			}
		} else if (type.equals(StarType.SPELL)) {
			titleComponent = Component.m_237115_("mage_micon.spell." + id);
		} else {
			titleComponent = Component.m_237115_("mage_micon.chapter." + id);
		}

		String lowerId = id.toLowerCase();
		String lowerName = titleComponent.getString().toLowerCase();

		return lowerId.contains(query) || lowerName.contains(query);
	}

	/**
	 * Sets the static view type and constellation, resets zoom to 1.1 and both pan offsets to 0,
	 * then makes the screen call with the current width and height. That order matters: the widget
	 * lookup afterwards reads whatever getStars and getSkillWidgets hold once the new view is set.
	 */
	public static void teleportToWidget(MiconScreen screen, String type, String constellation, String targetId) {
		MiconScreen.type = type;
		MiconScreen.constellation = constellation;

		screen.zoom = 1.1f;
		screen.setTargetZoom(1.1f);

		screen.targetOffX = 0; screen.targetOffY = 0; screen.setOffX(0); screen.setOffY(0);

		screen.m_6575_(Minecraft.m_91087_(), screen.f_96543_, screen.f_96544_);

		final int centerX = screen.f_96543_ / 2;
		final int centerY = screen.f_96544_ / 2;

		AbstractButton targetWidget = null;
		// A star widget wins over a skill widget with the same id. If neither map has the id, the
		// view stays at zero offset.
		if (screen.getStars().containsKey(targetId)) targetWidget = screen.getStars().get(targetId);
		else if (screen.getSkillWidgets().containsKey(targetId)) targetWidget = screen.getSkillWidgets().get(targetId);

		// The pan puts the widget centre on the screen centre. Example: a 400x300 screen has
		// centre (200,150), and a 22x22 widget at (260,90) has centre (271,101). That gives
		// targetOff (-71, 49).
		if (targetWidget != null) {
			int widgetW = targetWidget.m_5711_();
			int widgetH = targetWidget.m_93694_();
			double currentCenterX = targetWidget.m_252754_() + (widgetW / 2.0);
			double currentCenterY = targetWidget.m_252907_() + (widgetH / 2.0);
			screen.targetOffX = (float) (centerX - currentCenterX);
			screen.targetOffY = (float) (centerY - currentCenterY);
			// The int casts truncate toward zero, so fractional centres lose up to one pixel.
			screen.setOffX((int)screen.targetOffX);
			screen.setOffY((int)screen.targetOffY);
			screen.m_232761_();
		}
		screen.m_232761_();
	}

	/**
	 * Draws up to three rotated smoke quads centred on the current pose origin, so the caller must
	 * translate to the star first. Blend (SRC_ALPHA, ONE) is additive, so layers brighten each
	 * other. Low-effects mode draws only the first layer. Shader colour and blend function are
	 * reset at the end; the bound texture is not.
	 */
	public static void renderStarFog(GuiGraphics graphics, float time, float radius, float r, float g, float b, float alphaMul) {
		PoseStack pose = graphics.m_280168_();

		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		RenderSystem.setShaderTexture(0, SMOKE_TEX);

		float[] scales = {1.3f, 1.9f, 2.6f};
		float[] speeds = {0.005f, -0.007f, 0.003f};
		// Per-layer alpha is 0.20, 0.16 and 0.10 times alphaMul. The tint falls to 70% and then
		// 40% of r, g and b for the outer layers.
		float[] alphas = {0.20f * alphaMul, 0.16f * alphaMul, 0.10f * alphaMul};

		float[] rTint = {r, r * 0.7f, r * 0.4f};
		float[] gTint = {g, g * 0.7f, g * 0.4f};
		float[] bTint = {b, b * 0.7f, b * 0.4f};

		int layers = MiconMemory.isLowEffects() ? 1 : 3;

		for (int i = 0; i < layers; i++) {
			pose.m_85836_();

			// Layers turn at different speeds (one in reverse). The i*1.57 phase means they start
			// out of step at time 0.
			float rot = time * speeds[i] + (i * 1.57f);
			pose.m_252781_(Axis.f_252403_.m_252961_(rot));

			// pulse swings the size by ±5%. Example: radius 10 on layer 1 at full pulse gives
			// cloudR 10*1.9*1.05 = 19.95, so the quad is drawn from -19 with size 39 after the int
			// casts.
			float pulse = 1.0f + (float)Math.sin(time * 0.015f + i * 1.5f) * 0.05f;
			float cloudR = radius * scales[i] * pulse;

			RenderSystem.setShaderColor(rTint[i], gTint[i], bTint[i], alphas[i]);

			graphics.m_280411_(SMOKE_TEX, (int)-cloudR, (int)-cloudR, (int)(cloudR * 2), (int)(cloudR * 2),
					0, 0, 16, 16, 16, 16);

			pose.m_85849_();
		}

		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		RenderSystem.defaultBlendFunc();
	}

	/**
	 * Stamps a 3x-scaled glow texel along the segment, about every 8 pixels, including both ends.
	 * steps is at least 1, so even a zero-length line draws two stamps. Example: dist 40 gives
	 * steps 5 and 6 stamps at t = 0, 0.2, ... 1. Blend state is left as the caller set it; only
	 * the shader colour is reset.
	 */
	public static void renderLineGlow(GuiGraphics g, float x1, float y1, float x2, float y2,
	                                  float red, float green, float blue, float alpha) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		int steps = Math.max(1, (int) (dist / 8));
		PoseStack pose = g.m_280168_();
		ResourceLocation glowTexture = new ResourceLocation("etheria", "textures/particle/glow.png");

		RenderSystem.setShaderColor(red, green, blue, alpha);

		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			float px = x1 + dx * t;
			float py = y1 + dy * t;

			pose.m_85836_();
			pose.m_252880_(px, py, 0);
			pose.m_85841_(3.0f, 3.0f, 1.0f);

			// The -0.5 shift happens after scaling, so each 1x1 texel is centred on (px, py)
			// instead of hanging from its corner.
			pose.m_252880_(-0.5f, -0.5f, 0);

			g.m_280398_(glowTexture, 0, 0, 0, 0, 0, 1, 1, 1, 1);

			pose.m_85849_();
		}

		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Backgrounds are drawn under a pose that is scaled by zoom and then moved to half the screen
	 * size divided by zoom, so the origin lands on the screen centre whatever the zoom. Comets are
	 * drawn afterwards, outside that pose.
	 */
	public static void renderBackgroundLayers(MiconScreen screen, GuiGraphics guiGraphics, float backgroundProgress,
	                                          float zoom, float offX, float offY, List<CometWidget> comets) {
		PoseStack poseStack = guiGraphics.m_280168_();
		int size = screen.getBACKGROUND_SIZE();

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		poseStack.m_85836_();
		poseStack.m_85841_(zoom, zoom, 1.0f);
		poseStack.m_252880_(screen.f_96543_ / 2f / zoom, screen.f_96544_ / 2f / zoom, 0);

		// Cross-fade: at progress 0 only BG_TEX is drawn, at full alpha. At 1 only the enigma
		// texture is drawn. At 0.25 BG_TEX gets alpha 0.75 and the enigma texture 0.25. Both are
		// tinted to 0.8 grey.
		if (backgroundProgress < 1.0f) {
			RenderSystem.setShaderColor(0.8f, 0.8f, 0.8f, 1.0f - backgroundProgress);
			drawTiledBg(guiGraphics, BG_TEX, size, offX, offY);
		}

		if (backgroundProgress > 0.0f) {
			RenderSystem.setShaderColor(0.8f, 0.8f, 0.8f, backgroundProgress);
			drawTiledBg(guiGraphics, BG_ENIGMA_TEX, size, offX, offY);
		}

		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
		poseStack.m_85849_();

		// Each comet is advanced once per call, so comet motion follows the render rate.
		for (CometWidget comet : comets) {
			comet.update();
			poseStack.m_85836_();
			poseStack.m_252880_(comet.x, comet.y, 0);
			poseStack.m_85841_(0.5f, 0.5f, 0.5f);
			RenderSystem.enableBlend();
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.5f);
			// The pan offset is added inside the half-scale pose, so comets shift by half of offX
			// on screen. That matches the half-rate shift drawTiledBg gives the background.
			guiGraphics.m_280398_(
					new ResourceLocation("etheria", "textures/gui/comet.png"),
					(int) (-19 + comet.offX + offX), (int) (-20 + comet.offY + offY),
					0, 38, 40, 38, 40, 38, 40
			);
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
			poseStack.m_85849_();
		}
	}

	/**
	 * Draws a 3x3 grid of size-square tiles centred on the origin, covering 3*size on each axis.
	 * The grid moves by half the pan offset for a parallax effect. Example: a pan of 2*size moves
	 * the grid by one tile.
	 */
	private static void drawTiledBg(GuiGraphics guiGraphics, ResourceLocation texture, int size, float offX, float offY) {
		PoseStack pose = guiGraphics.m_280168_();
		pose.m_85836_();
		pose.m_252880_(offX / 2f, offY / 2f, 0);

		int[] offsets = {-size, 0, size};
		for (int dx : offsets) {
			for (int dy : offsets) {
				guiGraphics.m_280398_(texture, -(size / 2) + dx, -(size / 2) + dy, 0, 0, 0, size, size, size, size);
			}
		}
		pose.m_85849_();
	}

	/**
	 * Works out both end points in screen space, then draws a wavy line of glow particles between
	 * them. The mx/my values nudge each end independently.
	 */
	public static void renderParticleLine(MiconScreen screen, GuiGraphics guiGraphics,
	                                      AbstractButton w1, AbstractButton w2, boolean unlocked,
	                                      float mx1, float my1, float mx2, float my2) {
		float x1, y1, x2, y2;
		PoseStack poseStack = guiGraphics.m_280168_();

		float centerX = screen.f_96543_ / 2f;
		float centerY = screen.f_96544_ / 2f;
		float zoom = screen.zoom;
		float offX = screen.getOffX();
		float offY = screen.getOffY();

		// Star ends map layout coordinates by zooming about the screen centre, adding the pan and
		// adding 11, half of the 22-pixel star widget. Example: x 300, centre 200, zoom 1.5, offX
		// -20 gives (100)*1.5+200-20+11 = 341.
		if (w1 instanceof StarWidget sw1 && w2 instanceof StarWidget sw2) {
			x1 = (sw1.getInfo().getX() - centerX) * zoom + centerX + offX + 11 + mx1;
			y1 = (sw1.getInfo().getY() - centerY) * zoom + centerY + offY + 11 + my1;
			x2 = (sw2.getInfo().getX() - centerX) * zoom + centerX + offX + 11 + mx2;
			y2 = (sw2.getInfo().getY() - centerY) * zoom + centerY + offY + 11 + my2;

		} else if (w1 instanceof SkillWidget sk1 && w2 instanceof SkillWidget sk2) {
			// Skill ends use the same mapping but add 71 vertically instead of 11.
			x1 = (sk1.getInfo().getX() - centerX) * zoom + centerX + offX + 11 + mx1;
			y1 = (sk1.getInfo().getY() - centerY) * zoom + centerY + offY + 71 + my1;
			x2 = (sk2.getInfo().getX() - centerX) * zoom + centerX + offX + 11 + mx2;
			y2 = (sk2.getInfo().getY() - centerY) * zoom + centerY + offY + 71 + my2;

		} else {
			// For mixed or other widget types, the widgets' current centres are used as they
			// stand.
			x1 = w1.m_252754_() + w1.m_5711_() / 2f + mx1;
			y1 = w1.m_252907_() + w1.m_93694_() / 2f + my1;
			x2 = w2.m_252754_() + w2.m_5711_() / 2f + mx2;
			y2 = w2.m_252907_() + w2.m_93694_() / 2f + my2;
		}

		float dx = x2 - x1;
		float dy = y2 - y1;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);

		// Ends under one pixel apart draw nothing. This also keeps dist away from zero before the
		// divisions below.
		if (dist < 1.0f) return;

		// (normX, normY) is the unit perpendicular (-dy, dx)/dist. Particles are pushed along it
		// to make the wave.
		float normX = -dy / dist;
		float normY = dx / dist;

		// Adding the partial tick to the animation counter gives motion that changes between
		// ticks.
		float time = screen.animation + Minecraft.m_91087_().getPartialTick();

		// Unlocked lines get alpha 0.85 and particles 5*zoom in size. Locked lines get alpha 0.25
		// and 3*zoom.
		float r = unlocked ? 0.95f : 0.25f;
		float g = unlocked ? 0.75f : 0.20f;
		float b = unlocked ? 0.45f : 0.35f;
		float a = unlocked ? 0.85f : 0.25f;

		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		RenderSystem.setShaderTexture(0, GLOW_TEX);

		// Particles sit about 4*zoom apart. Example: dist 80 at zoom 1 gives 20 segments, which is
		// 21 particles.
		int segments = Math.max(1, (int) (dist / (4.0f * zoom)));

		for (int i = 0; i <= segments; i++) {
			float t = (float) i / segments;
			float px = x1 + dx * t;
			float py = y1 + dy * t;

			// factor = sin(pi*t) is 0 at both ends and 1 at t = 0.5. So the ends stay on the line
			// and are fully transparent, while the middle swings the full 1.8*zoom and is
			// brightest.
			float wave = (float) Math.sin((time * 0.15f) + (t * 9.0f)) * (1.8f * zoom);
			float factor = (float) Math.sin(t * Math.PI);

			RenderSystem.setShaderColor(r, g, b, a * factor);

			poseStack.m_85836_();
			poseStack.m_252880_(px + normX * wave * factor, py + normY * wave * factor, 0);

			float pSize = (unlocked ? 5.0f : 3.0f) * zoom;
			poseStack.m_85841_(pSize, pSize, 1.0f);

			poseStack.m_252880_(-0.5f, -0.5f, 0);

			guiGraphics.m_280398_(GLOW_TEX, 0, 0, 0, 0, 0, 1, 1, 1, 1);

			poseStack.m_85849_();
		}

		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Convenience overload with no end offsets.
	 */
	public static void renderParticleLine(MiconScreen screen, GuiGraphics guiGraphics, AbstractButton w1, AbstractButton w2, boolean unlocked) {
		renderParticleLine(screen, guiGraphics, w1, w2, unlocked, 0f, 0f, 0f, 0f);
	}

	/**
	 * Draws one XP bar per Branches value except NONE, in two rows. branchcount counts non-NONE
	 * branches in enum order. step starts at -190 and grows by 102 per branch, plus 73 before the
	 * 3rd and 7th bars. The 5th bar resets step to -190 and moves 18 px down. Trace: row one at
	 * -190, -88, 87, 189; row two the same.
	 */
	public static void renderLevelBars(MiconScreen screen, GuiGraphics guiGraphics, int mX, int mY) {
		Minecraft minecraft = Minecraft.m_91087_();

		PoseStack poseStack = guiGraphics.m_280168_();
		int centerX = screen.f_96543_ / 2;
		int centerY = screen.f_96544_ / 2;

		// Example: a 240-high screen has centreY 120, so barY = 240 - 30 - 4 = 206.
		int barY = (int) (screen.f_96544_ - (centerY / 4f)) - 4;
		int step = -190;
		int branchcount = 0;
		loop:
		for (Branches branch : Branches.values()) {
			if (branch.equals(Branches.NONE)) continue loop;

			if (branchcount == 2 || branchcount == 6) step += 73;
			if (branchcount == 4) {
				step = -190;
				barY += 18;
			}
			// Without the addon mod, the EXPLORATION slot is left empty but still uses up its step
			// and count. The other bars keep their places.
			if (branch.equals(Branches.EXPLORATION) && !ModList.get().isLoaded("etheria_addition")) {
				step = step + 102;
				branchcount++;
				continue loop;
			}
			final int skillXp = SkillsUtils.getXp(minecraft.f_91074_, branch);
			int lvl = SkillsUtils.getLvl(minecraft.f_91074_, branch);
			// XP needed grows by 100 per level. Example: lvl 2 needs 350, so 175 xp is 50% and the
			// fill width is ceil(0.5*89) = 45.
			int requiredXp = (lvl * 100) + 150;
			float percentage = (skillXp == 0 ? 0 : ((float) skillXp / requiredXp) * 100);

			// This push stays open for the whole branch and is popped after the level numbers. The
			// tooltip pushes below nest inside it.
			poseStack.m_85836_();
			poseStack.m_252880_(0, 0, 350);
			RenderSystem.setShaderColor(0.65F, 0.65F, 0.65F, 1);
			guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/small_xp_background.png"), centerX - 45 + step, barY, 0, 0, 91, 6, 91, 6);

			RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
			guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/small_xp_line.png"), (centerX - 45) + 1 - 1 + step, barY + 1, 0, 0, (int) Math.ceil((percentage / 100F) * 89F), 4, 89, 4);

			// The hover area is the 89x4 fill area, one pixel in from the bar's left edge.
			final boolean xpHovered = MiconScreen.isHovered(centerX - 45 + 1 + step, barY, 89, 4, mX, mY);

			// Particles rising above the level bar
			if (!MiconMemory.isLowEffects()) screen.getScreenParticleContainer().addParticle(new ScreenGlowingParticle((centerX - 5 - 1 + step + (new Random().nextInt(44) - new Random().nextInt(44))), barY - 5 + 1, 0, -0.2f, 0.25f, 5 + new Random().nextInt(60), 3f, new Color(0xB7B7B7)));

			// Highlight brightness is 0.85 ± 0.3, cycling about every 4.2 seconds (2*pi/0.15
			// periods of 100 ms).
			final float color = (float) (0.85f + (Math.sin((System.currentTimeMillis() / 100.0) * 2.0 * 0.075D) * 0.3D));
			if (xpHovered) {
				RenderSystem.enableBlend();
				RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				RenderSystem.setShaderColor(color, color, color, 1f);

				guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/small_xp_highlight.png"), centerX - 45 + step, barY - 1, 0, 0, 91, 8, 91, 8);

				RenderSystem.defaultBlendFunc();
				RenderSystem.disableBlend();
				RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

				// Tooltip lines: styled title, this branch's XP text, a description, then the
				// player's skill points.
				final List<MutableComponent> description = Lists.newArrayList(Component.m_237115_("etheria.skillbar.title")
						.m_130948_(Style.f_131099_.m_131136_(true).m_131162_(true))
				);
				description.add(Component.m_237115_("etheria.xp." + branch.name().toLowerCase()));
				description.add(Component.m_237115_("etheria.skillbar.description"));
				description.add(Component.m_237110_("etheria.skillbar.points", CapabilityRegistry.getCap(minecraft.f_91074_).getSkillPoints()));

				final List<FormattedCharSequence> tooltip = Lists.newArrayList();

				final int maxWidth = 180;
				int renderWidth = 0;
				int yOff = 0;

				for (MutableComponent entry : description) {
					// Text is drawn at half scale. So widths are halved for the frame, and the
					// wrap width of 360 full-scale units equals 180 on screen.
					int entryWidth = minecraft.f_91062_.m_92852_(entry) / 2;
					if (entryWidth > renderWidth) {
						renderWidth = Math.min(entryWidth, maxWidth);
					}
					tooltip.addAll(minecraft.f_91062_.m_92923_(entry, maxWidth * 2));
				}

				// Each wrapped line takes 4.5 screen pixels of frame height. Example: 6 lines
				// gives 27.
				final int heightTip = Math.round(tooltip.size() * 4.5F);

				poseStack.m_85836_();
				// The frame is centred on the cursor horizontally and sits above it.
				MiconScreen.drawOverlayFrame(guiGraphics,mX - renderWidth / 2 - 4,mY - heightTip - 7,renderWidth + 8,heightTip + 8,220,-1848838,1719289272);
				poseStack.m_85849_();
				poseStack.m_85836_();
				poseStack.m_85841_(0.5F, 0.5F, 0.5F);
				// The translation comes after the 0.5 scale, so the screen coordinates are
				// doubled. z 3500 keeps the text in front of the bars.
				poseStack.m_252880_(mX * 2, (mY - heightTip - 3) * 2F, 3500);
				for (FormattedCharSequence entry : tooltip) {
					// Each line is centred on the cursor by starting at minus half its width.
					guiGraphics.m_280649_(minecraft.f_91062_, entry, -(minecraft.f_91062_.m_92724_(entry) / 2), yOff * 2, 0xE3C9FA, false);
					yOff += 5;
				}
				poseStack.m_85849_();
			}

			// The branch item is drawn under a 0.5 scale, so its coordinates are doubled to land
			// beside the skill point icon.
			guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/skill_point.png"), centerX - 22 + 16 + step, barY - 6, 0, 0, 16, 16, 16, 16);
			poseStack.m_85836_();
			poseStack.m_85841_(0.5F, 0.5F, 1F);
			guiGraphics.m_280480_(Branches.getItem(branch), (centerX - 22 + 20 + step) * 2, (barY - 5 + 3) * 2);
			poseStack.m_85849_();

			final String levelCurrent = String.valueOf(lvl);
			final String levelNext = String.valueOf(lvl + 1);
			// The current level is centred on the bar's left end and the next level on its right
			// end (±45 from the bar centre).
			guiGraphics.m_280056_(minecraft.f_91062_, levelCurrent, centerX - 45 - (minecraft.f_91062_.m_92895_(levelCurrent) / 2) + step, barY - 1, 0xDCB8F9, true);
			guiGraphics.m_280056_(minecraft.f_91062_, levelNext, centerX + 45 - (minecraft.f_91062_.m_92895_(levelNext) / 2) + step, barY - 1, 0xDCB8F9, true);
			poseStack.m_85849_();

			step = step + (102);
			branchcount++;
		}
	}

	/**
	 * Groups spells by element and then by lowercased rarity, sorts each rarity list by id, and
	 * lays out elements as alphabetical columns. Each column has a common row, an epic row 60
	 * below and a legendary row 40 below that. Rows are centred on the widest one with 40 px
	 * spacing, and columns are maxGroupWidth + 60 apart. Rarities other than these three get no
	 * widget.
	 */
	public static void buildSpellConstellations(MiconScreen screen, int centerX, int centerY, int startLayoutX, int layoutY, Map<String, StarWidget> stars, List<Vec2> allStars, List<Vec2> activeStars, List<Vec2> unlockedStars) {
		Map<String, SpellData> allSpellsInfo = SpellsUtils.getDataSpellsMap();

		Map<String, Map<String, List<SpellData>>> spellsByElement = new LinkedHashMap<>();

		for (SpellData spellData : allSpellsInfo.values()) {
			String elementId = spellData.getElement();
			String rare = spellData.getRare().toLowerCase();
			spellsByElement.computeIfAbsent(elementId, k -> new LinkedHashMap<>())
					.computeIfAbsent(rare, k -> new ArrayList<>())
					.add(spellData);
		}

		// Sorting by id makes each row's order independent of the spell map's order.
		spellsByElement.values().forEach(rarityMap ->
				rarityMap.values().forEach(spellList ->
						spellList.sort(Comparator.comparing(SpellData::getId))
				)
		);

		int currentLayoutX = startLayoutX;

		List<String> sortedElementIds = new ArrayList<>(spellsByElement.keySet());
		sortedElementIds.sort(String::compareTo);

		int index = 1;
		for (String elementId : sortedElementIds) {
			Map<String, List<SpellData>> spellsInElement = spellsByElement.get(elementId);

			List<SpellData> commonSpells = spellsInElement.getOrDefault("common", Collections.emptyList());
			List<SpellData> epicSpells = spellsInElement.getOrDefault("epic", Collections.emptyList());
			List<SpellData> legendarySpells = spellsInElement.getOrDefault("legendary", Collections.emptyList());

			String[] commonIdsInElement = commonSpells.stream().map(SpellData::getId).toArray(String[]::new);

			// Row width is (count - 1) * 40. Example: 3 common spells and 1 epic spell give widths
			// 80 and 0. Common sits at L-88, L-48, L-8 with y 140, and epic at L-48 with y 200.
			// The legendary row would be at y 240, and the next column starts at L+140.
			int commonWidth = Math.max(0, commonSpells.size() - 1) * 40;
			int epicWidth = Math.max(0, epicSpells.size() - 1) * 40;
			int legendaryWidth = Math.max(0, legendarySpells.size() - 1) * 40;
			int maxGroupWidth = Math.max(commonWidth, Math.max(epicWidth, legendaryWidth));

			int currentY = -80;

			if (!commonSpells.isEmpty()) {
				int startX = currentLayoutX + (maxGroupWidth - commonWidth) / 2;
				for (int i = 0; i < commonSpells.size(); i++) {
					int widgetX = startX + (i * 40) - 88;
					int widgetY = currentY + 220;
					StarInfo starInfo = StarInfo.builder().id(commonSpells.get(i).getId()).x(widgetX).y(widgetY).type(StarType.SPELL).image(ImageType.ITEM, "etheria:spell_scroll").parents().build();
					createSpellWidget(screen, starInfo, widgetX, widgetY, index++, stars);
				}
			}
			currentY += 60;

			if (!epicSpells.isEmpty()) {
				int startX = currentLayoutX + (maxGroupWidth - epicWidth) / 2;
				for (int i = 0; i < epicSpells.size(); i++) {
					int widgetX = startX + (i * 40) - 88;
					int widgetY = currentY + 220;
					// Epic stars list every common spell of the same element as a parent and carry
					// an ETHER_SETTING condition. Common stars have no parents.
					StarInfo starInfo = StarInfo.builder().id(epicSpells.get(i).getId()).x(widgetX).y(widgetY)
							.type(StarType.SPELL).image(ImageType.ITEM, "etheria:spell_scroll")
							.condition(ConditionType.ETHER_SETTING, epicSpells.get(i).getId())
							.parents(commonIdsInElement).build();
					createSpellWidget(screen, starInfo, widgetX, widgetY, index++, stars);
				}
			}
			currentY += 40;

			if (!legendarySpells.isEmpty()) {
				int startX = currentLayoutX + (maxGroupWidth - legendaryWidth) / 2;
				for (int i = 0; i < legendarySpells.size(); i++) {
					int widgetX = startX + (i * 40) - 88;
					int widgetY = currentY + 220;
					// Legendary stars are hints with a TRIGGER condition and no parents.
					StarInfo starInfo = StarInfo.builder()
							.id(legendarySpells.get(i).getId()).x(widgetX).y(widgetY).type(StarType.SPELL)
							.image(ImageType.ITEM, "etheria:spell_scroll").hint(true)
							.condition(ConditionType.TRIGGER, legendarySpells.get(i).getId())
							.parents().build();
					createSpellWidget(screen, starInfo, widgetX, widgetY, index++, stars);
				}
			}

			currentLayoutX += maxGroupWidth + 60;
		}

		// Only SPELL widgets in the map are collected. allStars gets top-left corners, while
		// active and unlocked stars get centres. All of them have the pan offset removed, so they
		// are in unpanned coordinates. A star counts as active when its parent is unlocked, and
		// unlocked stars are only looked for among active ones.
		for (StarWidget widget : stars.values()) {
			if (widget.getType() == StarType.SPELL) {
				StarInfo starInfo = widget.getInfo();
				allStars.add(new Vec2(widget.m_252754_() - screen.getOffX(), widget.m_252907_() - screen.getOffY()));

				if (StarUtils.isParentStarUnlocked(Minecraft.m_91087_().f_91074_, starInfo.getId())) {
					float centerXX = widget.m_252754_() + (widget.m_5711_() / 2f);
					float centerYY = widget.m_252907_() + (widget.m_93694_() / 2f);
					activeStars.add(new Vec2(centerXX - screen.getOffX(), centerYY - screen.getOffY()));
					if (StarUtils.isStarUnlocked(Minecraft.m_91087_().f_91074_, starInfo.getId())) {
						unlockedStars.add(new Vec2(centerXX - screen.getOffX(), centerYY - screen.getOffY()));
					}
				}
				screen.addGatewayConnections(starInfo);
			}
		}
	}

	/**
	 * Maps layout coordinates to the screen with the same zoom-about-centre and pan as
	 * renderParticleLine. The 22x22 size matches the +11 centring used there. A duplicate id
	 * replaces the map entry, but the earlier widget has already been handed to the screen.
	 */
	private static void createSpellWidget(MiconScreen screen, StarInfo starInfo, int x, int y, int index, Map<String, StarWidget> stars) {
		final int centerX = screen.f_96543_ / 2;
		final int centerY = screen.f_96544_ / 2;
		int finalWidgetX = (int) ((x - centerX) * screen.zoom + centerX + screen.getOffX());
		int finalWidgetY = (int) ((y - centerY) * screen.zoom + centerY + screen.getOffY());

		StarWidget widget = new StarWidget(finalWidgetX, finalWidgetY, 22, 22, starInfo, screen, index, StarType.SPELL);
		screen.m_142416_(widget);
		stars.put(starInfo.getId(), widget);
	}

	/**
	 * Minimap frame size and the inset used to clip its dots.
	 */
	private static final int MM_W = 92;
	private static final int MM_H = 60;
	private static final int MM_PAD = 2;

	/**
	 * pinned is true for bookmarks and false for recent entries.
	 */
	public record BookmarkEntry(String id, boolean pinned) {}

	/**
	 * The "spells" and "rituals" constellations take every registry id. Other constellations skip
	 * stars whose image id is the spell scroll, so those stars don't count toward progress.
	 */
	public static List<String> getStarIds(ConstellationInfo info) {
		List<String> ids = new ArrayList<>();
		String constId = info.getId();

		if (constId.equals("spells")) {
			ids.addAll(SpellsUtils.getDataSpellsMap().keySet());
		} else if (constId.equals("rituals")) {
			ids.addAll(RitualRegistry.getAllRituals().keySet());
		} else {
			for (StarInfo star : info.getStars().values()) {
				if (!star.getInfo().getId().equals("etheria:spell_scroll")) {
					ids.add(star.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * Returns {unlocked, total} over getStarIds.
	 */
	public static int[] getProgress(ConstellationInfo info) {
		Player player = Minecraft.m_91087_().f_91074_;
		int done = 0;
		int total = 0;

		for (String id : getStarIds(info)) {
			total++;
			if (StarUtils.isStarUnlocked(player, id)) {
				done++;
			}
		}
		return new int[]{done, total};
	}

	/**
	 * Only unlocked stars not yet marked read count as new. With no player, nothing is new.
	 */
	public static boolean isStarNew(String id) {
		Player player = Minecraft.m_91087_().f_91074_;
		return player != null && StarUtils.isStarUnlocked(player, id) && !MiconMemory.isRead(id);
	}

	/**
	 * Unlike isStarNew, a locked star also counts when its parent is unlocked and its conditions
	 * are complete, meaning it is ready to unlock.
	 */
	public static boolean isStarUnread(String id) {
		Player player = Minecraft.m_91087_().f_91074_;
		if (player == null) return false;

		if (StarUtils.isStarUnlocked(player, id)) {
			return !MiconMemory.isRead(id);
		} else {
			return StarUtils.isParentStarUnlocked(player, id)
					&& StarUtils.isConditionsCompleted(player, id);
		}
	}

	/**
	 * Returns false whenever highlighting is off in the client config. Only isStarNew is checked,
	 * not isStarUnread.
	 */
	public static boolean hasNewStars(ConstellationInfo info) {
		if (!EtheriaConfig.CLIENT.highlightNewEntries.get()) return false;

		for (String id : getStarIds(info)) {
			if (isStarNew(id)) return true;
		}
		return false;
	}

	/**
	 * Draws a ring of 40 one-pixel dots around (cx, cy), a count badge below it and a sparkle when
	 * there are new stars. A constellation with no ids draws nothing, which also avoids dividing
	 * by zero.
	 */
	public static void renderCategoryInfo(GuiGraphics g, MiconScreen screen, ConstellationInfo info, float cx, float cy) {
		int[] progress = getProgress(info);
		if (progress[1] == 0) return;

		Font font = Minecraft.m_91087_().f_91062_;
		PoseStack pose = g.m_280168_();

		pose.m_85836_();
		pose.m_252880_(0, 0, 600);

		float pct = Math.min(1.0F, Math.max(0.0F, (float) progress[0] / progress[1]));
		boolean completed = progress[0] == progress[1];

		final int ringSegments = 40;
		final float radius = 13.5F;
		// Example: 7 of 20 gives pct 0.35, so 14 dots are filled.
		final int filledSegments = (int) (pct * ringSegments);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		for (int i = 0; i < ringSegments; i++) {
			// Dots start at the top (-pi/2) and step 9 degrees. Screen y points down, so filling
			// runs clockwise.
			float angle = (float) (-Math.PI / 2 + (i * 2 * Math.PI / ringSegments));
			float px = cx + (float) Math.cos(angle) * radius;
			float py = cy + (float) Math.sin(angle) * radius;

			boolean isFilled = i < filledSegments;

			int col = isFilled
					? (completed ? -208816 : -2060809)
					: 712656312;

			g.m_280509_((int) px, (int) py, (int) px + 1, (int) py + 1, col);
		}

		// The text is drawn at half scale, so the badge is half the text width plus 6.
		final String text = progress[0] + "/" + progress[1];
		final int textW = font.m_92895_(text);
		final int badgeW = textW / 2 + 6;
		final int badgeH = 7;
		final int badgeX = (int) cx - badgeW / 2;
		final int badgeY = (int) cy + 13;

		MiconScreen.drawOverlayFrame(g, badgeX, badgeY, badgeW, badgeH, 190,
				completed ? -208816 : -8763976,
				1142951989);

		pose.m_85836_();
		pose.m_252880_(cx, badgeY + 1.5F, 0);
		pose.m_85841_(0.5F, 0.5F, 1.0F);

		g.m_280056_(font, text, -textW / 2, 0,
				completed ? -208816 : -1848838,
				false);
		pose.m_85849_();

		if (hasNewStars(info)) {
			renderSparkle(g, cx + 10.5F, cy - 10.5F, 1.0F);
		}

		pose.m_85849_();
	}

	/**
	 * pulse runs 0 to 1 about every 1.57 seconds. That gives halo alpha 50 to 110 and core alpha
	 * 180 to 255, each placed in the top byte of the ARGB colour. The result is a 5x5 halo, a
	 * cross and a white centre pixel.
	 */
	public static void renderSparkle(GuiGraphics g, float x, float y, float scaleMultiplier) {
		float timeSec = System.currentTimeMillis() / 1000f;
		float pulse = 0.5f + 0.5f * (float) Math.sin(timeSec * 4f);

		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(x, y, 200);

		pose.m_85841_(scaleMultiplier, scaleMultiplier, 1.0f);

		int haloAlpha = (int) (50 + pulse * 60);
		int coreAlpha = (int) (180 + pulse * 75);

		g.m_280509_(-2, -2, 3, 3, (haloAlpha << 24) | 0x9950D0);
		g.m_280509_(0, -2, 1, 3, (coreAlpha << 24) | 0xFCD050);
		g.m_280509_(-2, 0, 3, 1, (coreAlpha << 24) | 0xFCD050);
		g.m_280509_(0, 0, 1, 1, 0xFFFFFFFF);

		pose.m_85849_();
	}

	/**
	 * Refills the screen's shared point list as [x, y, lit] in layout coordinates. Stars are lit
	 * when unlocked and skills when not blocked.
	 */
	public static void buildMinimapPoints(MiconScreen screen) {
		List<float[]> points = screen.getMinimapPoints();
		points.clear();
		Player player = Minecraft.m_91087_().f_91074_;

		for (StarWidget widget : screen.getStars().values()) {
			StarInfo info = widget.getInfo();
			points.add(new float[]{info.getX(), info.getY(), StarUtils.isStarUnlocked(player, info.getId()) ? 1F : 0F});
		}
		for (SkillWidget widget : screen.getSkillWidgets().values()) {
			SkillInfo info = widget.getInfo();
			points.add(new float[]{info.getX(), info.getY(), info.isBlocked() ? 0F : 1F});
		}
	}

	/**
	 * Returns {bounding-box centre x, centre y, scale}, fitting the points into 80x48. Spans under
	 * 100 count as 100. Example: spans 400x150 give scale min(0.2, 0.32) = 0.2, while a tiny
	 * layout caps at min(0.8, 0.48) = 0.48. Callers need at least two points.
	 */
	private static float[] minimapTransform(MiconScreen screen) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

		for (float[] p : screen.getMinimapPoints()) {
			minX = Math.min(minX, p[0]);
			minY = Math.min(minY, p[1]);
			maxX = Math.max(maxX, p[0]);
			maxY = Math.max(maxY, p[1]);
		}

		float spanX = Math.max(maxX - minX, 100f);
		float spanY = Math.max(maxY - minY, 100f);
		float padW = 80f;
		float padH = 48f;
		float scale = Math.min(padW / spanX, padH / spanY);

		return new float[]{(minX + maxX) / 2f, (minY + maxY) / 2f, scale};
	}

	/**
	 * Right-aligned, with an 8 px margin.
	 */
	public static int getMinimapLeft(MiconScreen screen) {
		return screen.f_96543_ - MM_W - 8;
	}

	public static int getMinimapTop() {
		return 48;
	}

	/**
	 * Rebuilds the points every frame and draws nothing for fewer than two. Dots and the camera
	 * box are drawn between the call taking the frame rectangle inset by MM_PAD and the closing
	 * call after the box.
	 */
	public static void renderMinimap(MiconScreen screen, GuiGraphics g, int mX, int mY) {
		buildMinimapPoints(screen);
		List<float[]> points = screen.getMinimapPoints();
		if (points.size() < 2) return;

		float[] t = minimapTransform(screen);
		int mapX = getMinimapLeft(screen);
		int mapY = getMinimapTop();
		int cx = mapX + MM_W / 2;
		int cy = mapY + MM_H / 2;

		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(0, 0, 700);

		boolean hovered = MiconScreen.isHovered(mapX, mapY, MM_W, MM_H, mX, mY);
		int outerColor = hovered ? -2057224 : -8763976;
		int innerColor = hovered ? -1998809353 : 863651256;

		MiconScreen.drawOverlayFrame(g, mapX, mapY, MM_W, MM_H, 190, outerColor, innerColor);

		int gridAlpha = 318767103;
		g.m_280509_(mapX + 4, cy, mapX + MM_W - 4, cy + 1, gridAlpha);
		g.m_280509_(cx, mapY + 4, cx + 1, mapY + MM_H - 4, gridAlpha);

		g.m_280588_(mapX + MM_PAD, mapY + MM_PAD, mapX + MM_W - MM_PAD, mapY + MM_H - MM_PAD);

		for (float[] p : points) {
			// Layout to map: cx + round((x - box centre) * scale).
			int px = cx + Math.round((p[0] - t[0]) * t[2]);
			int py = cy + Math.round((p[1] - t[1]) * t[2]);

			boolean isUnlocked = p[2] > 0;

			if (isUnlocked) {
				g.m_280509_(px - 1, py - 1, px + 2, py + 2, 1442631760);
				g.m_280509_(px, py, px + 1, py + 1, -3682);
			} else {
				g.m_280509_(px, py, px + 1, py + 1, -1717597512);
			}
		}

		// The camera box inverts the layout-to-screen mapping at the screen edges: x = (screenX -
		// centre - off)/zoom + centre. Example: width 400, offX -100, zoom 2 gives left 150 and
		// right 350. The skills view subtracts a further 60 vertically.
		float centerX = screen.f_96543_ / 2f;
		float centerY = screen.f_96544_ / 2f;
		float shiftY = "skills".equals(MiconScreen.constellation) ? 60f : 0f;

		float left = ((0 - centerX - screen.getOffX()) / screen.zoom) + centerX;
		float right = ((screen.f_96543_ - centerX - screen.getOffX()) / screen.zoom) + centerX;
		float top = ((0 - centerY - screen.getOffY() - shiftY) / screen.zoom) + centerY;
		float bottom = ((screen.f_96544_ - centerY - screen.getOffY() - shiftY) / screen.zoom) + centerY;

		int x1 = cx + Math.round((left - t[0]) * t[2]);
		int x2 = cx + Math.round((right - t[0]) * t[2]);
		int y1 = cy + Math.round((top - t[1]) * t[2]);
		int y2 = cy + Math.round((bottom - t[1]) * t[2]);

		int camBorder = hovered ? -3682 : -857486854;

		g.m_280509_(x1, y1, x2, y1 + 1, camBorder);
		g.m_280509_(x1, y2 - 1, x2, y2, camBorder);
		g.m_280509_(x1, y1, x1 + 1, y2, camBorder);
		g.m_280509_(x2 - 1, y1, x2, y2, camBorder);

		g.m_280618_();

		pose.m_85836_();
		pose.m_252880_(mapX + 5, mapY + 4, 0);
		pose.m_85841_(0.5f, 0.5f, 1f);
		// The label is drawn at half scale through the current pose matrix.
		Minecraft.m_91087_().f_91062_.m_271703_(
				"Minimap", 0, 0, 2011417082, false,
				pose.m_85850_().m_252922_(), g.m_280091_(),
				Font.DisplayMode.NORMAL, 0, 15728880
		);
		pose.m_85849_();

		pose.m_85849_();
	}

	/**
	 * Uses the points left by the last renderMinimap rather than rebuilding them. A click is
	 * turned back into layout coordinates with the inverse mapping. Example: at scale 0.2, a click
	 * 10 px right of centre flies to 50 units right of the box centre.
	 */
	public static boolean minimapClick(MiconScreen screen, double mouseX, double mouseY) {
		if (screen.getMinimapPoints().size() < 2) return false;
		int mapX = getMinimapLeft(screen), mapY = getMinimapTop();
		if (!MiconScreen.isHovered(mapX, mapY, MM_W, MM_H, (int) mouseX, (int) mouseY)) return false;

		float[] t = minimapTransform(screen);
		int cx = mapX + MM_W / 2, cy = mapY + MM_H / 2;
		double dx = mouseX - cx, dy = mouseY - cy;
		screen.flyTo(t[0] + (float) (dx / t[2]), t[1] + (float) (dy / t[2]));
		return true;
	}

	/**
	 * Up to 6 bookmarks, then up to 3 recent ids that are not bookmarked, so at most 9 entries.
	 * Each list keeps the order MiconMemory returns.
	 */
	public static List<BookmarkEntry> getBookmarkEntries() {
		List<BookmarkEntry> list = new ArrayList<>();

		for (String id : MiconMemory.getBookmarks()) {
			if (list.size() >= 6) break;
			list.add(new BookmarkEntry(id, true));
		}

		int recent = 0;
		for (String id : MiconMemory.getRecent()) {
			if (recent >= 3) break;
			if (MiconMemory.isBookmarked(id)) continue;
			list.add(new BookmarkEntry(id, false));
			recent++;
		}

		return list;
	}

	/**
	 * Stars are searched first, then the spell and ritual registries. Returns null when nothing
	 * matches, in which case openBookmark does nothing.
	 */
	public static String findConstellation(MiconScreen screen, String id) {
		for (ConstellationInfo info : screen.constellations.values()) {
			for (StarInfo star : info.getStars().values()) {
				if (star.getId().equals(id)) return info.getId();
			}
		}
		if (SpellsUtils.getDataSpellsMap().containsKey(id)) return "spells";
		if (RitualRegistry.getAllRituals().containsKey(id)) return "rituals";
		return null;
	}

	/**
	 * The altar item is the fallback for every miss. A star's item image is used only when its id
	 * has no '#'.
	 */
	public static ItemStack getBookmarkStack(MiconScreen screen, String id) {
		ItemStack fallback = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();

		if (SpellsUtils.getDataSpellsMap().containsKey(id)) {
			Item scroll = ForgeRegistries.ITEMS.getValue(new ResourceLocation("etheria", "spell_scroll"));
			return scroll != null ? scroll.m_7968_() : fallback;
		}

		RitualData ritual = RitualRegistry.getRitual(id);
		if (ritual != null) {
			return ritual.getResult() != null && ritual.getResult().getResultItem() != null
					? ritual.getResult().getResultItem() : fallback;
		}

		for (ConstellationInfo info : screen.constellations.values()) {
			for (StarInfo star : info.getStars().values()) {
				if (!star.getId().equals(id)) continue;
				if (star.getInfo().getType().equals(ImageType.ITEM) && !star.getInfo().getId().contains("#")) {
					Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(star.getInfo().getId()));
					if (item != null) return item.m_7968_();
				}
				return fallback;
			}
		}
		return fallback;
	}

	/**
	 * Picks the key prefix by registry. An id found in no source gets the chapter key as well.
	 */
	public static Component getBookmarkTitle(MiconScreen screen, String id) {
		if (SpellsUtils.getDataSpellsMap().containsKey(id)) {
			return Component.m_237115_("mage_micon.spell." + id);
		}
		if (RitualRegistry.getAllRituals().containsKey(id)) {
			return Component.m_237115_("mage_micon.rituals." + id);
		}
		for (ConstellationInfo info : screen.constellations.values()) {
			for (StarInfo star : info.getStars().values()) {
				if (star.getId().equals(id)) return Component.m_237115_("mage_micon.chapter." + id);
			}
		}
		return Component.m_237115_("mage_micon.chapter." + id);
	}

	/**
	 * Drawn only in the "magemicon" view. Slots form a column at x 38 from y 24, with a 24-pixel
	 * pitch (20 + 4). The plate is n*24 + 4 high, so 9 entries make 220.
	 */
	public static void renderBookmarks(MiconScreen screen, GuiGraphics g, int mX, int mY) {
		if (!MiconScreen.type.equals("magemicon")) return;
		List<BookmarkEntry> entries = getBookmarkEntries();
		if (entries.isEmpty()) return;

		PoseStack pose = g.m_280168_();
		BookmarkEntry hoveredEntry = null;
		int hoveredX = 0, hoveredY = 0;

		pose.m_85836_();
		pose.m_252880_(0, 0, 700);

		final int baseX = 38;
		final int baseY = 24;
		final int slotSize = 20;
		final int gap = 4;

		int plateH = entries.size() * (slotSize + gap) + 4;
		MiconScreen.drawOverlayFrame(g, baseX - 3, baseY - 3, slotSize + 6, plateH, 160, 1434076600, 571476000);

		for (int i = 0; i < entries.size(); i++) {
			BookmarkEntry entry = entries.get(i);
			int y = baseY + i * (slotSize + gap);
			boolean hover = MiconScreen.isHovered(baseX, y, slotSize, slotSize, mX, mY);

			int outer = entry.pinned()
					? (hover ? -8054 : -208816)
					: (hover ? -20744 : -8763976);

			// Keeps the outline's RGB but replaces its alpha with 0x44 for the fill.
			int inner = (outer & 0x00FFFFFF) | 0x44000000;
			MiconScreen.drawOverlayFrame(g, baseX, y, slotSize, slotSize, 210, outer, inner);
			renderBookmarkIcon(screen, g, entry.id(), baseX + 2, y + 2);

			// Pinned slots also get a 2x2 corner marker.
			if (entry.pinned()) {
				g.m_280509_(baseX + slotSize - 4, y + 2, baseX + slotSize - 2, y + 4, -208816);
			}

			if (hover) {
				hoveredEntry = entry;
				hoveredX = baseX;
				hoveredY = y;
			}
		}
		pose.m_85849_();

		// Slots don't overlap, so at most one is hovered. Its tooltip is drawn after the pose pop
		// and supplies its own z.
		if (hoveredEntry != null) {
			renderBookmarkTooltip(screen, g, hoveredEntry, hoveredX + slotSize + 6, hoveredY);
		}
	}

	/**
	 * For an etheria-namespaced ritual, the title is the display name of its result item (or the
	 * altar item), with brackets removed. A lore star with a SEERS_NOTES condition shows a generic
	 * title while it is locked and the player has no notes for it. With no player, that hiding is
	 * skipped.
	 */
	public static Component getStarTitle(MiconScreen screen, String id) {
		Player player = Minecraft.m_91087_().f_91074_;

		if (SpellsUtils.getDataSpellsMap().containsKey(id)) {
			return Component.m_237115_("mage_micon.spell." + id);
		}

		RitualData ritual = RitualRegistry.getRitual(id);
		if (ritual != null) {
			boolean isCustomName = new ResourceLocation(id).m_135827_().equals("etheria");
			ItemStack stack = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();

			if (ritual.getResult() != null && ritual.getResult().getResultItem() != null) {
				stack = ritual.getResult().getResultItem();
			}
			if (isCustomName && stack != null && !stack.m_41619_()) {
				String displayName = stack.m_41611_().getString().replace("[", "").replace("]", "");
				return Component.m_237113_(displayName);
			}
			return Component.m_237115_("mage_micon.rituals." + id);
		}

		for (ConstellationInfo cInfo : screen.constellations.values()) {
			StarInfo sInfo = cInfo.getStars().get(id);
			if (sInfo != null) {
				boolean isLoreStar = sInfo.getConditions() != null && sInfo.getConditions().stream().anyMatch(c -> c.getType().equals(ConditionType.SEERS_NOTES));
				if (isLoreStar && player != null) {
					int currentNotes = CapabilityRegistry.getCap(player).getSeersNote().getOrDefault(id, 0);
					boolean isUnlocked = StarUtils.isStarUnlocked(player, id);
					if (!isUnlocked && currentNotes <= 0) {
						return Component.m_237115_("mage_micon.tooltip.ancient_notes_title");
					}
				}
				return Component.m_237115_("mage_micon.chapter." + id);
			}
		}
		return Component.m_237115_("mage_micon.chapter." + id);
	}

	/**
	 * Inner padding of the bookmark tooltip.
	 */
	private static final int TT_PAD_X = 8;
	private static final int TT_PAD_Y = 6;

	/**
	 * The width fits the wider of the two lines. The height is two lines of font.f_92710_ plus
	 * padding and a 3 px gap; with 9 that is 33. The tooltip is centred on the 20-pixel slot and
	 * clamped 6 px inside the screen's top and bottom.
	 */
	private static void renderBookmarkTooltip(MiconScreen screen, GuiGraphics g, BookmarkEntry entry, int x, int y) {
		Font font = Minecraft.m_91087_().f_91062_;

		Component titleComp = getStarTitle(screen, entry.id());
		MutableComponent typeTag = entry.pinned()
				? Component.m_237115_("mage_micon.tooltip.bookmark")
				: Component.m_237115_("mage_micon.tooltip.recent");

		// Fallback labels when the translation key is missing
		if (typeTag.getString().startsWith("mage_micon.")) {
			// The check relies on an untranslated key coming back as its own text. In that case
			// fixed literal labels are used instead.
			typeTag = Component.m_237113_(entry.pinned() ? "\u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0430" : "\u041d\u0435\u0434\u0430\u0432\u043d\u0435\u0435");
		}
		// The tag is copied and then coloured according to its pinned state.
		typeTag = typeTag.m_6881_().m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(entry.pinned() ? -208816 : -3230488)).m_131155_(true));

		FormattedCharSequence titleSeq = titleComp.m_7532_();
		FormattedCharSequence tagSeq = typeTag.m_7532_();

		int titleW = font.m_92724_(titleSeq);
		int tagW = font.m_92724_(tagSeq);
		int contentW = Math.max(titleW, tagW);

		int tooltipW = contentW + TT_PAD_X * 2;
		int tooltipH = font.f_92710_ * 2 + TT_PAD_Y * 2 + 3;

		int drawX = x;
		int drawY = y - tooltipH / 2 + 10;
		if (drawY < 6) drawY = 6;
		if (drawY + tooltipH > screen.f_96544_ - 6) drawY = screen.f_96544_ - tooltipH - 6;

		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(drawX, drawY, 4000);

		int outer = entry.pinned() ? -208816 : -1848838;
		MiconScreen.drawOverlayFrame(g, 0, 0, tooltipW, tooltipH, 230, outer, 1434076600);

		g.m_280649_(font, titleSeq, TT_PAD_X, TT_PAD_Y, -992259, false);
		g.m_280649_(font, tagSeq, TT_PAD_X, TT_PAD_Y + font.f_92710_ + 3, -3230488, false);

		pose.m_85849_();
	}

	/**
	 * Uses the same layout constants as renderBookmarks and rebuilds the entries on each call, so
	 * hits line up with what was drawn. Returns null outside the "magemicon" view or when no slot
	 * is hit.
	 */
	public static String getBookmarkAt(MiconScreen screen, double mouseX, double mouseY) {
		if (!MiconScreen.type.equals("magemicon")) return null;
		List<BookmarkEntry> entries = getBookmarkEntries();
		final int baseX = 38;
		final int baseY = 24;
		final int slotSize = 20;
		final int gap = 4;

		for (int i = 0; i < entries.size(); i++) {
			int y = baseY + i * (slotSize + gap);
			if (MiconScreen.isHovered(baseX, y, slotSize, slotSize, (int) mouseX, (int) mouseY)) return entries.get(i).id();
		}
		return null;
	}

	public static void openBookmark(MiconScreen screen, String id) {
		String constellationId = findConstellation(screen, id);
		if (constellationId == null) return;
		teleportToWidget(screen, "magemicon", constellationId, id);
	}

	/**
	 * Live star widgets are checked first, then the constellation data.
	 */
	public static StarInfo findStarInfo(MiconScreen screen, String id) {
		if (screen.getStars() != null && screen.getStars().containsKey(id)) {
			return screen.getStars().get(id).getInfo();
		}
		for (ConstellationInfo info : screen.constellations.values()) {
			if (info.getStars().containsKey(id)) return info.getStars().get(id);
		}
		return null;
	}

	/**
	 * Icon precedence: spell texture by id, then the star icon's texture, then the star icon's
	 * stack, then the star image texture, then the star image item, then the ritual result, and
	 * finally the altar item.
	 */
	public static void renderBookmarkIcon(MiconScreen screen, GuiGraphics g, String id, int x, int y) {
		StarInfo starInfo = findStarInfo(screen, id);
		boolean isSpell = SpellsUtils.getDataSpellsMap().containsKey(id)
				|| (starInfo != null && starInfo.getInfo() != null && "etheria:spell_scroll".equals(starInfo.getInfo().getId()));

		if (isSpell) {
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
			g.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + id + ".png"), x, y, 0, 0, 16, 16, 16, 16);
			RenderSystem.disableBlend();
			return;
		}

		if (starInfo != null) {
			if (starInfo.getStarIcon() != null) {
				if (starInfo.getStarIcon().isTexture()) {
					RenderSystem.enableBlend();
					RenderSystem.defaultBlendFunc();
					RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
					g.m_280163_(starInfo.getStarIcon().getTexture(), x, y, 0, 0, 16, 16, 16, 16);
					RenderSystem.disableBlend();
					return;
				} else {
					ItemStack stack = starInfo.getStarIcon().getCurrentStack();
					if (stack != null && !stack.m_41619_()) {
						g.m_280480_(stack, x, y);
						return;
					}
				}
			}

			if (starInfo.getInfo() != null) {
				if (starInfo.getInfo().getType().equals(ImageType.TEXTURE)) {
					RenderSystem.enableBlend();
					RenderSystem.defaultBlendFunc();
					RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
					g.m_280163_(new ResourceLocation(starInfo.getInfo().getId()), x, y, 0, 0, 16, 16, 16, 16);
					RenderSystem.disableBlend();
					return;
				} else if (starInfo.getInfo().getType().equals(ImageType.ITEM)) {
					Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(starInfo.getInfo().getId()));
					if (item != null) {
						g.m_280480_(new ItemStack(item), x, y);
						return;
					}
				}
			}
		}

		RitualData ritual = RitualRegistry.getRitual(id);
		if (ritual != null && ritual.getResult() != null && ritual.getResult().getResultItem() != null && !ritual.getResult().getResultItem().m_41619_()) {
			g.m_280480_(ritual.getResult().getResultItem(), x, y);
			return;
		}

		ItemStack fallback = BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();
		g.m_280480_(fallback, x, y);
	}

}
