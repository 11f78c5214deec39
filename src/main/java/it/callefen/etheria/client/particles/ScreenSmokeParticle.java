/*
 * Draws a smoke puff on a GUI screen that rises with the same sway and linear shrink as the
 * glowing particle. Unlike that particle, it grows more opaque with age and dies faster once a
 * MiconScreen's zoom changes. tick records the screen's zoom on its first MiconScreen tick and
 * compares it on later ticks, adding extra age when they differ. render then scales and tints the
 * puff from the updated age.
 */
package it.callefen.etheria.client.particles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.particles.data.AbstractParticle;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ScreenSmokeParticle extends AbstractParticle {
    private float quadSize;
    private float roll;
    private float oRoll;
    private float rotationSpeed;

    /**
     * Same sway seeding and ranges as in the glowing particle.
     */
    private float xOffset = (new Random().nextFloat() - 0.5F) * 2.0F;
    private float xSpeed = 0.1F + new Random().nextFloat() * 0.2F;
    private float xDirection = new Random().nextFloat() > 0.5F ? 1.0F : -1.0F;
    private float nextDirectionChange = 20.0F + (new Random().nextFloat() * 60.0F);

    public ScreenSmokeParticle(float x, float y, float deltaX, float deltaY, float scale, int maxLife, float rotationSpeedDegrees, Color color) {
        super(new ResourceLocation("etheria", "textures/particle/smoke.png"), x, y, scale, maxLife, color);

        this.rotationSpeed = rotationSpeedDegrees;
        this.setDeltaX(deltaX);
        this.setDeltaY(deltaY);
        this.quadSize = 0.0F;
    }

    public void updatePosition() {
        if (this.getLifeTime() > nextDirectionChange) {
            this.xDirection *= -1.0F;

            this.nextDirectionChange = this.getLifeTime() + 60.0F + (new Random().nextFloat() * 90.0F);

            this.xSpeed = 0.1F + new Random().nextFloat() * 0.15F;
        }

        this.xOffset += (this.xDirection * this.xSpeed - this.xOffset) * 0.05F;

        this.setX(this.getX() + this.xOffset * 0.4F);

        float ySpeed = 0.2F * (0.9F + new Random().nextFloat() * 0.2F);
        this.setY(this.getY() - ySpeed);
    }

    /**
     * -1 marks that no zoom has been captured yet. A screen zoom of exactly -1 would therefore be
     * captured again on each tick rather than compared.
     */
    public float zoom = -1.0f;

    @Override
    public void tick(Screen screen) {
        this.applyRotation();
        float xo = this.getX();
        float yo = this.getY();
        float zo = this.getZ();
        this.setX(xo + this.getDeltaX());
        this.setY(yo + this.getDeltaY());
        this.setZ(zo);

        if(screen instanceof MiconScreen miconScreen) {
            if(this.zoom == -1) this.zoom = miconScreen.zoom;
            // The captured zoom is never refreshed. While the screen zoom differs, every tick adds
            // 4 extra to lifeTime, 5 in total with the increment below, so the particle lives out
            // about a fifth of its remaining life.
            if(this.zoom != miconScreen.zoom) {
                this.lifeTime += 4;
            }
        }

        // The extra age is applied before the size check, so a zoom change can remove the particle
        // on the same tick.
        float sizeFactor = Math.max(0.0F, (float)(this.getMaxLife() - this.lifeTime) / (float)this.getMaxLife());
        this.quadSize = this.getScale() * sizeFactor;
        if (this.quadSize <= 0.05F) {
            this.remove();
            return;
        }

        if (++this.lifeTime >= this.getMaxLife()) {
            this.remove();
        }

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
        RenderSystem.defaultBlendFunc();

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        float interpolatedX = Mth.m_14179_(partialTick, this.getX() - this.getDeltaX(), this.getX());
        float interpolatedY = Mth.m_14179_(partialTick, this.getY() - this.getDeltaY(), this.getY());
        // Alpha rises with age from 0.25. With maxLife 80 and lifeTime 40 it is 0.75, so the puff
        // gets more opaque as it shrinks.
        float alpha = ((float)this.lifeTime / (float)this.getMaxLife()) + 0.25F;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        float resultSize = this.quadSize;
        poseStack.m_85841_(resultSize, resultSize, 100.0F);

        poseStack.m_252880_((interpolatedX + 8.0F) / resultSize, (interpolatedY + 8.0F) / resultSize, 0.0F);
        float interpolatedRoll = Mth.m_14179_(partialTick, this.oRoll, this.roll);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(interpolatedRoll));
        guiGraphics.m_280163_(this.getTexture(), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        poseStack.m_85849_();

        // Restores blending, depth state and a white shader colour, so the alpha set above does
        // not carry into later drawing.
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
