// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public final class InventoryDragEvent extends Event {
    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }
}
