// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
