// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration extends FileConfiguration {

    /**
     * A missing file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            // A read failure throws here, unlike Bukkit, which logs it and returns an empty
            // configuration.
            throw new UncheckedIOException(exception);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> root) {
            root.forEach((key, value) -> configuration.set(String.valueOf(key), value));
        }
        return configuration;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
