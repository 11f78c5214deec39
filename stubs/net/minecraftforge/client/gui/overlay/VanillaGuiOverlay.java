// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.gui.overlay.VanillaGuiOverlay (the vanilla HUD layers; they draw nothing here).
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

/**
 * Each layer's overlay draws nothing in this stub, unlike Forge, where it draws its HUD part.
 */
public enum VanillaGuiOverlay {
    VIGNETTE,
    SPYGLASS,
    HELMET,
    FROSTBITE,
    PORTAL,
    HOTBAR,
    CROSSHAIR,
    BOSS_EVENT_PROGRESS,
    PLAYER_HEALTH,
    ARMOR_LEVEL,
    FOOD_LEVEL,
    AIR_LEVEL,
    MOUNT_HEALTH,
    JUMP_BAR,
    EXPERIENCE_BAR,
    ITEM_NAME,
    SLEEP_FADE,
    POTION_ICONS,
    DEBUG_TEXT,
    FPS_GRAPH,
    RECORD_OVERLAY,
    TITLE_TEXT,
    SUBTITLES,
    SCOREBOARD,
    CHAT_PANEL,
    PLAYER_LIST;

    private final ResourceLocation id = new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));
    private final NamedGuiOverlay type = new NamedGuiOverlay(id, (gui, g, partialTick, w, h) -> { });

    public ResourceLocation id() { return id; }

    public NamedGuiOverlay type() { return type; }
}
