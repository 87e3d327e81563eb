/*
 * Holds a snapshot of a teleport request while its delayed teleport waits: both players' ids and
 * names, the moving player's id, the request type and a private copy of the destination. The
 * scheduled task is attached after construction through the setter.
 */
package com.evlavan.darktpa;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

final class TpaWarmup {
    private final UUID requesterId;
    private final String requesterName;
    private final UUID targetId;
    private final String targetName;
    private final UUID subjectId;
    private final RequestType type;
    private final Location destination;
    /**
     * Stays null until the setter is called, since it is not set by the constructor.
     */
    private BukkitTask task;

    TpaWarmup(TpaRequest request, UUID subjectId, Location destination) {
        this.requesterId = request.requesterId();
        this.requesterName = request.requesterName();
        this.targetId = request.targetId();
        this.targetName = request.targetName();
        this.subjectId = subjectId;
        this.type = request.type();
        // Copied so later changes to the caller's Location cannot move this destination.
        this.destination = destination.clone();
    }

    UUID requesterId() {
        return this.requesterId;
    }

    String requesterName() {
        return this.requesterName;
    }

    UUID targetId() {
        return this.targetId;
    }

    String targetName() {
        return this.targetName;
    }

    UUID subjectId() {
        return this.subjectId;
    }

    RequestType type() {
        return this.type;
    }

    Location destination() {
        // Returns a fresh copy each call, so callers cannot alter the stored destination.
        return this.destination.clone();
    }

    BukkitTask task() {
        return this.task;
    }

    void task(BukkitTask task) {
        this.task = task;
    }

    /**
     * Matches only the requester or target ids; the subject id is not checked here.
     */
    boolean involves(UUID playerId) {
        return this.requesterId.equals(playerId) || this.targetId.equals(playerId);
    }
}
