/*
 * Plugin entry point. On enable it writes the default config and makes sure the data folder
 * exists. It then builds the settings store, message service, request service, settings menu and
 * command handler, each after the objects it is given, and binds six commands and two listeners. A
 * repeating task saves pending settings every 100 ticks, and disable shuts the request service
 * down and saves once more. The remaining methods are shared permission checks and config readers.
 */
package com.evlavan.darktpa;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class DarkTPAPlugin extends JavaPlugin {

    private SettingsStore settingsStore;
    private TpaService tpaService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // copyDefaults followed by saveConfig adds keys from the bundled default config that are
        // missing from an existing config.yml.
        getConfig().options().copyDefaults(true);
        saveConfig();

        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            throw new IllegalStateException("Could not create DarkTPA data directory");
        }

        settingsStore = new SettingsStore(this);
        MessageService messages = new MessageService(this);
        tpaService = new TpaService(this, settingsStore, messages);
        SettingsGui settingsGui = new SettingsGui(this, settingsStore, tpaService);
        TpaCommand commandHandler = new TpaCommand(this, settingsStore, tpaService, settingsGui, messages);

        // Each name must be declared in plugin.yml, otherwise getCommand returns null and enabling
        // fails. One handler serves all six commands.
        List.of("tpa", "tpahere", "tpaaccept", "tpdeny", "tpasettings", "tpalogs").forEach(name -> {
            PluginCommand command = getCommand(name);
            if (command == null) {
                throw new IllegalStateException("Missing command declaration for /" + name);
            }
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);
        });

        getServer().getPluginManager().registerEvents(new TpaListener(settingsStore, tpaService), this);
        getServer().getPluginManager().registerEvents(settingsGui, this);
        getServer().getScheduler().runTaskTimer(this, settingsStore::flush, 100L, 100L);
        getLogger().info("DarkTPA enabled using Spigot/Bukkit APIs only.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which threw before these fields
        // were set.
        if (tpaService != null) {
            tpaService.shutdown();
        }
        if (settingsStore != null) {
            settingsStore.flush();
        }
    }

    public boolean isAdmin(CommandSender sender) {
        return sender.hasPermission("DTPA.Admin");
    }

    /**
     * Admins pass every user check. A failed check also sends the denial message, so callers only
     * need to return.
     */
    public boolean hasTpaPermission(CommandSender sender) {
        if (sender.hasPermission("DTPA.user.TPA") || isAdmin(sender)) {
            return true;
        }
        noPermission(sender);
        return false;
    }

    public boolean hasSettingsPermission(CommandSender sender) {
        if (sender.hasPermission("DTPA.user.settings") || isAdmin(sender)) {
            return true;
        }
        noPermission(sender);
        return false;
    }

    public void noPermission(CommandSender sender) {
        sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
    }

    /**
     * Negative values fall back to the default, so 0 is accepted here; positiveSeconds also
     * rejects 0.
     */
    public long nonNegativeSeconds(String path, long fallback) {
        long value = getConfig().getLong(path, fallback);
        return value < 0L ? fallback : value;
    }

    public long positiveSeconds(String path, long fallback) {
        long value = getConfig().getLong(path, fallback);
        return value <= 0L ? fallback : value;
    }
}
