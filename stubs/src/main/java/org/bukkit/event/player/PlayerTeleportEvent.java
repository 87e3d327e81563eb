// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.event.player;

/**
 * Only its cause enum is used: no listener here waits for a teleport.
 */
public final class PlayerTeleportEvent {
    private PlayerTeleportEvent() {
    }

    public enum TeleportCause {
        PLUGIN
    }
}
