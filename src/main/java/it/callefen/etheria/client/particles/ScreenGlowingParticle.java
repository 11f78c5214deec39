/*
 * Draws a glowing sprite on a GUI screen that drifts upward with a slow side-to-side sway and a
 * pulsing brightness. tick moves it by its fixed delta and shrinks it with age the same way the
 * petal particle does, then calls updatePosition to add the sway and the rise. render tints the
 * glow texture from the particle colour, with a brightness that varies over time. The random
 * fields seed each particle's sway, so particles spawned together do not move in step.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.particles.data.AbstractParticle;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;

public class ScreenGlowingParticle extends AbstractParticle {
    private float quadSize;
    private float roll;
    private float oRoll;
    private float rotationSpeed;
    public float lineProgress;

    /**
     * Initial sway values: offset in [-1, 1), speed in [0.1, 0.3), a direction of plus or minus
     * one, and a first flip due at an age between 20 and 80.
     */
    private float xOffset = (new Random().nextFloat() - 0.5F) * 2.0F;
    private float xSpeed = 0.1F + new Random().nextFloat() * 0.2F;
    private float xDirection = new Random().nextFloat() > 0.5F ? 1.0F : -1.0F;
    private float nextDirectionChange = 20.0F + (new Random().nextFloat() * 60.0F);

    public ScreenGlowingParticle(float x, float y, float deltaX, float deltaY, float scale, int maxLife, float rotationSpeedDegrees, Color color) {
        super(new ResourceLocation("etheria", "textures/particle/glow.png"), x, y, scale, maxLife, color);

        this.rotationSpeed = rotationSpeedDegrees;
        this.setDeltaX(deltaX);
        this.setDeltaY(deltaY);
        this.quadSize = 0.0F;
    }

    public void updatePosition() {
        // Once the age passes the scheduled point, the sway reverses. The next flip is set 60 to
        // 150 ticks later, with a new speed in [0.1, 0.25).
        if (this.getLifeTime() > nextDirectionChange) {
            this.xDirection *= -1.0F;

            this.nextDirectionChange = this.getLifeTime() + 60.0F + (new Random().nextFloat() * 90.0F);

            this.xSpeed = 0.1F + new Random().nextFloat() * 0.15F;
        }

        // xOffset eases 5% toward its target on each call. From 0 with a target of 0.2 it becomes
        // 0.01, so reversals curve instead of snapping.
        this.xOffset += (this.xDirection * this.xSpeed - this.xOffset) * 0.05F;

        this.setX(this.getX() + this.xOffset * 0.4F);

        // Rise speed is jittered between 0.18 and 0.22. Subtracting it moves the sprite up,
        // because GUI y grows downward.
        float ySpeed = 0.2F * (0.9F + new Random().nextFloat() * 0.2F);
        this.setY(this.getY() - ySpeed);
    }

    @Override
    public void tick(Screen screen) {
        this.applyRotation();
        float xo = this.getX();
        float yo = this.getY();
        float zo = this.getZ();
        this.setX(xo + this.getDeltaX());
        this.setY(yo + this.getDeltaY());
        this.setZ(zo);

        float sizeFactor = Math.max(0.0F, (float)(this.getMaxLife() - this.lifeTime) / (float)this.getMaxLife());
        this.quadSize = this.getScale() * sizeFactor;
        if (this.quadSize <= 0.05F) {
            this.remove();
            return;
        }

        if (++this.lifeTime >= this.getMaxLife()) {
            this.remove();
        }

        // Runs even on the tick that reaches maxLife, because only the size check returns early.
        this.updatePosition();
    }

    private void applyRotation() {
        this.oRoll = this.roll;
        this.roll += rotationSpeed;
    }

    @Override
    public void render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderTexture(0, this.getTexture());
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        Color currentColor = this.getColor();
        float[] hsv = new float[3];
        Color.RGBtoHSB(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), hsv);

        // offset swings between -0.3 and 0.5 over about 16 ticks, and brightness is then clamped
        // to 0.7..1. A colour with brightness 0.5 therefore peaks at 1.0 and bottoms out at 0.7.
        float offset = 0.1F + (float)(Math.sin((this.getLifeTime() + partialTick) * 0.4F) * 0.4f);
        hsv[2] = Math.min(1.0F, Math.max(0.7F, hsv[2] + offset));

        int rgb = Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]);

        // Unpacks the packed RGB int into 0..1 channels for the shader colour, with a fixed alpha
        // of 0.7.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;

        RenderSystem.setShaderColor(r, g, b, 0.7f);

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        float interpolatedX = Mth.m_14179_(partialTick, this.getX() - this.getDeltaX(), this.getX());
        float interpolatedY = Mth.m_14179_(partialTick, this.getY() - this.getDeltaY(), this.getY());
        poseStack.m_85841_(this.quadSize, this.quadSize, 100.0F);
        poseStack.m_252880_((interpolatedX + 8.0F) / this.quadSize, (interpolatedY + 8.0F) / this.quadSize, 0.0F);
        float interpolatedRoll = Mth.m_14179_(partialTick, this.oRoll, this.roll);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(interpolatedRoll));
        guiGraphics.m_280163_(this.getTexture(), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        poseStack.m_85849_();

        // Restores blending, depth writes and a white shader colour, so GUI drawing that follows
        // is not tinted and still writes depth.
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
