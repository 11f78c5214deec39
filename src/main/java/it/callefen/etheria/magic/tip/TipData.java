/*
 * One on-screen tip: a fixed id, icon and label, plus animation state that TipManager advances on
 * each clientTick; each animated value keeps a prev copy for rendering with partialTick.
 */
package it.callefen.etheria.magic.tip;

import it.callefen.etheria.leveling.data.ImageInfo;

import lombok.Data;

import net.minecraft.network.chat.Component;

@Data
public class TipData {
    public final String id;
    public final ImageInfo icon;
    public final Component text;
    public int targetAmount;

    public float currentAmount;
    public float prevAmount;

    public int lifeTime;
    public final int maxLifeTime = 60;

    public float pulseTime;
    public float prevPulse;

    public float currentYOffset;
    public float prevYOffset;

    public TipData(String id, ImageInfo icon, Component text, int amount, int startIndex) {
        this.id = id;
        this.icon = icon;
        this.text = text;
        this.targetAmount = amount;
        // Starting 5 below the target makes the shown number count up during the first ticks.
        this.currentAmount = amount - 5;
        this.prevAmount = this.currentAmount;
        this.lifeTime = maxLifeTime;
        this.pulseTime = 10;
        this.prevPulse = 10;

        this.currentYOffset = startIndex * 20;
        this.prevYOffset = this.currentYOffset;
    }



}
