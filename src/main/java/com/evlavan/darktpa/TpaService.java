/*
 * Holds pending TPA requests and teleport countdowns in memory and carries them from request to
 * teleport. A request is stored under its requester, so each player has at most one outgoing
 * request, and a scheduled task expires it. Accepting removes the request and starts a warmup
 * stored under both participants. The warmup's task teleports the moving player, the subject, to
 * the other player's location captured at acceptance, unless movement, damage, a quit or the world
 * rule cancels it first. Each outcome is written as an audit entry to both players' histories, and
 * identity checks on map values turn stale tasks and repeated calls into no-ops.
 */
package com.evlavan.darktpa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class TpaService {
    private final DarkTPAPlugin plugin;
    private final SettingsStore store;
    private final MessageService messages;
    /**
     * Keyed by requester. The cooldown starts when a request is sent, so a later denial or expiry
     * does not reset it.
     */
    private final CooldownTracker requestCooldowns = new CooldownTracker();
    /**
     * One pending request per requester. A target can still hold several incoming requests from
     * different requesters.
     */
    private final Map<UUID, TpaRequest> requestsByRequester = new HashMap<>();
    /**
     * Both participants map to the same warmup object. Only the subject's movement or damage
     * cancels it, but either participant's quit does.
     */
    private final Map<UUID, TpaWarmup> warmupsByParticipant = new HashMap<>();

    public TpaService(DarkTPAPlugin plugin, SettingsStore store, MessageService messages) {
        this.plugin = plugin;
        this.store = store;
        this.messages = messages;
    }

    public void sendRequest(Player requester, Player target, RequestType type) {
        if (requester.getUniqueId().equals(target.getUniqueId())) {
            messages.sendRaw(requester, "&cYou cannot send a TPA request to yourself.");
            return;
        }
        // Only the requester is checked here for an existing request or countdown. A target that
        // is already in a countdown is caught at acceptance.
        if (requestsByRequester.containsKey(requester.getUniqueId())) {
            messages.sendRaw(requester, "&cYou already have an active TPA request.");
            return;
        }
        if (warmupsByParticipant.containsKey(requester.getUniqueId())) {
            messages.sendRaw(requester, "&cYou are already involved in a TPA teleport.");
            return;
        }

        PlayerSettings targetSettings = store.getSettings(target.getUniqueId());
        // allowsSender is given whether the requester is an admin, so the target's settings can
        // treat staff differently.
        if (!targetSettings.allowsSender(plugin.isAdmin(requester))) {
            messages.send(requester, "tpa-disabled-message", target.getName());
            return;
        }
        // The world rule is checked again at acceptance and at teleport time, because players can
        // change worlds in between.
        if (!crossWorldsAllowed() && !requester.getWorld().equals(target.getWorld())) {
            messages.send(requester, "tpa-cross-world-message");
            return;
        }

        // Attempts rejected by the checks above never reach this point, so they do not start a
        // cooldown.
        long now = System.currentTimeMillis();
        long remaining = requestCooldowns.remainingSeconds(requester.getUniqueId(), now);
        if (remaining > 0L) {
            messages.send(requester, "tpa-cooldown-message", requester.getName(), remaining);
            return;
        }
        // Admins use staffcd with a fallback of 0, and everyone else uses usercd with a fallback
        // of 60.
        long cooldown = plugin.isAdmin(requester)
                ? plugin.nonNegativeSeconds("staffcd", 0L)
                : plugin.nonNegativeSeconds("usercd", 60L);
        requestCooldowns.start(requester.getUniqueId(), cooldown, now);

        TpaRequest request = new TpaRequest(requester.getUniqueId(), requester.getName(),
                target.getUniqueId(), target.getName(), type);
        requestsByRequester.put(requester.getUniqueId(), request);
        // The expiry delay is request-expiry-seconds, with a fallback of 60 seconds, which is 1200
        // ticks.
        request.expiryTask(Bukkit.getScheduler().runTaskLater(plugin,
                () -> expireRequest(request),
                secondsToTicks(plugin.positiveSeconds("request-expiry-seconds", 60L))));
        auditRequest(request, "REQUESTED", "Request created");

        messages.sendRaw(requester, "&aTPA request sent to &f" + target.getName() + "&a.");
        // Auto-accept runs at once inside this call and goes through the same acceptRequest checks
        // as a manual accept.
        if (targetSettings.tpAuto()) {
            messages.sendRaw(target, "&aAutomatically accepted the TPA request from &f" + requester.getName() + "&a.");
            acceptRequest(target, request);
        } else {
            messages.sendRequestPrompt(target, request);
        }
    }

    public void accept(Player acceptor, String requesterName) {
        TpaRequest request = findIncoming(acceptor.getUniqueId(), requesterName);
        if (request == null) {
            messages.sendRaw(acceptor, "&cYou do not have a pending TPA request from that player.");
            return;
        }
        acceptRequest(acceptor, request);
    }

    /**
     * Denying removes the request, which cancels its expiry task, then notifies the requester if
     * online and records the denial. No countdown starts.
     */
    public void deny(Player denier, String requesterName) {
        TpaRequest request = findIncoming(denier.getUniqueId(), requesterName);
        if (request == null) {
            messages.sendRaw(denier, "&cYou do not have a pending TPA request from that player.");
            return;
        }
        removeRequest(request);
        Player requester = Bukkit.getPlayer(request.requesterId());
        if (requester != null) {
            messages.send(requester, "tpa-deny-message", denier.getName());
        }
        messages.sendRaw(denier, "&eDenied the TPA request from &f" + request.requesterName() + "&e.");
        auditRequest(request, "DENIED", "Denied by target");
    }

    public void handleMove(PlayerMoveEvent event) {
        if (plugin.getConfig().getBoolean("allow-movement-during-tpa", false)) {
            return;
        }
        TpaWarmup warmup = warmupsByParticipant.get(event.getPlayer().getUniqueId());
        // Only the subject's movement counts. The destination player may move freely, because the
        // destination was captured at acceptance.
        if (warmup == null || !warmup.subjectId().equals(event.getPlayer().getUniqueId())) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // Compares only world and x/y/z with exact double comparison, so any tiny shift cancels,
        // while turning the head does not.
        if (to != null && positionChanged(from, to)) {
            cancelWarmup(warmup, "Movement during countdown");
        }
    }

    public void handleDamage(EntityDamageEvent event) {
        // Cancelling on damage is on by default.
        if (!plugin.getConfig().getBoolean("cancel-on-damage-during-tpa", true)) {
            return;
        }
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        TpaWarmup warmup = warmupsByParticipant.get(player.getUniqueId());
        if (warmup != null && warmup.subjectId().equals(player.getUniqueId())) {
            cancelWarmup(warmup, "Damage during countdown");
        }
    }

    public void handleQuit(Player player) {
        UUID playerId = player.getUniqueId();
        // Iterates over a copy because removeRequest changes the map during the loop. Both
        // outgoing and incoming requests of the leaving player are matched.
        for (TpaRequest request : new ArrayList<>(requestsByRequester.values())) {
            if (!request.involves(playerId)) {
                continue;
            }
            removeRequest(request);
            Player other = Bukkit.getPlayer(request.requesterId().equals(playerId)
                    ? request.targetId()
                    : request.requesterId());
            if (other != null) {
                messages.sendRaw(other, "&eThe TPA request was cancelled because the other player left.");
            }
            auditRequest(request, "CANCELLED", "Player disconnected");
        }

        // Either participant's id finds the shared warmup.
        TpaWarmup warmup = warmupsByParticipant.get(playerId);
        if (warmup != null) {
            cancelWarmup(warmup, "Player disconnected");
        }
    }

    /**
     * Re-checks every pending request aimed at targetId against the target's current settings. An
     * offline requester is treated as non-staff.
     */
    public void onSettingsChanged(UUID targetId) {
        for (TpaRequest request : new ArrayList<>(requestsByRequester.values())) {
            if (!request.targetId().equals(targetId)) {
                continue;
            }
            Player requester = Bukkit.getPlayer(request.requesterId());
            boolean requesterIsStaff = requester != null && plugin.isAdmin(requester);
            if (!store.getSettings(targetId).allowsSender(requesterIsStaff)) {
                removeRequest(request);
                if (requester != null) {
                    messages.send(requester, "tpa-disabled-message", request.targetName());
                }
                auditRequest(request, "CANCELLED", "Recipient settings changed");
            }
        }
    }

    /**
     * Cancels every expiry and countdown task without messages or audit entries.
     */
    public void shutdown() {
        for (TpaRequest request : new ArrayList<>(requestsByRequester.values())) {
            removeRequest(request);
        }
        for (TpaWarmup warmup : new ArrayList<>(warmupsByParticipant.values())) {
            removeWarmup(warmup, true);
        }
        warmupsByParticipant.clear();
    }

    private void acceptRequest(Player acceptor, TpaRequest request) {
        // Returns silently if the request is already gone through expiry, denial or a quit, or if
        // the map now holds a different request from the same requester.
        if (requestsByRequester.get(request.requesterId()) != request) {
            return;
        }

        Player requester = Bukkit.getPlayer(request.requesterId());
        // Each failure path below removes the request and records a CANCELLED entry for both
        // players.
        if (requester == null || !requester.isOnline()) {
            removeRequest(request);
            messages.sendRaw(acceptor, "&cThat player is no longer online.");
            auditRequest(request, "CANCELLED", "Requester offline at acceptance");
            return;
        }
        if (!store.getSettings(acceptor.getUniqueId()).allowsSender(plugin.isAdmin(requester))) {
            removeRequest(request);
            messages.send(requester, "tpa-disabled-message", acceptor.getName());
            auditRequest(request, "CANCELLED", "Recipient settings disallow request");
            return;
        }
        if (!crossWorldsAllowed() && !requester.getWorld().equals(acceptor.getWorld())) {
            removeRequest(request);
            messages.send(requester, "tpa-cross-world-message");
            messages.send(acceptor, "tpa-cross-world-message");
            auditRequest(request, "CANCELLED", "Cross-world request disallowed");
            return;
        }
        // When either player is already in a countdown, the request is kept so it can be accepted
        // again before it expires.
        if (warmupsByParticipant.containsKey(requester.getUniqueId())
                || warmupsByParticipant.containsKey(acceptor.getUniqueId())) {
            messages.sendRaw(acceptor, "&cOne of the players is already in a TPA teleport.");
            return;
        }

        // The request is removed, which cancels its expiry task, before the countdown starts, so
        // expiry cannot fire during the countdown.
        removeRequest(request);
        messages.send(requester, "tpa-approved-message", acceptor.getName());
        messages.sendRaw(acceptor, "&aAccepted the TPA request from &f" + requester.getName() + "&a.");
        auditRequest(request, "ACCEPTED", "Teleport countdown started");
        beginWarmup(request, requester, acceptor);
    }

    private void beginWarmup(TpaRequest request, Player requester, Player target) {
        // For TPA the requester moves to the target; for TPAHERE the target moves to the
        // requester. The destination is fixed at this moment.
        Player subject = request.type() == RequestType.TPA ? requester : target;
        Player destinationPlayer = request.type() == RequestType.TPA ? target : requester;
        TpaWarmup warmup = new TpaWarmup(request, subject.getUniqueId(), destinationPlayer.getLocation());
        warmupsByParticipant.put(requester.getUniqueId(), warmup);
        warmupsByParticipant.put(target.getUniqueId(), warmup);

        long delaySeconds = plugin.nonNegativeSeconds("teleport-delay-seconds", 5L);
        // A zero delay still runs on the next tick with no countdown message. A cancel during that
        // tick removes the map entry, so completeWarmup then returns early.
        if (delaySeconds == 0L) {
            Bukkit.getScheduler().runTask(plugin, () -> completeWarmup(warmup));
            return;
        }
        // With the default 5 seconds this is 100 ticks.
        warmup.task(Bukkit.getScheduler().runTaskLater(plugin,
                () -> completeWarmup(warmup),
                secondsToTicks(delaySeconds)));
        messages.sendRaw(subject, "&eTeleporting in &f" + delaySeconds + "&e seconds. Do not move or take damage.");
    }

    private void completeWarmup(TpaWarmup warmup) {
        // Drops a run whose warmup was cancelled or replaced after scheduling.
        if (warmupsByParticipant.get(warmup.subjectId()) != warmup) {
            return;
        }
        Player requester = Bukkit.getPlayer(warmup.requesterId());
        Player target = Bukkit.getPlayer(warmup.targetId());
        Player subject = Bukkit.getPlayer(warmup.subjectId());
        if (requester == null || target == null || subject == null
                || !requester.isOnline() || !target.isOnline() || !subject.isOnline()) {
            cancelWarmup(warmup, "Player disconnected before teleport");
            return;
        }
        if (!crossWorldsAllowed() && !subject.getWorld().equals(warmup.destination().getWorld())) {
            cancelWarmup(warmup, "Cross-world teleport disallowed");
            return;
        }

        // The entry is removed without cancelling the task, because this code is that task
        // running. A refused teleport therefore skips a second removal.
        removeWarmup(warmup, false);
        if (!subject.teleport(warmup.destination(), PlayerTeleportEvent.TeleportCause.PLUGIN)) {
            cancelAfterFailedTeleport(warmup, "Teleport cancelled by the server");
            return;
        }
        auditWarmup(warmup, "TELEPORTED", "Teleported to " + locationLabel(warmup.destination()));
        messages.sendRaw(subject, "&aTeleport complete.");
    }

    /**
     * Records the cancellation and notifies the players. It does not remove the warmup, because
     * completeWarmup already has.
     */
    private void cancelAfterFailedTeleport(TpaWarmup warmup, String reason) {
        auditWarmup(warmup, "CANCELLED", reason);
        sendWarmupCancellation(warmup);
    }

    private void cancelWarmup(TpaWarmup warmup, String reason) {
        // The identity guard makes repeated cancels, such as further move events, into no-ops.
        if (warmupsByParticipant.get(warmup.subjectId()) != warmup) {
            return;
        }
        removeWarmup(warmup, true);
        auditWarmup(warmup, "CANCELLED", reason);
        sendWarmupCancellation(warmup);
    }

    private void sendWarmupCancellation(TpaWarmup warmup) {
        Player requester = Bukkit.getPlayer(warmup.requesterId());
        Player target = Bukkit.getPlayer(warmup.targetId());
        if (requester != null) {
            messages.send(requester, "tpa-cancelled-message");
        }
        // The target is skipped when its id equals the requester's, so one player never receives
        // the message twice.
        if (target != null && !target.getUniqueId().equals(warmup.requesterId())) {
            messages.send(target, "tpa-cancelled-message");
        }
    }

    private void expireRequest(TpaRequest request) {
        if (requestsByRequester.get(request.requesterId()) != request) {
            return;
        }
        removeRequest(request);
        Player requester = Bukkit.getPlayer(request.requesterId());
        Player target = Bukkit.getPlayer(request.targetId());
        if (requester != null) {
            messages.send(requester, "tpa-expired-message", request.targetName());
        }
        if (target != null) {
            messages.sendRaw(target, "&eThe TPA request from &f" + request.requesterName() + "&e expired.");
        }
        auditRequest(request, "EXPIRED", "Request timed out");
    }

    /**
     * Returns the first match in HashMap iteration order, comparing requester names without regard
     * to case.
     */
    private TpaRequest findIncoming(UUID targetId, String requesterName) {
        for (TpaRequest request : requestsByRequester.values()) {
            if (request.targetId().equals(targetId)
                    && request.requesterName().equalsIgnoreCase(requesterName)) {
                return request;
            }
        }
        return null;
    }

    private void removeRequest(TpaRequest request) {
        // Two-argument remove only removes when the key still maps to an equal request, and the
        // expiry task is cancelled only in that case.
        if (requestsByRequester.remove(request.requesterId(), request) && request.expiryTask() != null) {
            request.expiryTask().cancel();
        }
    }

    private void removeWarmup(TpaWarmup warmup, boolean cancelTask) {
        // Each participant's entry is removed only if it still maps to this warmup. cancelTask is
        // false when called from inside the running task.
        warmupsByParticipant.remove(warmup.requesterId(), warmup);
        warmupsByParticipant.remove(warmup.targetId(), warmup);
        if (cancelTask && warmup.task() != null) {
            warmup.task().cancel();
        }
    }

    private void auditRequest(TpaRequest request, String event, String detail) {
        long now = System.currentTimeMillis();
        // Both entries share one timestamp, and each player's log names the other player as the
        // counterpart.
        store.appendAudit(request.requesterId(), new AuditEntry(now, event, request.targetName(), request.type().name(), detail));
        store.appendAudit(request.targetId(), new AuditEntry(now, event, request.requesterName(), request.type().name(), detail));
    }

    private void auditWarmup(TpaWarmup warmup, String event, String detail) {
        long now = System.currentTimeMillis();
        store.appendAudit(warmup.requesterId(), new AuditEntry(now, event, warmup.targetName(), warmup.type().name(), detail));
        store.appendAudit(warmup.targetId(), new AuditEntry(now, event, warmup.requesterName(), warmup.type().name(), detail));
    }

    private boolean crossWorldsAllowed() {
        // Cross-world requests are allowed by default.
        return plugin.getConfig().getBoolean("tpa-across-worlds", true);
    }

    private long secondsToTicks(long seconds) {
        // Uses 20 ticks per second, and clamps before multiplying to avoid overflow, with a
        // minimum of 1 tick: 0 gives 1 tick and 3 gives 60.
        return Math.max(1L, Math.min(Long.MAX_VALUE / 20L, seconds) * 20L);
    }

    private boolean positionChanged(Location from, Location to) {
        return !from.getWorld().equals(to.getWorld())
                || Double.compare(from.getX(), to.getX()) != 0
                || Double.compare(from.getY(), to.getY()) != 0
                || Double.compare(from.getZ(), to.getZ()) != 0;
    }

    private String locationLabel(Location location) {
        // A location with no world is shown as "unknown", and coordinates are given as block
        // positions.
        String world = location.getWorld() == null ? "unknown" : location.getWorld().getName();
        return world + " (" + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + ")";
    }
}
