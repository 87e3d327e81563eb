package com.evlavan.darktpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * One test for each job the plug-in does, played as on the console.
 */
class JobsTest extends ServerTest {

    @Test
    void startWritesConfigFlushesDataAndStopDropsRequests() throws Exception {
        // The one given key is kept while the plug-in fills in the rest, which the next line
        // checks in config.yml.
        start("usercd: 30");
        assertShows(read("config.yml"), "usercd: 30", "staffcd: 0", "tpa-message:", "only-staff-tpa: false");
        // 4.95 s rounds to 99 ticks, one short of the 100 ticks at which data.yml first appears;
        // the 0.05 s below adds that last tick.
        run("join Steve", "join Alex", "wait 4.95");
        assertFalse(file("data.yml").exists());
        run("wait 0.05");
        assertShows(read("data.yml"), "last-name: Steve");

        run("Steve /tpa Alex");
        // Disabling with a request still open must save it, as the REQUESTED event in data.yml
        // shows.
        server.disable();
        assertShows(read("data.yml"), "event: REQUESTED");
        // Sixty-one seconds later nothing is printed, so the request's 60 s expiry did not fire
        // once the plug-in was disabled.
        assertEquals("", run("wait 61"));
    }

    @Test
    void tpaPromptsTheTargetWithButtons() throws Exception {
        start();
        run("join Steve", "join Alex");
        assertShows(run("Steve /tpa Alex"), "[Steve] TPA request sent to Alex.",
                "[Alex] Steve wants to teleport to you.", "[Alex] [Accept](/tpaaccept Steve) [Deny](/tpdeny Steve)");
        assertShows(run("Alex /tpa Nobody", "Alex /tpa", "/tpa Steve"), "[Alex] That player is not online.",
                "[Alex] /tpa <player>", "[Console] This command can only be used in-game.", "[Console] /tpa <player>");
        assertShows(run("perm Alex DTPA.user.TPA false", "Alex /tpa Steve"),
                "[Alex] You do not have permission to use this command.");
    }

    @Test
    void tpahereMovesTheTargetToTheRequester() throws Exception {
        start();
        run("join Steve", "join Alex", "move Steve 10 64 -3");
        assertShows(run("Steve /tpahere Alex"), "[Alex] Steve wants you to teleport to them.");
        // Five seconds is 100 ticks, which ends the countdown; for /tpahere the target moves to
        // the requester's spot, here 10 64 -3.
        assertShows(run("Alex /tpaaccept Steve", "wait 5"), "[Alex] Teleporting in 5 seconds.",
                "Alex is now at world 10.0 64.0 -3.0", "[Alex] Teleport complete.");
    }

    @Test
    void acceptCountsDownToWhereTheTargetStoodAtAcceptance() throws Exception {
        start();
        run("join Steve", "join Alex", "move Alex 5 64 5", "Steve /tpa Alex");
        // The lower-case name still finds Steve's request, so names are matched without regard to
        // case.
        assertShows(run("Alex /tpaaccept steve"), "[Steve] Alex accepted your TPA request.",
                "[Alex] Accepted the TPA request from Steve.", "[Steve] Teleporting in 5 seconds.");
        assertHidden(run("move Alex 9 64 9", "wait 4.95"), "is now at");
        // The requester lands at 5 64 5, where the target stood when accepting, not at the 9 64 9
        // it moved to during the countdown.
        assertShows(run("wait 0.05"), "Steve is now at world 5.0 64.0 5.0");
        String logs = run("/tpalogs Steve");
        // The log lists entries newest first, so the later TELEPORTED entry comes before ACCEPTED.
        assertTrue(logs.indexOf("TELEPORTED TPA Alex") < logs.indexOf("ACCEPTED TPA Alex"), logs);
        assertShows(run("Alex /tpaaccept Steve"), "[Alex] You do not have a pending TPA request from that player.");
    }

