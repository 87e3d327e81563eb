// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemFlag;

public final class ItemMeta {
    private String displayName;
    private List<String> lore = List.of();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = List.copyOf(lore);
    }

    /**
     * Tooltips belong to the game client, which is not here, so the flags change nothing.
     */
    public void addItemFlags(ItemFlag... flags) {
    }
}
