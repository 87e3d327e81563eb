// Stand-in for the Minecraft server: not a rebuild of one. It loads plug-ins from their plugin.yml,
// ticks their tasks, and plays players from console lines; what a player's client would show is
// printed instead.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            println("[Console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission is granted here; Bukkit's console is an op, so a permission whose
            // default is false is still denied to it.
            return true;
        }
    };

    /**
     * The folder holds plugins/, and each plug-in's data folder in it.
     */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /**
     * Loads the jars in ./plugins, then ticks 20 times a second and carries out console lines
     * between ticks, until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."), System.out);
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of input and a broken one both stop the server.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long resumeTick = 0L;
        for (long nextTick = System.nanoTime(); ; nextTick += 50_000_000L) {
            server.tick();
            String line;
            while (server.scheduler.currentTick() >= resumeTick && (line = lines.poll()) != null) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("stop")) {
                    server.disable();
                    return;
                } else if (words[0].equals("wait")) {
                    resumeTick = server.scheduler.currentTick() + ticks(words[1]);
                } else {
                    try {
                        server.execute(line);
                    } catch (RuntimeException exception) {
                        exception.printStackTrace(server.out);
                    }
                }
            }
            Thread.sleep(Math.max(0L, (nextTick + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    /**
     * Each jar gets a class loader of its own whose parent holds this API, as on a server.
     */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            enable(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /**
     * Reads plugin.yml through the loader, declares its commands and permissions, creates its main
     * class with plugins/<name>/ as data folder, and enables it.
     */
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // Only each command's usage is read here; Bukkit also registers its aliases, description
        // and permission.
        section(description.get("commands")).forEach((name, values) -> commands.put(
                name.toString().toLowerCase(Locale.ROOT), new PluginCommand(name.toString(), value(values, "usage", "/" + name))));
        // Only each permission's default is read here; Bukkit also applies its children.
        section(description.get("permissions")).forEach((name, values) ->
                permissionDefaults.put(name.toString(), value(values, "default", "op")));
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        // Only onDisable is called here; Bukkit also cancels the plug-in's scheduler tasks and
        // unregisters its listeners when disabling it.
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public void tick() {
        scheduler.tick();
    }

    /**
     * Carries out one console line; the README lists them. "wait" runs its ticks at once.
     */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            dispatch(console, line.trim().substring(1));
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], words.length > 2 ? words[2] : "world");
            case "quit" -> {
                Player player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
                players.remove(player.getName().toLowerCase(Locale.ROOT));
                println(player.getName() + " left the game");
            }
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "tab" -> {
                String[] typed = line.substring(line.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = getCommand(typed[0]);
                List<String> completions = command == null ? List.of()
                        : command.tabComplete(player(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                println("[" + words[1] + "] completions: " + completions);
            }
            case "move" -> {
                Player player = player(words[1]);
                Location to = new Location(words.length > 5 ? world(words[5]) : player.getWorld(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                if (!pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) {
                    player.setLocation(to);
                }
            }
            case "damage" -> pluginManager.callEvent(new EntityDamageEvent(player(words[1])));
            // A fourth word clicks in that player's open menu, as a second viewer of it would.
            case "click" -> report(line, new InventoryClickEvent(player(words[words.length > 3 ? 3 : 1]).getOpenInventory(),
                    player(words[1]), Integer.parseInt(words[2])));
            case "drag" -> report(line, new InventoryDragEvent(player(words[1]).getOpenInventory()));
            case "drop" -> report(line, new PlayerDropItemEvent(player(words[1])));
            case "swap" -> report(line, new PlayerSwapHandItemsEvent(player(words[1])));
            case "wait" -> {
                for (long ticks = ticks(words[1]); ticks > 0; ticks--) {
                    tick();
                }
            }
            default -> dispatch(player(words[0]), line.substring(line.indexOf('/') + 1));
        }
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
        // A default of "not op" gives false for everyone here, unlike Bukkit, which grants it to
        // players who are not ops.
        return value.equals("true") || op && value.equals("op");
    }

    /**
     * Prints a line with its colour codes removed.
     */
    public void println(String text) {
        out.println(text.replaceAll("\u00a7.", ""));
    }

    private void join(String name, String worldName) {
        Player player = new Player(this, name, new Location(world(worldName), 0, 64, 0));
        players.put(name.toLowerCase(Locale.ROOT), player);
        println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void dispatch(CommandSender sender, String typed) {
        String[] words = typed.trim().split(" ");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void report(String line, Event event) {
        println(line + ": " + (pluginManager.callEvent(event).isCancelled() ? "cancelled" : "not cancelled"));
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static long ticks(String seconds) {
        return Math.round(Double.parseDouble(seconds) * 20);
    }

    private static Map<?, ?> section(Object value) {
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    private static String value(Object section, String key, String fallback) {
        Object value = section(section).get(key);
        return value == null ? fallback : value.toString();
    }
}
