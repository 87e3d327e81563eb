// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.command;

import java.util.List;

/**
 * A command declared in plugin.yml, with the usage text the server shows when its executor returns
 * false.
 */
public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