    @Test
    void denyTellsTheRequesterAndDropsTheRequest() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve /tpa Alex");
        assertShows(run("Alex /tpdeny Steve"), "[Steve] Alex denied your TPA request.",
                "[Alex] Denied the TPA request from Steve.");
        assertShows(run("Alex /tpaaccept Steve", "/tpalogs Alex"),
                "[Alex] You do not have a pending TPA request from that player.", "DENIED TPA Steve - Denied by target");
    }

    @Test
    void anUnansweredRequestExpires() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve /tpa Alex");
        // 59.95 s is 1199 ticks; the expiry lands on tick 1200, 60 s after the request.
        assertHidden(run("wait 59.95"), "expired");
        assertShows(run("wait 0.05"), "[Steve] Your TPA request to Alex expired.",
                "[Alex] The TPA request from Steve expired.");
        assertShows(run("Alex /tpaaccept Steve", "/tpalogs Steve"),
                "You do not have a pending TPA request", "EXPIRED TPA Alex - Request timed out");
    }

    @Test
    void movingDamageAndQuittingCancelTheCountdown() throws Exception {
        start();
        run("join Steve", "join Alex", "join Zed", "op Steve", "op Zed", "Steve /tpa Alex", "Alex /tpaaccept Steve");
        String moved = run("move Steve 1 64 0", "move Steve 2 64 0");
        // Splitting with limit -1 gives one more piece than there are matches; two moves must
        // print a single cancellation for Steve.
        assertEquals(1, moved.split("\\[Steve] The teleport was cancelled.", -1).length - 1, moved);
        assertShows(moved, "[Alex] The teleport was cancelled.");
        run("Steve /tpa Alex", "Alex /tpaaccept Steve");
        assertShows(run("damage Steve"), "[Steve] The teleport was cancelled.");

        run("Steve /tpa Alex", "Alex /tpaaccept Steve", "Zed /tpa Alex");
        assertShows(run("quit Alex"), "[Steve] The teleport was cancelled.",
                "[Zed] The TPA request was cancelled because the other player left.");
        run("Zed /tpa Steve");
        // The requester leaving also cancels a pending request for the target who stays.
        assertShows(run("quit Zed"), "[Steve] The TPA request was cancelled because the other player left.");
        assertHidden(run("wait 61"), "Steve is now at", "expired");
        String logs = run("/tpalogs Steve");
        // Steve's four cancellations: by moving, by damage, by Alex quitting, and Zed's request
        // ended by Zed quitting.
        assertEquals(4, logs.split("CANCELLED", -1).length - 1, logs);
    }

    @Test
    void settingsMenuTogglesTheStoredValue() throws Exception {
        start();
        run("join Steve", "join Alex");
        // The menu is printed slot by slot: 11, 13 and 15 hold the three settings, and 22 names
        // the player being edited.
        assertShows(run("Steve /tpasettings"), "Steve sees menu DarkTPA Settings",
                "11: TPA Requests | Allow incoming TPA requests. |  | ENABLED", "13: TPAuto", "15: Only Staff TPA",
                "22: Editing: Steve");
        // The menu shows the new value once a tick has passed after the click.
        assertShows(run("click Steve 11", "wait 0.05"), "11: TPA Requests | Allow incoming TPA requests. |  | DISABLED");
        assertShows(run("Alex /tpa Steve"), "[Alex] Steve is not accepting TPA requests from you.");
        assertShows(run("Steve /tpasettings", "/tpasettings"), "[Steve] You must wait 80s before opening TPA settings",
                "[Console] This command can only be used in-game.");
    }

    @Test
    void settingsMenuCancelsEverythingAndClosesOnOthers() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve /tpasettings", "Alex /tpasettings");
        // While a player's own menu is open, a click on a slot with no setting or outside the
        // window (-999), a drag, a drop and a hand swap are all cancelled.
        assertShows(run("click Steve 40", "click Steve -999", "drag Steve 3", "drop Steve", "swap Steve"),
                "click Steve 40: cancelled", "click Steve -999: cancelled", "drag Steve 3: cancelled",
                "drop Steve: cancelled", "swap Steve: cancelled");
        // Alex clicking in Steve's open menu closes Alex's view, and with no menu open his drop is
        // no longer cancelled.
        assertShows(run("click Alex 11 Steve", "drop Alex"), "Alex closed the menu", "drop Alex: not cancelled");
        // Losing the permission mid-menu refuses the click and closes the menu; the next line
        // shows the setting stayed on.
        assertShows(run("perm Steve DTPA.user.settings false", "click Steve 11"),
                "[Steve] You do not have permission", "Steve closed the menu");
        assertShows(run("Alex /tpa Steve"), "[Steve] Alex wants to teleport to you.");
    }

    @Test
    void adminEditsAnotherPlayersSettingsOnlineOrOffline() throws Exception {
        start();
        run("join Steve", "join Alex", "op Alex", "quit Steve");
        // An op can edit a player who is offline, found by a lower-case name.
        assertShows(run("Alex /tpasettings steve"), "Alex sees menu DarkTPA Settings", "22: Editing: Steve");
        assertShows(run("click Alex 13", "wait 0.05"), "13: TPAuto | Automatically accept allowed TPA requests. |  | ENABLED");
        assertShows(run("Alex /tpasettings Nobody"), "[Alex] That player has never joined this server.");
        assertShows(run("join Bob", "Bob /tpasettings Alex"), "[Bob] You do not have permission");
        // Steve's TPAuto, set while he was offline, accepts Alex's request as soon as it is sent.
        assertShows(run("join Steve", "Alex /tpa Steve"), "Automatically accepted the TPA request from Alex.");
    }

    @Test
    void logsPageNewestFirstAndTrimTheOldest() throws Exception {
        // Each round below logs a REQUESTED and a DENIED for Steve, twelve entries against a cap
        // of eleven, so the first REQUESTED is trimmed.
        start("max-audit-entries-per-player: 11");
        run("join Steve", "join Alex", "join Bob", "op Steve");
        for (int round = 0; round < 6; round++) {
            run("Steve /tpa Alex", "Alex /tpdeny Steve");
        }
        String first = run("/tpalogs Steve");
        assertShows(first, "DarkTPA logs for Steve (1/2)", "Next page: /tpalogs Steve 2");
        assertTrue(first.indexOf("DENIED") < first.indexOf("REQUESTED"), first);
        // Page 9 falls back to the last page; with eleven entries newest first on two pages, that
        // page holds only the oldest DENIED.
        String last = run("/tpalogs Steve 9");
        assertShows(last, "(2/2)", "DENIED");
        assertHidden(last, "REQUESTED", "Next page");
        assertShows(run("/tpalogs Steve 0"), "(1/2)");
        // A page that is not a number, an unknown name, a known player with no history and a
        // player without permission each get their own message.
        assertShows(run("/tpalogs Steve x", "/tpalogs Nobody", "/tpalogs Bob", "Bob /tpalogs Steve"),
                "[Console] Page must be a positive number.", "[Console] That player has never joined this server.",
                "[Console] No DarkTPA audit history exists for Bob.", "[Bob] You do not have permission");
    }

    @Test
    void tabCompletesOnlineNamesInTheFirstArgument() throws Exception {
        start();
        run("join Steve", "join steve2", "join Alex");
        // Completion matches the start of online names ignoring case, for /tpalogs too, and offers
        // nothing once a second argument begins.
        assertShows(run("tab Alex /tpa ST", "tab Alex /tpalogs a", "tab Alex /tpa Alex "),
                "[Alex] completions: [Steve, steve2]", "[Alex] completions: [Alex]", "[Alex] completions: []");
    }

    @Test
    void settingsNamesAndAuditSurviveARestart() throws Exception {
        start();
        // Steve turns off requests while Alex's request is pending, which cancels it with a
        // reason, then leaves before the restart.
        run("join Steve", "join Alex", "Alex /tpa Steve", "Steve /tpasettings", "click Steve 11", "quit Steve");
        restart();
        run("join Alex", "op Alex");
        assertShows(run("/tpalogs steve"), "DarkTPA logs for Steve", "CANCELLED TPA Alex - Recipient settings changed");
        assertShows(run("join Steve", "Alex /tpa Steve"), "[Alex] Steve is not accepting TPA requests from you.");
    }

    @Test
    void messagesComeFromConfigWithPlaceholdersColoursAndLines() throws Exception {
        start("tpa-deny-message: '&c<user> &lsaid no\\n&7Try later'");
        run("join Steve", "join Alex", "Steve /tpa Alex");
        // <user> becomes the denying player's name, and each line reaches Steve as its own
        // message.
        assertShows(run("Alex /tpdeny Steve"), "[Steve] Alex said no\n", "[Steve] Try later\n");
        assertEquals("no-such-key", new MessageService(plugin).render("no-such-key", Map.of()));
    }
}
