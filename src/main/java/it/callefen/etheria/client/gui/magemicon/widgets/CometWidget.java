/*
 * Tracks one comet's position: once its delay runs out, each update call moves it diagonally by
 * speed, and when position plus offset passes either bound read from the Minecraft client it
 * restarts at (-38, -40).
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import java.util.Random;

import lombok.Data;

import net.minecraft.client.Minecraft;

@Data
public class CometWidget {
    public float x, y = -100, offX, offY, time;
    public float speed;
    public int delay;

    public CometWidget(float offX, float offY, float speed, int delay) {
        this.offX = offX;
        this.offY = offY;
        this.speed = speed;
        this.delay = delay;
    }

    public void update() {
        delay--;
        if (delay <= 0) {
            x += speed;
            y += speed;
            if (x + offX > Minecraft.m_91087_().m_91268_().m_85445_() || y + offY > Minecraft.m_91087_().m_91268_().m_85446_()) {
                x = -100 + 62;
                y = -100 + 60;
                // nextInt(400) gives 0 to 399, so the next wait is 300 to 699 update calls.
                delay = 300 + new Random().nextInt(400);
            }
        }
    }
}
