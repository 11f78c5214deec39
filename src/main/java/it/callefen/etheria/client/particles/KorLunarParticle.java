/*
 * Animates one cherry-petal sprite on a GUI screen. The constructor picks one of eleven petal
 * textures and stores the per-tick step and spin. Each tick moves the sprite by its fixed step,
 * advances roll and age, and shrinks it in a straight line toward removal. render then draws it
 * between its previous and current state, using partialTick.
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

public class KorLunarParticle extends AbstractParticle {
    private float quadSize;
    private float roll;
    private float oRoll;
    private float rotationSpeed;
    /**
     * Used only in the constructor, to pick the texture index.
     */
    private Random random = new Random();

    public KorLunarParticle(float x, float y, float deltaX, float deltaY, float scale, int maxLife, float rotationSpeedDegrees, Color color) {
        super(new ResourceLocation("minecraft", "textures/particle/cherry_1.png"), x, y, scale, maxLife, color);

        this.rotationSpeed = rotationSpeedDegrees;
        this.setDeltaX(deltaX);
        this.setDeltaY(deltaY);
        this.quadSize = 0.0F;
        // nextInt(0, 11) yields 0 to 10, so the cherry_1 texture passed to super is replaced by
        // one of cherry_0 through cherry_10.
        this.setTexture(new ResourceLocation("minecraft", "textures/particle/cherry_" + random.nextInt(0, 11) + ".png"));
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

        // Size uses the age from before this tick's increment. With maxLife 100, scale 1 and
        // lifeTime 96, the factor is 0.04, so quadSize is 0.04 and the particle is removed before
        // reaching maxLife.
        float sizeFactor = Math.max(0.0F, (float)(this.getMaxLife() - this.lifeTime) / (float)this.getMaxLife());
        this.quadSize = this.getScale() * sizeFactor;
        if (this.quadSize <= 0.05F) {
            this.remove();
            return;
        }

        if (++this.lifeTime >= this.getMaxLife()) {
            this.remove();
        }
    }

    private void applyRotation() {
        // Keeping the previous roll lets render blend the spin smoothly between ticks.
        this.oRoll = this.roll;
        this.roll += rotationSpeed;
    }

    @Override
    public void render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderTexture(0, this.getTexture());
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        // tick moves only by the delta, so the current position minus the delta is the previous
        // one, and partialTick blends between the two.
        float interpolatedX = Mth.m_14179_(partialTick, this.getX() - this.getDeltaX(), this.getX());
        float interpolatedY = Mth.m_14179_(partialTick, this.getY() - this.getDeltaY(), this.getY());
        poseStack.m_85841_(this.quadSize, this.quadSize, 1.0F);
        poseStack.m_252880_((interpolatedX + 8.0F) / this.quadSize, (interpolatedY + 8.0F) / this.quadSize, 0.0F);
        float interpolatedRoll = Mth.m_14179_(partialTick, this.oRoll, this.roll);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(interpolatedRoll));
        // Drawing the 16 by 16 texture from -8,-8 centres it on the origin, so the roll turns it
        // around its middle.
        guiGraphics.m_280163_(this.getTexture(), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        poseStack.m_85849_();
        RenderSystem.disableBlend();
    }
}
