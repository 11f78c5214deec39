// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.geom.EntityModelSet (no baked layers are loaded here).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
