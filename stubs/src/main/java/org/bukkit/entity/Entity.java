// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.entity;

public interface Entity {
}
