/*
 * Builds and guards a 27-slot chest menu for viewing and toggling one player's TPA settings. open
 * fills every slot with a pane, then places three dye toggles showing the stored settings and a
 * label book. It tags the inventory with a SettingsHolder recording the editor and the target. The
 * click handler finds the menu by that holder, cancels every click, checks the clicker's right to
 * edit and flips the matching setting in the store. It then notifies the request service and
 * reopens the menu a tick later. The other handlers block drags, drops and hand swaps while the
 * menu is open.
 */
package com.evlavan.darktpa;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class SettingsGui implements Listener {

    /**
     * These slots sit in the middle row, and the click switch matches on these constants, so
     * moving an item means changing its constant.
     */
    private static final int TPA_SLOT = 11;
    private static final int AUTO_SLOT = 13;
    private static final int STAFF_SLOT = 15;

    private final DarkTPAPlugin plugin;
    private final SettingsStore store;
    private final TpaService tpaService;

    public SettingsGui(DarkTPAPlugin plugin, SettingsStore store, TpaService tpaService) {
        this.plugin = plugin;
        this.store = store;
        this.tpaService = tpaService;
    }

    public void open(Player editor, UUID targetId, String targetName) {
        SettingsHolder holder = new SettingsHolder(editor.getUniqueId(), targetId, targetName);
        Inventory inventory = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "DarkTPA Settings");

        ItemStack border = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, border);
        }

        PlayerSettings settings = store.getSettings(targetId);
        inventory.setItem(TPA_SLOT, toggleItem(
                "TPA Requests",
                settings.tpaEnabled(),
                "Allow incoming TPA requests."));
        inventory.setItem(AUTO_SLOT, toggleItem(
                "TPAuto",
                settings.tpAuto(),
                "Automatically accept allowed TPA requests."));
        inventory.setItem(STAFF_SLOT, toggleItem(
                "Only Staff TPA",
                settings.onlyStaffTpa(),
                "Allow requests only from DTPA.Admin."));
        // Slot 22, the bottom-centre book, is not a toggle; clicks on it reach the switch's
        // default and change nothing.
        inventory.setItem(22, item(Material.BOOK, ChatColor.GOLD + "Editing: " + targetName, List.of(
                ChatColor.GRAY + "Click a toggle to change it.")));

        editor.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        SettingsHolder holder = holder(event.getView().getTopInventory());
        if (holder == null) {
            return;
        }

        // The click is cancelled before any other check, so no item can be taken or placed,
        // whoever clicks and wherever.
        event.setCancelled(true);
        // Only the player the menu was opened for may use it; any other viewer who clicks has it
        // closed.
        if (!(event.getWhoClicked() instanceof Player editor) || !editor.getUniqueId().equals(holder.editorId())) {
            closeForClicker(event);
            return;
        }
        // Raw slots at or beyond the top size belong to the clicker's own inventory, and negative
        // ones lie outside the window. Both are ignored but stay cancelled.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            return;
        }

        // Permission is checked again on each click rather than only when the menu opens.
        if (!canEdit(editor, holder)) {
            editor.closeInventory();
            return;
        }

        PlayerSettings current = store.getSettings(holder.targetId());
        PlayerSettings updated = switch (event.getRawSlot()) {
            case TPA_SLOT -> current.withTpaEnabled(!current.tpaEnabled());
            case AUTO_SLOT -> current.withTpAuto(!current.tpAuto());
            case STAFF_SLOT -> current.withOnlyStaffTpa(!current.onlyStaffTpa());
            default -> null;
        };
        if (updated == null) {
            return;
        }

        store.setSettings(holder.targetId(), updated);
        tpaService.onSettingsChanged(holder.targetId());
        // Reopening waits until the next tick because Bukkit does not allow opening an inventory
        // from inside that inventory's click handler.
        plugin.getServer().getScheduler().runTask(plugin, () ->
                open(editor, holder.targetId(), holder.targetName()));
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (holder(event.getView().getTopInventory()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (holder(event.getPlayer().getOpenInventory().getTopInventory()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        if (holder(event.getPlayer().getOpenInventory().getTopInventory()) != null) {
            event.setCancelled(true);
        }
    }

    /**
     * Players may edit their own settings with the settings permission, whose check also sends a
     * denial message. Editing anyone else needs admin.
     */
    private boolean canEdit(Player editor, SettingsHolder holder) {
        if (editor.getUniqueId().equals(holder.targetId())) {
            return plugin.hasSettingsPermission(editor);
        }
        return plugin.isAdmin(editor);
    }

    private void closeForClicker(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            player.closeInventory();
        }
    }

    /**
     * Returns null for any inventory not created by open; each handler uses this to recognise the
     * menu.
     */
    private SettingsHolder holder(Inventory inventory) {
        return inventory.getHolder() instanceof SettingsHolder settingsHolder ? settingsHolder : null;
    }

    private ItemStack toggleItem(String name, boolean enabled, String description) {
        Material material = enabled ? Material.LIME_DYE : Material.RED_DYE;
        String state = enabled ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED";
        return item(material, ChatColor.AQUA + name, List.of(
                ChatColor.GRAY + description,
                "",
                state,
                ChatColor.YELLOW + "Click to toggle"));
    }

    private ItemStack item(Material material, String displayName, List<String> lore) {
        ItemStack stack = new ItemStack(material, 1);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(displayName);
        meta.setLore(lore);
        // Hides attribute and extra tooltip lines, so only the name and lore show.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        stack.setItemMeta(meta);
        return stack;
    }
}
