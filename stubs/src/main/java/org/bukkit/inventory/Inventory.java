// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * What a client shows: the title, then each slot that holds more than a glass pane.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null && items[slot].getType() != Material.GRAY_STAINED_GLASS_PANE) {
                text.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }
}
