// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.inventory;

public final class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
