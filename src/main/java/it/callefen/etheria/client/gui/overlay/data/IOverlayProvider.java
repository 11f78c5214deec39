/*
 * Contract for objects that feed an overlay. shouldShowOverlay gates display for a player,
 * addOverlayComponents appends to the caller's list, and notes and drops default to adding nothing
 * and an empty list.
 */
package it.callefen.etheria.client.gui.overlay.data;

import it.callefen.etheria.magic.elements.Element;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public interface IOverlayProvider {
    boolean shouldShowOverlay(Player player);

    List<OverlayComponent> addOverlayComponents(List<OverlayComponent> out, boolean hasClarity);

    Element getElement();

    default List<OverlayComponent> addNoteComponents(List<OverlayComponent> out, boolean withNotes) {
        return out;
    }

    default List<OverlayDrop> getDrops(Player player) {
        return Collections.emptyList();
    }
}
