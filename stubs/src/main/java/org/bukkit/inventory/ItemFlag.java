// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ADDITIONAL_TOOLTIP
}
