// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private ConfigurationSection defaults = new ConfigurationSection();

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return new Options();
    }

    public abstract void save(File file) throws IOException;

    public final class Options {
        /**
         * With true, every default value this configuration lacks is copied into it, so that the
         * next save writes it.
         */
        public Options copyDefaults(boolean copy) {
            if (copy) {
                for (String path : defaults.getKeys(true)) {
                    Object value = defaults.get(path);
                    if (!(value instanceof ConfigurationSection) && !contains(path)) {
                        set(path, value);
                    }
                }
            }
            return this;
        }
    }
}
