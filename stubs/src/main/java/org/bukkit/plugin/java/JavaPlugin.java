// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * config.yml in the data folder is the configuration; the jar's own config.yml gives its defaults.
 */
public class JavaPlugin {
    private Server server;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Called by the server before onEnable, as its plug-in loader does.
     */
    public final void init(Server server, String name, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        // This is a plain logger by name, unlike Bukkit, whose plug-in logger prefixes each
        // message with the plug-in's name.
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getCommand(name);
    }

    /**
     * Copies the jar's config.yml into the data folder unless one is there already.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream defaults = loader.getResourceAsStream("config.yml")) {
            if (defaults == null) {
                throw new IllegalArgumentException("The jar holds no config.yml");
            }
            dataFolder.mkdirs();
            Files.copy(defaults, file.toPath());
        } catch (IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream defaults = loader.getResourceAsStream("config.yml")) {
                if (defaults != null) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(
                            new InputStreamReader(defaults, StandardCharsets.UTF_8)));
                }
            } catch (IOException exception) {
                logger.severe("Could not read the default config.yml: " + exception.getMessage());
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }
}
