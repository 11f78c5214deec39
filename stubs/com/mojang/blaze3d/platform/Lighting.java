// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.platform.Lighting (light setups do nothing).
package com.mojang.blaze3d.platform;

public class Lighting {
    private Lighting() {
    }

    /** setupForFlatItems(). */
    public static void m_84930_() {
    }

    /** setupFor3DItems(). */
    public static void m_84931_() {
    }

    /** setupForEntityInInventory(). */
    public static void m_166384_() {
    }
}
