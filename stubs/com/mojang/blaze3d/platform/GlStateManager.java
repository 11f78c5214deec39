// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.platform.GlStateManager (the blend factor enums with their GL values).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private GlStateManager() {
    }

    public enum SourceFactor {
        ONE(1),
        ONE_MINUS_SRC_ALPHA(771),
        SRC_ALPHA(770),
        ZERO(0);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ONE(1),
        ONE_MINUS_SRC_ALPHA(771),
        SRC_ALPHA(770),
        ZERO(0);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
