// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stacks are never split or merged here, so the amount is not kept.
 */
public final class ItemStack {
    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return meta.getDisplayName() + " | " + String.join(" | ", meta.getLore());
    }
}
