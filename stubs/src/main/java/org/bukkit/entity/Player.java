// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * What would reach the player's game client is printed by the server instead.
 */
public final class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    // As an offline-mode server derives it, so a name keeps its UUID across restarts.
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final InventoryView ownView = new InventoryView(new Inventory(null, 5, "Crafting"));
    private InventoryView openView = ownView;
    private Location location;
    private boolean online = true;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * A value set here wins; else the permission's default from plugin.yml decides.
     */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        return value != null ? value : server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.println("[" + name + "] " + message);
    }

    /**
     * This sets the location and returns true at once, unlike Bukkit, which first fires a
     * PlayerTeleportEvent that a listener can cancel, making teleport return false.
     */
    public boolean teleport(Location destination, PlayerTeleportEvent.TeleportCause cause) {
        location = destination;
        server.println(name + " is now at " + destination);
        return true;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /**
     * Bukkit fires an InventoryOpenEvent and returns the new view; this stub fires no event and
     * returns nothing.
     */
    public void openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        server.println(name + " sees menu " + inventory);
    }

    /**
     * No InventoryCloseEvent is fired here, unlike Bukkit.
     */
    public void closeInventory() {
        if (openView != ownView) {
            openView = ownView;
            server.println(name + " closed the menu");
        }
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public final class Spigot {
        /**
         * Prints each part's text, followed by its click command in brackets.
         */
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder();
            for (BaseComponent component : components) {
                line.append(component.toPlainText());
                if (component.getClickEvent() != null) {
                    line.append('(').append(component.getClickEvent().getValue()).append(')');
                }
            }
            Player.this.sendMessage(line.toString());
        }
    }
}
