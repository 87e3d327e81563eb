// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values in which a dotted path such as "players.abc.settings" names nested sections.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1))
                : null;
    }

    /**
     * Creates the sections along the path. A map value becomes a section; maps inside lists stay maps.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            values.put(path, value instanceof Map<?, ?> map ? section(map) : value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            values.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? fallback : value.toString();
    }

    public long getLong(String path, long fallback) {
        return get(path) instanceof Number value ? value.longValue() : fallback;
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number value ? value.intValue() : fallback;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    maps.add(map);
                }
            }
        }
        return maps;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * Deep keys are dotted paths to every section and value below this one.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    /**
     * The tree as plain nested maps, the form YAML writes.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }

    private static ConfigurationSection section(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        map.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }
}
