/*
 * Forwards Bukkit player events to the settings store and TpaService. Joins refresh the store's
 * record of the player, while moves, damage and quits feed TpaService's tracking of requests and
 * countdowns.
 */
package com.evlavan.darktpa;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class TpaListener implements Listener {
    private final SettingsStore store;
    private final TpaService service;

    public TpaListener(SettingsStore store, TpaService service) {
        this.store = store;
        this.service = service;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        store.touch(event.getPlayer());
    }

    /**
     * MONITOR priority with ignoreCancelled means only moves that other listeners allowed are
     * seen, after those listeners have run.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        service.handleMove(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        service.handleDamage(event);
    }

    /**
     * Runs for every quit so that pending requests and countdowns involving the leaving player are
     * cleared.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        service.handleQuit(event.getPlayer());
    }
}
