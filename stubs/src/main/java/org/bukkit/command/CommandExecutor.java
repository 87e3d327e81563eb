// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
