/*
 * Holds the shared state of a screen-space particle: its texture, colour, scale, position,
 * lifetime counters and a removal flag. Subclasses supply tick and render against a Screen. A
 * container calls tick and drops any particle whose removal flag is set.
 */
package it.callefen.etheria.client.particles.data;

import java.awt.Color;

import lombok.Data;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

@Data
public abstract class AbstractParticle {
    private ResourceLocation texture;
    private Color color;
    private float startX;
    private float startY;
    public int maxLife;
    public int lifeTime;
    private float scale;
    private float x;
    private float y;
    private float z;
    private float deltaX;
    private float deltaY;
    private boolean isRemoved;

    public AbstractParticle(ResourceLocation texture, float startX, float startY, float scale, int lifeTime, Color color) {

        this.texture = texture;
        this.color = color;
        this.startX = startX;
        this.startY = startY;
        this.scale = scale;
        // lifeTime starts at 0, and the constructor's lifeTime argument is kept in maxLife
        // instead. The position starts at startX/startY with z at 0.
        this.lifeTime = 0;
        this.maxLife = lifeTime;
        this.x = startX;
        this.y = startY;
        this.z = 0;
        this.isRemoved = false;
    }

    public void remove() {
        this.isRemoved = true;
    }

    public abstract void tick(Screen screen);

    public abstract void render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

}
