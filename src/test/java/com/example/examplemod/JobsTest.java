/*
 * Plays each job of the mod through TestServer, the way a player would: each test starts the
 * example server over its own temporary game dir, types player actions into it, and checks the
 * chat and menu text printed and the two files under blocktrace_logs. Some tests seed
 * block-log.jsonl with TestServer.entry before start, so that loading and time windows can be
 * checked against changes of a known age. Each play call empties the capture first, so an
 * assertion sees only what that call's own lines printed. Menu slots are clicked by number, as the
 * tests use them: 0 is inspect, 1 the look-up, 2 rollback, 3 restore, 4 time, 5 radius, 6 filter,
 * 7 and 8 the pages, and history entries start at 9.
 */
package com.example.examplemod;

import static com.example.examplemod.TestServer.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.data.ActionType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of shared/jobs.md, played through the example server as a user would.
 */
class JobsTest {
    private static final String JSONL = "block-log.jsonl";
    private static final String READABLE = "block-log-readable.txt";

    @TempDir
    Path dir;

    /**
     * Only checks that each expected text appears somewhere in the output, not in what order, so
     * tests that depend on order compare whole strings instead.
     */
    private static void assertShows(String printed, String... expected) {
        for (String line : expected) {
            assertTrue(printed.contains(line), () -> "expected «" + line + "» in:\n" + printed);
        }
    }

    @Test
    void startLoadsTheLogSkippingBlankAndMalformedLinesAndStopDropsTheStorage() throws Exception {
        // The blank line and the malformed line sit between the two valid entries, so seeing both
        // carol's and dave's entries shows that loading carried on past both bad lines.
        TestServer server = new TestServer(dir);
        server.write("blocktrace_logs/" + JSONL, entry(5, 1, 0, "carol", ActionType.PLACE, "minecraft:air", "minecraft:stone"),
                "", "{not json", entry(4, 1, 0, "dave", ActionType.BREAK, "minecraft:stone", "minecraft:air"));
        server.start();
        // Both seeded entries are at 1 64 0, the block alice looks at, and click 1 is the look-up
        // of that block.
        String printed = server.play("join alice 0 64 0 op", "look alice 1 64 0", "cmd alice blocktrace", "click alice 1");
        assertShows(printed, "BLOC POSÉ | carol", "BLOC CASSÉ | dave");
        server.stop();
        assertNull(CoreProtectMod.getStorage());
    }

    @Test
    void configValuesComeFromTheFileKeptInsideTheirRanges() throws Exception {
        TestServer server = new TestServer(dir);
        server.write("config/blocktrace-common.toml", "[general]", "maxRollbackEntries = 5", "defaultLookupMinutes = 120");
        // The 150 changes are all 90 minutes old; x = i % 15 gives 0 to 14 and z = i / 15 gives 0
        // to 9, so each lands on its own block of a 15 by 10 area.
        String[] log = new String[150];
        for (int i = 0; i < log.length; i++) {
            log[i] = entry(90, i % 15, i / 15, "carol", ActionType.PLACE, "minecraft:air", "minecraft:stone");
        }
        server.write("blocktrace_logs/" + JSONL, log);
        server.start();
        // Click 0 turns inspect on, and closing the menu makes the next hit inspect instead of
        // break; the 90-minute entry shows only because the window of 120 minutes covers it
        // (RulesTest shows that the default of 60 does not).
        server.play("join alice 5 64 5 op", "cmd alice blocktrace", "click alice 0", "close alice");
        // 120 minutes reach the 90 minute old changes; 5 rollback entries are brought up to 100.
        assertShows(server.play("hit alice 1 64 0"), "BLOC POSÉ | carol");
        // Click 2 arms the rollback and the hit at 5 64 5 sets it off. Nearly all 150 positions
        // lie within the default radius of 10 around that block, far more than the cap, so the
        // count of 100 is the cap at work.
        assertShows(server.play("cmd alice blocktrace", "click alice 4", "click alice 2", "hit alice 5 64 5"),
                "[alice] [BlockTrace] Rollback effectué : 100 blocs.");
    }

