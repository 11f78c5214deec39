// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageType (a damage kind: message id and exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
