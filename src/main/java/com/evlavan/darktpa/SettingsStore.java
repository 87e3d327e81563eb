/*
 * Keeps per-player settings, last known names and audit history in a data.yml YAML tree under
 * players.<uuid>. The tree is held in memory and written to disk only by flush. Each mutating
 * method sets a dirty flag, and flush saves only when the flag is set, clearing it only after a
 * successful save. Reading settings that are missing writes the configured defaults, so even
 * lookups can mark the data dirty. Audit lists are capped per player and returned newest first.
 */
package com.evlavan.darktpa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class SettingsStore {

    private final DarkTPAPlugin plugin;
    private final File file;
    private final YamlConfiguration data;
    private boolean dirty;

    public SettingsStore(DarkTPAPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        // loadConfiguration yields an empty configuration when the file does not exist yet, so the
        // first start works without data.yml.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void touch(Player player) {
        data.set(root(player.getUniqueId()) + ".last-name", player.getName());
        // Reading the settings here stores the defaults for a new player, so isKnown is true for
        // any player who has been touched.
        getSettings(player.getUniqueId());
        dirty = true;
    }

    public PlayerSettings getSettings(UUID playerId) {
        String path = root(playerId) + ".settings";
        if (!data.contains(path)) {
            PlayerSettings defaults = defaults();
            writeSettings(playerId, defaults);
            return defaults;
        }

        // Individual missing keys fall back to the current config defaults without being written.
        return new PlayerSettings(
                data.getBoolean(path + ".tpa", plugin.getConfig().getBoolean("default-settings.tpa", true)),
                data.getBoolean(path + ".tpauto", plugin.getConfig().getBoolean("default-settings.tpauto", false)),
                data.getBoolean(path + ".only-staff-tpa",
                        plugin.getConfig().getBoolean("default-settings.only-staff-tpa", false)));
    }

    public void setSettings(UUID playerId, PlayerSettings settings) {
        writeSettings(playerId, settings);
    }

    public boolean isKnown(UUID playerId) {
        return data.contains(root(playerId));
    }

    public UUID findUuidByName(String name) {
        ConfigurationSection players = data.getConfigurationSection("players");
        if (players == null) {
            return null;
        }

        // Names match case-insensitively, and the first matching entry wins. An entry whose key is
        // not a UUID is logged, and the search continues.
        for (String rawUuid : players.getKeys(false)) {
            String storedName = data.getString("players." + rawUuid + ".last-name");
            if (storedName != null && storedName.equalsIgnoreCase(name)) {
                try {
                    return UUID.fromString(rawUuid);
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Ignoring invalid player UUID in data.yml: " + rawUuid);
                }
            }
        }
        return null;
    }

    public String lastKnownName(UUID playerId) {
        // Falls back to the UUID's string form when no name is stored.
        return data.getString(root(playerId) + ".last-name", playerId.toString());
    }

    public void appendAudit(UUID playerId, AuditEntry entry) {
        String path = root(playerId) + ".audit";
        List<Map<?, ?>> existing = new ArrayList<>(data.getMapList(path));
        // New entries go at the end, so index 0 always holds the oldest.
        existing.add(entry.toMap());

        // The cap is at least 1 even when configured as 0 or negative. With a cap of 100 and 101
        // entries, only the oldest entry is removed.
        int maxEntries = Math.max(1, plugin.getConfig().getInt("max-audit-entries-per-player", 100));
        while (existing.size() > maxEntries) {
            existing.remove(0);
        }

        data.set(path, existing);
        dirty = true;
    }

    public List<AuditEntry> getAudit(UUID playerId) {
        List<Map<?, ?>> rawEntries = data.getMapList(root(playerId) + ".audit");
        List<AuditEntry> entries = new ArrayList<>(rawEntries.size());
        for (Map<?, ?> entry : rawEntries) {
            entries.add(AuditEntry.fromMap(entry));
        }
        // Entries are stored oldest first, so reversing them gives newest first.
        Collections.reverse(entries);
        return entries;
    }

    public void flush() {
        if (!dirty) {
            return;
        }

        try {
            data.save(file);
            // If save throws an IOException, the flag stays set and the next scheduled flush tries
            // again.
            dirty = false;
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save DarkTPA data.yml: " + exception.getMessage());
        }
    }

    private PlayerSettings defaults() {
        return new PlayerSettings(
                plugin.getConfig().getBoolean("default-settings.tpa", true),
                plugin.getConfig().getBoolean("default-settings.tpauto", false),
                plugin.getConfig().getBoolean("default-settings.only-staff-tpa", false));
    }

    private void writeSettings(UUID playerId, PlayerSettings settings) {
        String path = root(playerId) + ".settings";
        data.set(path + ".tpa", settings.tpaEnabled());
        data.set(path + ".tpauto", settings.tpAuto());
        data.set(path + ".only-staff-tpa", settings.onlyStaffTpa());
        dirty = true;
    }

    private String root(UUID playerId) {
        return "players." + playerId;
    }
}
