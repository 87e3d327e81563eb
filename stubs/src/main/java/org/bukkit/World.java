// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit;

/**
 * The server makes one World per name, so identity is equality.
 */
public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
