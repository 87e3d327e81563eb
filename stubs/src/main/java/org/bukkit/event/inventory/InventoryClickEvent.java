// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Raw slots count the top inventory first, then the clicker's own; a click outside is negative.
 */
public final class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int rawSlot) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
