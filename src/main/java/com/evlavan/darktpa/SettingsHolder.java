/*
 * Inventory holder that tags a settings menu with the player who opened it and the player whose
 * settings it edits. Click handlers use it to recognise the menu and find its target.
 */
package com.evlavan.darktpa;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

final class SettingsHolder implements InventoryHolder {

    private final UUID editorId;
    private final UUID targetId;
    private final String targetName;

    SettingsHolder(UUID editorId, UUID targetId, String targetName) {
        this.editorId = editorId;
        this.targetId = targetId;
        this.targetName = targetName;
    }

    UUID editorId() {
        return editorId;
    }

    UUID targetId() {
        return targetId;
    }

    String targetName() {
        return targetName;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
