// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit;

public enum Material {
    GRAY_STAINED_GLASS_PANE, BOOK, LIME_DYE, RED_DYE
}