    @Test
    void theCommandOpensTheMenuForAnOperatorOnly() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "join bob 0 64 0");
        for (String command : List.of("cmd alice blocktrace", "cmd alice blocktrace gui")) {
            // Both the bare command and its gui form must open the same menu for alice.
            assertShows(server.play(command), "BlockTrace GUI\n  0: Inspect: OFF", "[alice] [BlockTrace] GUI ouverte");
        }
        // bob joined without op, so the test expects the dispatcher's unknown-command reply and no
        // menu.
        String printed = server.play("cmd bob blocktrace");
        assertShows(printed, "[bob] Unknown or incomplete command");
        assertFalse(printed.contains("BlockTrace GUI"));
    }

    @Test
    void aBreakIsLoggedInMemoryAndInBothFiles() throws Exception {
        TestServer server = new TestServer(dir).start();
        // The only output of these four lines is the block query, so neither the place nor the hit
        // prints anything. With inspect off, the hit breaks the block.
        assertEquals("minecraft:air\n", server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone",
                "hit alice 1 64 0", "block 1 64 0"));
        assertTrue(server.log(JSONL).get(1).contains("\"action\":\"BREAK\",\"beforeBlock\":\"minecraft:stone\",\"afterBlock\":\"minecraft:air\""));
        assertTrue(server.log(READABLE).get(1).endsWith("(1, 64, 0) BLOC CASSÉ | alice | avant=Stone | après=Air"));
        // Opening the menu with no clicks already lists the history, including the break.
        assertShows(server.play("cmd alice blocktrace"), "BLOC CASSÉ | alice");
    }

    @Test
    void aPlaceKeepsTheBlockItReplaced() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0", "place alice 1 64 0 minecraft:stone", "place alice 1 64 0 minecraft:oak_planks");
        // The before value is the stone that the planks replaced, not the air that was there
        // before the stone.
        assertTrue(server.log(READABLE).get(1).endsWith("BLOC POSÉ | alice | avant=Stone | après=Oak Planks"));
    }

    @Test
    void explosionsAreLoggedUnderTheirSource() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0");
        // For the empty source the trim drops the trailing space, so explode gets no source and
        // the line names just "Explosion".
        String[] sources = {"tnt", "creeper", "alice", ""};
        for (int i = 0; i < sources.length; i++) {
            // The stones are 10 blocks apart, beyond the radius of 2, so each explosion breaks
            // only its own stone and each iteration adds a place line and a break line.
            server.play("place alice " + i * 10 + " 64 0 minecraft:stone", ("explode " + i * 10 + " 64 0 2 " + sources[i]).trim());
        }
        // A rebuilt block blown up again is logged again.
        server.play("place alice 0 64 0 minecraft:stone", "explode 0 64 0 2 tnt");
        List<String> readable = server.log(READABLE);
        // Four pairs plus the rebuilt pair give 10 lines: places at even indices and breaks at odd
        // ones, so index 9 is the second blast at 0 64 0.
        assertEquals(10, readable.size());
        assertTrue(readable.get(9).endsWith("(0, 64, 0) BLOC CASSÉ | Explosion TNT | avant=Stone | après=Air | explosion"));
        assertTrue(readable.get(1).endsWith("BLOC CASSÉ | Explosion TNT | avant=Stone | après=Air | explosion"));
        assertTrue(readable.get(3).contains("| Explosion Creeper |"));
        assertTrue(readable.get(5).contains("| Explosion alice |"));
        assertTrue(readable.get(7).contains("| Explosion |"));
        // The explosion with no source still removes the stone at 30 64 0.
        assertEquals("minecraft:air\n", server.play("block 30 64 0"));
    }

    @Test
    void containerChangesAreLoggedAsTheirDifferenceAndMovesAreNot() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0", "place alice 1 64 0 minecraft:chest");
        // The first open shows the empty chest titled Chest; the reopened one lists the 5 diamonds
        // in slot 0.
        assertShows(server.play("open alice 1 64 0", "put alice 0 minecraft:diamond 5", "close alice", "open alice 1 64 0"),
                "Chest\n", "Chest\n  0: minecraft:diamond");
        // Moving the 5 diamonds from slot 0 to slot 7 leaves the chest's totals unchanged, so no
        // line is expected, and the size of 3 below confirms it.
        server.play("put alice 0 minecraft:diamond 0", "put alice 7 minecraft:diamond 5", "close alice");
        // Slot 7 drops from 5 diamonds to 2 (-3) and slot 8 gains 4 stone (+4). The JSONL metadata
        // keeps the raw ids, while the readable file prints pretty names.
        server.play("open alice 1 64 0", "put alice 7 minecraft:diamond 2", "put alice 8 minecraft:stone 4", "close alice");
        List<String> readable = server.log(READABLE);
        assertEquals(3, readable.size());
        assertTrue(readable.get(1).endsWith("COFFRE MODIFIÉ | alice | avant=Chest | après=Chest | ajouté: +5 Diamond"));
        assertTrue(server.log(JSONL).get(2).contains("\"metadata\":\"ajouté: +4 minecraft:stone | retiré: -3 minecraft:diamond\""));
        // Beside another chest it opens as a double chest, and a change in the other half counts too.
        server.play("place alice 2 64 0 minecraft:chest", "open alice 1 64 0", "put alice 30 minecraft:stone 1", "close alice");
        assertTrue(server.log(READABLE).get(4).endsWith("(1, 64, 0) COFFRE MODIFIÉ | alice | avant=Chest | après=Chest | ajouté: +1 Stone"));
    }

    @Test
    void bucketsLogFillsWhereTheyTakeAndEmptiesOnTheFace() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0", "place alice 1 64 0 minecraft:stone");
        // The water lands on the neighbour at the up face, 1 65 0, not on the stone that was
        // clicked.
        assertEquals("minecraft:water\n", server.play("use alice 1 64 0 up minecraft:water_bucket", "block 1 65 0"));
        // An empty bucket used on the water block takes it away.
        assertEquals("minecraft:air\n", server.play("use alice 1 65 0 up minecraft:bucket", "block 1 65 0"));
        // Neither stone nor dry stairs hold a fluid, so neither click is a fill.
        assertEquals("minecraft:oak_stairs\n", server.play("use alice 1 64 0 up minecraft:bucket",
                "place alice 3 64 0 minecraft:oak_stairs", "use alice 3 64 0 up minecraft:bucket", "block 3 64 0"));
        List<String> readable = server.log(READABLE);
        // Four lines: the stone place, the emptying and the filling at 1 65 0, and the stairs
        // place; the two dry clicks add none.
        assertEquals(4, readable.size());
        assertTrue(readable.get(1).endsWith("(1, 65, 0) SEAU VIDÉ | alice | avant=Air | après=Water | seau vidé item=Water Bucket"));
        assertTrue(readable.get(2).endsWith("(1, 65, 0) SEAU REMPLI | alice | avant=Water | après=Air | seau rempli"));
    }

    @Test
    void inspectModeShowsABlocksChangesInsteadOfBreakingOrUsingIt() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone", "cmd alice blocktrace");
        assertShows(server.play("click alice 0"), "[alice] [BlockTrace] Inspect activé", "0: Inspect: ON");
        server.play("close alice");
        // A block with no entries gets the no-log message.
        assertShows(server.play("hit alice 2 64 0"), "[alice] Aucun log trouvé pour ce bloc.");
        // In inspect mode the hit lists the entries, and the following block query shows the stone
        // was not broken.
        assertShows(server.play("hit alice 1 64 0", "block 1 64 0"), "[alice] Bloc: 1, 64, 0",
                "[alice] • BLOC POSÉ | alice | ", "[alice]   Avant: Air  →  Après: Stone", "minecraft:stone");
        // The use shows the clicked block 1 64 0 instead of pouring water, so 1 65 0 stays air;
        // the log size of 1 shows neither action was logged.
        assertShows(server.play("use alice 1 64 0 up minecraft:water_bucket", "block 1 65 0"), "[alice] Bloc: 1, 64, 0", "minecraft:air");
        assertEquals(1, server.log(READABLE).size());
    }

    @Test
    void theLookUpShowsTheBlockLookedAt() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone", "cmd alice blocktrace");
        // The join set no look target and the menu was opened without a look, so the look-up has
        // no block to show.
        assertShows(server.play("click alice 1"), "[alice] [BlockTrace] Regarde un bloc d'abord.");
        assertShows(server.play("look alice 1 64 0", "click alice 1"), "[alice] • BLOC POSÉ | alice");
    }

    @Test
    void aRollbackRevertsTheAreaOfTheClickedBlock() throws Exception {
        TestServer server = new TestServer(dir).start();
        // Click 2 arms the rollback and the hit at 5 64 5, an air block, sets it off. 1 64 0 and 2
        // 64 0 lie within the radius and go back to the state before their oldest change, air in
        // both cases, while 40 64 0 is out of reach and keeps its stone.
        String printed = server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone", "hit alice 1 64 0",
                "place alice 2 64 0 minecraft:stone", "place alice 2 64 0 minecraft:oak_planks", "place alice 40 64 0 minecraft:stone",
                "cmd alice blocktrace", "click alice 2", "hit alice 5 64 5", "block 1 64 0", "block 2 64 0", "block 40 64 0");
        assertShows(printed, "[alice] [BlockTrace] Rollback armé.", "[alice] [BlockTrace] Rollback effectué : 2 blocs.",
                "minecraft:air\nminecraft:air\nminecraft:stone\n");
        // Only the five player changes are logged; neither the rollback nor the hit that set it
        // off adds a line.
        assertEquals(5, server.log(READABLE).size());
    }

    @Test
    void aRestoreReappliesTheNewestChanges() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone", "place alice 1 64 0 minecraft:oak_planks",
                "cmd alice blocktrace", "click alice 2", "hit alice 1 64 0");
        // The rollback leaves air, which is the before value of the first place, and the restore
        // puts back the after value of the newest change, oak planks.
        String printed = server.play("block 1 64 0", "cmd alice blocktrace", "click alice 3", "hit alice 1 64 0", "block 1 64 0");
        assertShows(printed, "minecraft:air\n", "[alice] [BlockTrace] Restore effectué : 1 blocs.", "minecraft:oak_planks\n");
    }

    @Test
    void theMenuSettingsCycle() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "join bob 0 64 0", "place alice 1 64 0 minecraft:stone",
                "place bob 1 64 0 minecraft:dirt", "look alice 1 64 0", "cmd alice blocktrace");
        // The time setting steps 60, 180, 720, 15 and back to 60; the radius below steps 10, 20,
        // 30, 5 and back to 10.
        assertShows(server.play("click alice 4", "click alice 4", "click alice 4", "click alice 4"),
                "4: Temps: 180 min", "4: Temps: 720 min", "4: Temps: 15 min", "4: Temps: 60 min");
        assertShows(server.play("click alice 5", "click alice 5", "click alice 5", "click alice 5"),
                "5: Rayon: 20 blocs", "5: Rayon: 30 blocs", "5: Rayon: 5 blocs", "5: Rayon: 10 blocs");
        // With both players' places on the looked-at block, the filter steps from all to bob, then
        // to alice, then back to all. bob's later place is listed first under all.
        String bob = server.play("click alice 6");
        assertShows(bob, "6: Filtre: bob", "9: BLOC POSÉ | bob");
        assertFalse(bob.contains("| alice |"));
        assertShows(server.play("click alice 6"), "6: Filtre: alice", "9: BLOC POSÉ | alice");
        assertShows(server.play("click alice 6"), "6: Filtre: Tous", "9: BLOC POSÉ | bob", "10: BLOC POSÉ | alice");
    }

    @Test
    void theHistoryListPagesWithWrapAndEchoesAnEntry() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op");
        // i % 7 - 3 and i / 7 - 3 give 46 distinct blocks with x and z from -3 to 3. The 45
        // history slots from 9 to 53 fill page 1, which leaves one entry on page 2 at slot 9.
        for (int i = 0; i < 46; i++) {
            server.play("place alice " + (i % 7 - 3) + " 64 " + (i / 7 - 3) + " minecraft:stone");
        }
        String first = server.play("cmd alice blocktrace");
        assertShows(first, "7: Page précédente | Page 1/2", "53: BLOC POSÉ | alice");
        assertShows(server.play("click alice 8"), "8: Page suivante | Page 2/2", "9: BLOC POSÉ");
        // Next on the last page wraps to page 1, and below, previous on page 1 wraps to page 2.
        assertShows(server.play("click alice 8"), "Page 1/2", "53: BLOC POSÉ");
        assertShows(server.play("click alice 7"), "Page 2/2");
        // Clicking a history entry repeats it in chat.
        assertShows(server.play("click alice 9"), "[alice] BLOC POSÉ | alice | ");
    }

    @Test
    void loggedChangesOutliveARestart() throws Exception {
        TestServer server = new TestServer(dir).start();
        server.play("join alice 0 64 0 op", "place alice 1 64 0 minecraft:stone");
        server.stop();
        // start builds a fresh ExampleServer, so alice must join again; only the log files carry
        // over.
        server.start();
        assertShows(server.play("join alice 0 64 0 op", "cmd alice blocktrace", "click alice 0", "hit alice 1 64 0"),
                "[alice] • BLOC POSÉ | alice");
        assertShows(server.play("cmd alice blocktrace", "click alice 2", "hit alice 1 64 0", "block 1 64 0"),
                "Rollback effectué : 1 blocs.", "minecraft:air");
    }
}
