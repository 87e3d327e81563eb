/*
 * Checks the refusals and edge cases behind the jobs: who may send or accept a request and when,
 * the checks repeated at acceptance, and what does and does not cancel a countdown. It also covers
 * how settings changes reach pending requests, and tests the cooldown clock and the audit entry's
 * map form directly.
 */
package com.evlavan.darktpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends ServerTest {

    @Test
    void tpaRefusals() throws Exception {
        start("tpa-across-worlds: false");
        run("join Steve", "join Alex", "join Zed", "join Nia nether", "op Zed");
        // Names match ignoring case, so "steve" is Steve himself; with tpa-across-worlds off, Nia
        // in the nether is refused.
        assertShows(run("Steve /tpa steve", "Steve /tpa Nia"), "[Steve] You cannot send a TPA request to yourself.",
                "[Steve] You must be in the same world to teleport.");
        // Refused attempts start no cooldown.
        assertShows(run("Steve /tpa Alex", "Steve /tpa Zed"), "[Steve] TPA request sent to Alex.",
                "[Steve] You already have an active TPA request.");
        // During Alex's accepted countdown Steve is still busy, so a new request is refused.
        assertShows(run("Alex /tpaaccept Steve", "Steve /tpa Zed"), "[Steve] You are already involved in a TPA teleport.");
        // After the 5 s teleport the user cooldown applies; its length comes from the default
        // config, so only the wording is matched.
        String cooldown = run("wait 5", "Steve /tpa Zed");
        assertTrue(cooldown.matches("(?s).*\\[Steve] Please wait \\d+s before sending another TPA request.*"), cooldown);
        // The staff cooldown is 0 s.
        assertShows(run("Zed /tpa Alex", "Alex /tpdeny Zed"), "[Alex] Denied the TPA request from Zed.");
        assertShows(run("Zed /tpa Alex"), "[Zed] TPA request sent to Alex.");
        // With Only Staff TPA turned on, Bob, a plain player, is refused.
        assertShows(run("Alex /tpasettings", "click Alex 15", "join Bob", "Bob /tpa Alex"),
                "[Bob] Alex is not accepting TPA requests from you.");
    }

    @Test
    void acceptanceChecksAgain() throws Exception {
        start("tpa-across-worlds: false");
        // Steve moves to the nether after asking, so acceptance must check the worlds again.
        run("join Steve", "join Alex", "join Zed", "op Steve", "op Zed", "Steve /tpa Alex", "move Steve 0 64 0 nether");
        assertShows(run("Alex /tpaaccept Steve"), "[Steve] You must be in the same world to teleport.",
                "[Alex] You must be in the same world to teleport.");
        run("move Steve 0 64 0 world", "Alex /tpasettings", "click Alex 15", "Steve /tpa Alex");
        // Without DTPA.Admin Steve no longer counts as staff, so the only-staff setting refuses
        // him at acceptance.
        assertShows(run("perm Steve DTPA.Admin false", "Alex /tpaaccept Steve"),
                "[Steve] Alex is not accepting TPA requests from you.");
        assertShows(run("Zed /tpa Alex", "quit Zed", "Alex /tpaaccept Zed"),
                "[Alex] You do not have a pending TPA request from that player.");
        assertShows(run("/tpalogs Alex"), "Cross-world request disallowed", "Recipient settings disallow request");
    }

    @Test
    void countdownIgnoresHeadTurnsAndTheDestinationPlayer() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve /tpa Alex", "Alex /tpaaccept Steve");
        // Steve's move keeps him at 0 64 0, where he already was, and Alex moving or taking damage
        // does not count, so the teleport completes.
        String moves = run("move Steve 0 64 0", "move Alex 3 64 3", "damage Alex", "wait 5");
        assertShows(moves, "Steve is now at world 0.0 64.0 0.0");
        assertHidden(moves, "cancelled");
        // With no delay, movement allowed and damage ignored, the teleport runs within one tick of
        // acceptance and prints no countdown.
        restart("teleport-delay-seconds: 0", "allow-movement-during-tpa: true", "cancel-on-damage-during-tpa: false");
        run("join Steve", "join Alex", "op Steve", "Steve /tpa Alex");
        String instant = run("Alex /tpaaccept Steve", "move Steve 7 64 7", "damage Steve", "wait 0.05");
        assertShows(instant, "Steve is now at world 0.0 64.0 0.0");
        assertHidden(instant, "Teleporting in", "cancelled");
    }

    @Test
    void settingsChangesTakeEffect() throws Exception {
        start();
        run("join Steve", "join Alex", "join Zed", "join Bob", "op Zed", "Steve /tpa Alex", "Zed /tpa Alex");
        // Turning on Only Staff TPA cancels plain Steve's pending request but keeps op Zed's.
        String onlyStaff = run("Alex /tpasettings", "click Alex 15");
        assertShows(onlyStaff, "[Steve] Alex is not accepting TPA requests from you.");
        assertHidden(onlyStaff, "[Zed] Alex is not accepting");
        assertShows(run("wait 0.05", "click Alex 11"), "[Zed] Alex is not accepting TPA requests from you.");
        assertShows(run("Zed /tpa Alex"), "[Zed] Alex is not accepting TPA requests from you.");
        // Requests back on, Only Staff TPA off, TPAuto on, each click a tick after the last.
        run("wait 0.05", "click Alex 11", "wait 0.05", "click Alex 15", "wait 0.05", "click Alex 13");
        assertShows(run("Bob /tpa Alex"), "[Alex] Automatically accepted the TPA request from Bob.",
                "[Bob] Teleporting in 5 seconds.");
    }

    @Test
    void cooldownRoundsUpToWholeSeconds() {
        CooldownTracker cooldowns = new CooldownTracker();
        UUID player = UUID.randomUUID();
        // Two seconds from millisecond 0, with remaining time rounded up: 1999 ms left at 1 reads
        // as 2 s, and 1 ms left at 1999 reads as 1 s.
        cooldowns.start(player, 2L, 0L);
        assertEquals(2L, cooldowns.remainingSeconds(player, 1L));
        assertEquals(1L, cooldowns.remainingSeconds(player, 1000L));
        assertEquals(1L, cooldowns.remainingSeconds(player, 1999L));
        assertEquals(0L, cooldowns.remainingSeconds(player, 2000L));
        // A zero-length cooldown has nothing left even at its start.
        cooldowns.start(player, 0L, 0L);
        assertEquals(0L, cooldowns.remainingSeconds(player, 0L));
    }

    @Test
    void auditEntryReadsBackFromADamagedMap() {
        AuditEntry entry = new AuditEntry(5L, "DENIED", "Alex", "TPA", "Denied by target");
        assertEquals(entry, AuditEntry.fromMap(entry.toMap()));
        // A timestamp that is not a number reads as 0, and the missing fields take their defaults.
        assertEquals(new AuditEntry(0L, "UNKNOWN", "Unknown", "-", ""), AuditEntry.fromMap(Map.of("timestamp", "soon")));
        assertEquals(AuditEntry.fromMap(Map.of()).displayTime(), AuditEntry.fromMap(Map.of("timestamp", 0)).displayTime());
    }
}
