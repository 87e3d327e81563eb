// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.event;

/**
 * Handlers run in this order.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
