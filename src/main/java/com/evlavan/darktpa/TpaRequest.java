/*
 * Holds one pending teleport request: the ids and names of the player who sent it and of its
 * target, its RequestType, and the task that ends it on expiry. All of it except that task is
 * fixed when the request is built.
 */
package com.evlavan.darktpa;

import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

final class TpaRequest {
    private final UUID requesterId;
    private final String requesterName;
    private final UUID targetId;
    private final String targetName;
    private final RequestType type;
    /**
     * Only mutable field. TpaService sets it right after registering the request.
     */
    private BukkitTask expiryTask;

    TpaRequest(UUID requesterId, String requesterName, UUID targetId, String targetName, RequestType type) {
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.type = type;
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

    RequestType type() {
        return this.type;
    }

    BukkitTask expiryTask() {
        return this.expiryTask;
    }

    void expiryTask(BukkitTask expiryTask) {
        this.expiryTask = expiryTask;
    }

    /**
     * Matches either side by equals on the stored ids, so one lookup finds both the requests a
     * player sent and those sent to them; a null id gives false.
     */
    boolean involves(UUID playerId) {
        return this.requesterId.equals(playerId) || this.targetId.equals(playerId);
    }
}
