/*
 * Draws a draggable, rotating star on the ether setting screen and gives off ambient glow
 * particles around it. A press starts a drag unless the star is a base or fixed. onDrag then moves
 * it to follow the mouse, and release ends the drag. Base stars change texture and particle colour
 * depending on whether the screen reports them on the ether. render records hover, which tick uses
 * to ease sizeOff, available through its getter.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.EtherSettingScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class EtherSettingWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

	private Minecraft MC = Minecraft.m_91087_();

	private final EtherSettingScreen screen;

	private boolean hovered = false;
	/**
	 * Base stars never drag, and they get the active or gray texture instead of a numbered one.
	 */
	private boolean isBase = false;

	public float size = 1.5f;
	private float sizeOff = 1.0f;
	/**
	 * Client tick that last spawned a particle; render runs every frame, so this limits spawning
	 * to at most one per qualifying tick.
	 */
	private long lastParticleTick = -1;

	private int index;
	private int id;
	public boolean isFixed;

	public boolean dragging = false;
	/**
	 * Grab offsets set from outside; onDrag subtracts them along with 11.
	 */
	public int dragOffsetX;
	public int dragOffsetY;
	
	public EtherSettingWidget(int x, int y, int width, int height, EtherSettingScreen screen, int id, int index, boolean isBase) {
		super(x, y, width, height);
		this.screen = screen;

		this.index = index;

		this.isBase = isBase;
		this.id = id;
	}

	@Override
	public void m_5691_() {
		super.m_5691_();

		// A press only starts a drag for stars that are neither base nor fixed; release in m_7691_
		// clears it.
		if(!this.isBase && !isFixed) {
			this.dragging = true;
		}
	}

	@Override
	public void m_7691_(double mouseX, double mouseY) {
		super.m_7691_(mouseX, mouseY);
		this.dragging = false;
	}

	public boolean onDrag(double mX, double mY) {
		if(this.dragging && !this.isBase && !isFixed) {
			// New position is the mouse minus the grab offset minus 11, half of the 22-pixel star
			// drawn in render. For example, mouse x 120 with offset 0 puts x at 109. Returns true
			// only when the widget actually moved.
			this.m_252865_((int) mX - this.dragOffsetX - 11);
			this.m_253211_((int) mY - this.dragOffsetY - 11);
			return true;
		}
		return false;
	}

	public void m_88315_(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) { }

	@Override
	public void tick() {
		final float maxScale = 1.4f, minScale = 1.0f;

		if (this.hovered) {
			if (this.sizeOff < maxScale) {
				// Same easing as the element slots: a quarter of the gap to 1.4 per tick while
				// hovered, minus 0.05 per tick otherwise, with a floor of 1.0.
				this.sizeOff = Math.min(maxScale, this.sizeOff + (maxScale - this.sizeOff) * 0.250f);
			}
		} else if (this.sizeOff != minScale) {
			this.sizeOff = Math.max(minScale, this.sizeOff - 0.05f);
		}
	}

	@Override
	public void render(final GuiGraphics guiGraphics, final float ticks, final int mX, final int mY) {
		this.hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), mX, mY);

		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.defaultBlendFunc();

		PoseStack poseStack = guiGraphics.m_280168_();

		final int[] numbers = {1, 2, 3, 4};
		// Cycles the four star textures by index; index 5 gives (5 - 1) % 4 = 0, so star1.
		int cyclicIndex = (this.index - 1) % numbers.length;

		int color = 0xDC96F7;

		ResourceLocation skill_template = new ResourceLocation("etheria", "textures/gui/widget/star"+numbers[cyclicIndex]+".png");

		// A base star within tolerance 4 of the ether uses the active texture, alternating by
		// index parity, with a warm particle colour; a base star off the ether is gray.
		if(this.isBase && this.screen.isOnEther(this, 4f)) {
			skill_template = new ResourceLocation("etheria", "textures/gui/widget/active_star"+ (this.index % 2 == 0 ? "" : "2") +".png");
			color = 0xECC185;
		} else if (this.isBase) {
			skill_template = new ResourceLocation("etheria", "textures/gui/widget/star_gray.png");
			color = 0xB7B7B7;
		}

		if (ClientTickHandler.clientTickCount % 6 == 0 && ClientTickHandler.clientTickCount != this.lastParticleTick) {
			this.lastParticleTick = ClientTickHandler.clientTickCount;
			// Particle coordinates subtract the screen offsets, placing particles in a space
			// shifted from widget coordinates by getOffX and getOffY.
			this.screen.getParticleContainer().addParticle(new ScreenGlowingParticle(
				this.m_252754_() + this.f_93618_/2f - 9 - this.screen.getOffX() + (new Random().nextInt(6) - new Random().nextInt(6)) * this.size,
				this.m_252907_() + this.f_93619_/2f - 11 - this.screen.getOffY(),
				0,
				-0.15f,
				0.2f * this.size,
				10 + new Random().nextInt(60),
				3f,
				new Color(color)
			));
		}

		poseStack.m_85836_();
		// Scaling comes before translating, so the translation is divided by size to land on the
		// centre. A centre at 60 with size 1.5 translates by 40, which scales back to 60.
		poseStack.m_85841_(this.size, this.size, 1f);
		poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / this.size,(this.m_252907_() + this.f_93619_ / 2f) / this.size, 0.0f);

		long currentTimeMillis = System.currentTimeMillis();
		long period = 10000;

		// Swings up to 30 degrees with a period of 10000 / (index * 0.1) ms; even indices are
		// turned a further 45 degrees.
		float rotation = (float) (30 * Math.sin((2 * Math.PI * currentTimeMillis * (index * 0.1)) / period));

		if(this.index% 2 == 0) {
			rotation -= 45;
		}

		poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));

		guiGraphics.m_280163_(skill_template, -11, -11, 0, 0, 22, 22, 22, 22);

		// Blending is switched off before the pose is popped, so later drawing starts without
		// blending.
		RenderSystem.disableBlend();

		poseStack.m_85849_();
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int type) {
		return super.m_6375_(mouseX, mouseY, type);
	}

	@Override
	public boolean isHover() {
		return this.hovered;
	}

	@Override
	public void hovered(GuiGraphics guiGraphics, int mX, int mY, float partTicks) { }

	@Override
	protected void m_168797_(@NotNull NarrationElementOutput pNarrationElementOutput) { }

	/**
	 * Draws an item model at x,y at 12 times size with Y flipped. When the model's m_7547_ check
	 * is false, lighting is switched before drawing and switched back afterwards.
	 */
	private void drawItem(final PoseStack matrix, final ItemStack stack, final int x, final int y) {
		final Minecraft mc = Minecraft.m_91087_();
		final int color = Integer.parseInt("d9ace5", 16) | 0xFF000000;
		final BakedModel model = mc.m_91291_().m_174264_(stack, null, null, 0);
		RenderSystem.setShader(GameRenderer::m_172820_);
		RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
		mc.m_91097_().m_118506_(InventoryMenu.f_39692_).m_117960_(false, false);
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		RenderSystem.setShaderColor(1, 1, 1, 1);
		matrix.m_252880_(x, y, 0.0f);
		matrix.m_85841_(1.0F, -1.0F, 2.0F);
		matrix.m_85841_(12.0F, 12.0F, 12.0F);
		final MultiBufferSource.BufferSource renderTypeBuffer = Minecraft.m_91087_().m_91269_().m_110104_();
		final boolean useItemLight = !model.m_7547_();
		if(useItemLight) Lighting.m_84930_();
		mc.m_91291_().m_115143_(stack, ItemDisplayContext.GUI, false, matrix, renderTypeBuffer, 15728880, OverlayTexture.f_118083_, model);
		// Flushes the buffered geometry so the item is drawn before the lighting is switched back.
		renderTypeBuffer.m_109911_();
		matrix.m_85841_(1.0F, 1.0F, 1.0F);
		RenderSystem.enableDepthTest();
		if(useItemLight) Lighting.m_84931_();
	}

	public Minecraft getMC() {
		return this.MC;
	}

	public EtherSettingScreen getScreen() {
		return this.screen;
	}

	public boolean m_274382_() {
		return this.hovered;
	}

	public boolean isBase() {
		return this.isBase;
	}

	public float getSize() {
		return this.size;
	}

	public float getSizeOff() {
		return this.sizeOff;
	}

	public int getIndex() {
		return this.index;
	}

	public int getId() {
		return this.id;
	}

	public boolean isFixed() {
		return this.isFixed;
	}

	public boolean isDragging() {
		return this.dragging;
	}

	public int getDragOffsetX() {
		return this.dragOffsetX;
	}

	public int getDragOffsetY() {
		return this.dragOffsetY;
	}

}
