/*
 * Tracks per-player cooldowns as absolute ready-at times in milliseconds. start records one, and
 * remainingSeconds reports whole seconds left, dropping expired entries as it reads them.
 */
package com.evlavan.darktpa;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CooldownTracker {

    private final Map<UUID, Long> readyAtMillis = new HashMap<>();

    public long remainingSeconds(UUID playerId, long nowMillis) {
        Long readyAt = readyAtMillis.get(playerId);
        if (readyAt == null || readyAt <= nowMillis) {
            readyAtMillis.remove(playerId);
            return 0L;
        }

        // Rounds up: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
        return Math.max(1L, (readyAt - nowMillis + 999L) / 1000L);
    }

    public void start(UUID playerId, long durationSeconds, long nowMillis) {
        if (durationSeconds <= 0L) {
            readyAtMillis.remove(playerId);
            return;
        }

        readyAtMillis.put(playerId, nowMillis + durationSeconds * 1000L);
    }
}
