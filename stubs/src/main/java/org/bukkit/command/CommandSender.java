// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
