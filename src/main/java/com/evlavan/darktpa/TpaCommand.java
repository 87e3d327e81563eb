/*
 * Routes the plugin's six commands to handlers and completes online player names for their first
 * argument. The request, accept and deny handlers check that the sender is a player with TPA
 * permission who gave exactly one argument, then pass the work to TpaService. The settings command
 * opens the settings GUI for the sender behind a per-player cooldown, or opens it for a named
 * player when the sender is an admin. The logs command pages through a player's stored audit
 * entries. Returning false makes Bukkit show the command's usage text; returning true means the
 * handler has dealt with the input itself.
 */
package com.evlavan.darktpa;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class TpaCommand implements CommandExecutor, TabCompleter {
    /**
     * Number of audit entries shown on one /tpalogs page, and the divisor used for the page count.
     */
    private static final int LOGS_PER_PAGE = 10;

    private final DarkTPAPlugin plugin;
    private final SettingsStore store;
    private final TpaService service;
    private final SettingsGui settingsGui;
    private final MessageService messages;
    /**
     * Cooldown that applies only to opening your own settings GUI. It is separate from
     * TpaService's request cooldowns and lives only as long as this executor.
     */
    private final CooldownTracker settingsCommandCooldowns = new CooldownTracker();

    public TpaCommand(DarkTPAPlugin plugin, SettingsStore store, TpaService service,
                      SettingsGui settingsGui, MessageService messages) {
        this.plugin = plugin;
        this.store = store;
        this.service = service;
        this.settingsGui = settingsGui;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Matches on the registered command name rather than the typed label, so every alias
        // reaches the same handler. An unknown name returns false.
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "tpa" -> handleRequest(sender, args, RequestType.TPA);
            case "tpahere" -> handleRequest(sender, args, RequestType.TPAHERE);
            case "tpaaccept" -> handleAccept(sender, args);
            case "tpdeny" -> handleDeny(sender, args);
            case "tpasettings" -> handleSettings(sender, args);
            case "tpalogs" -> handleLogs(sender, args);
            default -> false;
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument of the listed commands is completed. For tpaaccept and tpdeny
        // this suggests every online player, not only players with pending requests.
        if (args.length != 1 || !isPlayerLookupCommand(command.getName())) {
            return List.of();
        }

        // The prefix match ignores case, but each name is returned with its own casing, so "st"
        // matches and offers "Steve".
        String needle = args[0].toLowerCase(Locale.ROOT);
        List<String> results = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(needle)) {
                results.add(player.getName());
            }
        }
        return results;
    }

    /**
     * A console sender gets the in-game-only message and then false, so usage is shown as well. A
     * permission failure returns true so no usage text follows; any denial message is left to
     * hasTpaPermission.
     */
    private boolean handleRequest(CommandSender sender, String[] args, RequestType type) {
        Player player = requirePlayer(sender);
        if (player == null) {
            return false;
        }
        if (!plugin.hasTpaPermission(player)) {
            return true;
        }
        // The argument count is checked after the permission check, so players without permission
        // never see usage text.
        if (args.length != 1) {
            return false;
        }

        // The target must be online and must match exactly, ignoring case; a partial name does not
        // match.
        Player target = findOnline(args[0]);
        if (target == null) {
            messages.sendRaw(player, "&cThat player is not online.");
            return true;
        }
        service.sendRequest(player, target, type);
        return true;
    }

    /**
     * Uses the same gate order as handleRequest. The single argument is the requester's name,
     * which TpaService matches against requests aimed at this player.
     */
    private boolean handleAccept(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender);
        if (player == null) {
            return false;
        }
        if (!plugin.hasTpaPermission(player)) {
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        service.accept(player, args[0]);
        return true;
    }

    private boolean handleDeny(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender);
        if (player == null) {
            return false;
        }
        if (!plugin.hasTpaPermission(player)) {
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        service.deny(player, args[0]);
        return true;
    }

    /**
     * Unlike the other player-only handlers, a non-player sender returns true here, so only the
     * in-game-only message is shown.
     */
    private boolean handleSettings(CommandSender sender, String[] args) {
        Player editor = requirePlayer(sender);
        if (editor == null) {
            return true;
        }
        if (args.length == 0) {
            if (!plugin.hasSettingsPermission(editor)) {
                return true;
            }
            // With tpa-settings-cd at 80, opening at time T blocks any reopen until about T+80s. A
            // retry 30s later reports roughly 50 seconds remaining.
            long remaining = settingsCommandCooldowns.remainingSeconds(editor.getUniqueId(), System.currentTimeMillis());
            if (remaining > 0L) {
                messages.sendRaw(editor, "&cYou must wait " + remaining + "s before opening TPA settings again.");
                return true;
            }
            // The cooldown starts before the GUI opens. 80 is the fallback passed to
            // nonNegativeSeconds.
            settingsCommandCooldowns.start(editor.getUniqueId(),
                    plugin.nonNegativeSeconds("tpa-settings-cd", 80L),
                    System.currentTimeMillis());
            store.touch(editor);
            settingsGui.open(editor, editor.getUniqueId(), editor.getName());
            return true;
        }
        if (args.length != 1) {
            return false;
        }
        // Editing another player's settings needs admin rights, so a non-admin who passes one
        // argument is refused even when naming themselves.
        if (!plugin.isAdmin(editor)) {
            plugin.noPermission(editor);
            return true;
        }

        // Falls back to names held by the store, so the settings of offline players who joined
        // before can still be edited.
        UUID targetId = resolveKnownPlayer(args[0]);
        if (targetId == null) {
            messages.sendRaw(editor, "&cThat player has never joined this server.");
            return true;
        }

        Player onlineTarget = Bukkit.getPlayer(targetId);
        // The title name comes from the live player when online, otherwise from the name last
        // recorded by the store.
        String targetName = onlineTarget == null ? store.lastKnownName(targetId) : onlineTarget.getName();
        if (onlineTarget != null) {
            store.touch(onlineTarget);
        }
        settingsGui.open(editor, targetId, targetName);
        return true;
    }

    private boolean handleLogs(CommandSender sender, String[] args) {
        // No requirePlayer call here, so the console can read logs; only admin rights are checked.
        if (!plugin.isAdmin(sender)) {
            plugin.noPermission(sender);
            return true;
        }
        if (args.length < 1 || args.length > 2) {
            return false;
        }

        UUID targetId = resolveKnownPlayer(args[0]);
        if (targetId == null) {
            messages.sendRaw(sender, "&cThat player has never joined this server.");
            return true;
        }

        int page = 1;
        if (args.length == 2) {
            try {
                // Values below 1 are clamped, so "0" and "-3" both give page 1. Text that is not a
                // number gets an error instead.
                page = Math.max(1, Integer.parseInt(args[1]));
            } catch (NumberFormatException e) {
                messages.sendRaw(sender, "&cPage must be a positive number.");
                return true;
            }
        }

        List<AuditEntry> logs = store.getAudit(targetId);
        if (logs.isEmpty()) {
            messages.sendRaw(sender, "&eNo DarkTPA audit history exists for &f" + store.lastKnownName(targetId) + "&e.");
            return true;
        }

        // Ceiling division: 23 entries give (23+9)/10 = 3 pages. Asking for page 7 clamps to 3, so
        // start = 20 and end = min(30, 23) = 23. Because the list is non-empty, pageCount is at
        // least 1 and start never goes negative.
        int pageCount = (logs.size() + LOGS_PER_PAGE - 1) / LOGS_PER_PAGE;
        page = Math.min(page, pageCount);
        int start = (page - 1) * LOGS_PER_PAGE;
        int end = Math.min(start + LOGS_PER_PAGE, logs.size());
        messages.sendRaw(sender, "&6DarkTPA logs for &f" + store.lastKnownName(targetId) + " &7(" + page + "/" + pageCount + ")");
        for (AuditEntry entry : logs.subList(start, end)) {
            messages.sendRaw(sender, "&8[" + entry.displayTime() + "] &e" + entry.event()
                    + " &7" + entry.requestType() + " &f" + entry.counterpart() + " &8- " + entry.detail());
        }
        if (page < pageCount) {
            messages.sendRaw(sender, "&7Next page: &f/tpalogs " + store.lastKnownName(targetId) + " " + (page + 1));
        }
        return true;
    }

    /**
     * Returns null for any non-player sender, after telling that sender the command is in-game
     * only.
     */
    private Player requirePlayer(CommandSender sender) {
        if (sender instanceof Player player) {
            return player;
        }
        messages.sendRaw(sender, "&cThis command can only be used in-game.");
        return null;
    }

    private Player findOnline(String name) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * An online match wins and also refreshes the store's record. Otherwise the store lookup
     * decides, and may return null.
     */
    private UUID resolveKnownPlayer(String name) {
        Player online = findOnline(name);
        if (online != null) {
            store.touch(online);
            return online.getUniqueId();
        }
        return store.findUuidByName(name);
    }

    /**
     * These names must stay in step with the cases in onCommand for tab completion to apply to
     * them.
     */
    private boolean isPlayerLookupCommand(String commandName) {
        return switch (commandName.toLowerCase(Locale.ROOT)) {
            case "tpa", "tpahere", "tpaaccept", "tpdeny", "tpasettings", "tpalogs" -> true;
            default -> false;
        };
    }
}
