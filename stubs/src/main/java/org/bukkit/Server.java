// Stand-in for the Minecraft server: not a rebuild of one. It holds the plug-in's commands,
// permissions, players, events and tasks, and prints what a player's client would show.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /**
     * Null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * True where plugin.yml's default is true, or for an op where it is op or not declared.
     */
    public boolean permissionDefault(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        return value.equals("true") || op && value.equals("op");
    }

    /**
     * Prints a line with its colour codes removed.
     */
    public void println(String text) {
        out.println(text.replaceAll("\u00a7.", ""));
    }
}
