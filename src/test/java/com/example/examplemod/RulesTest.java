/*
 * Checks the rules under the jobs more closely: how one player's container changes fold into one
 * entry, which change rollback and restore take at each position within the time window, that the
 * block look-up keeps that window, and how LogStorage prints ids and metadata.
 */
package com.example.examplemod;

import static com.example.examplemod.TestServer.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.data.ActionType;
import com.example.examplemod.data.LogStorage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the jobs rest on.
 */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void containerChangesOfOnePlayerFoldIntoOneLine() throws Exception {
        TestServer server = new TestServer(dir).start();
        // alice's first session adds 3 stone; her second cuts slot 0 to 2 (-1) and adds 1 diamond.
        // The folded entry expected is +2 Stone and +1 Diamond, while bob's +1 Dirt stays a
        // separate second entry.
        server.play("join alice 0 64 0 op", "join bob 0 64 0", "place alice 1 64 0 minecraft:chest",
                "open alice 1 64 0", "put alice 0 minecraft:stone 3", "close alice",
                "open alice 1 64 0", "put alice 0 minecraft:stone 2", "put alice 1 minecraft:diamond 1", "close alice",
                "open bob 1 64 0", "put bob 5 minecraft:dirt 1", "close bob");
        String printed = server.play("cmd alice blocktrace", "click alice 0", "close alice", "hit alice 1 64 0");
        assertTrue(printed.contains("[alice]   Détail: ajouté: +1 Dirt\n"), printed);
        assertTrue(printed.contains("[alice]   Détail: ajouté: +1 Diamond, +2 Stone\n"), printed);
        assertEquals(2, printed.lines().filter(line -> line.startsWith("[alice] • COFFRE MODIFIÉ")).count(), printed);
    }

    @Test
    void rollbackTakesTheOldestChangeAndRestoreTheNewestOncePerPositionInTheWindow() throws Exception {
        TestServer server = new TestServer(dir);
        // Only the entries at x 1 and 2 fall within the default 60-minute window; at 1 64 0 the
        // oldest of them has before dirt and the newest has after oak planks.
        server.write("blocktrace_logs/block-log.jsonl",
                entry(120, 3, 0, "carol", ActionType.PLACE, "minecraft:air", "minecraft:stone"),
                entry(30, 1, 0, "carol", ActionType.PLACE, "minecraft:dirt", "minecraft:stone"),
                entry(20, 1, 0, "dave", ActionType.BREAK, "minecraft:stone", "minecraft:air"),
                entry(10, 1, 0, "carol", ActionType.PLACE, "minecraft:air", "minecraft:oak_planks"),
                entry(5, 2, 0, "carol", ActionType.CONTAINER_CHANGE, "minecraft:chest", "minecraft:chest"));
        server.start();
        server.play("join alice 0 64 0 op");
        // The regex strips everything up to the last line holding "armé" (the menu and the armed
        // message), leaving the result. Only 1 64 0 is restored: 2 and 3 stay air.
        assertEquals("[alice] [BlockTrace] Restore effectué : 1 blocs.\nminecraft:oak_planks\nminecraft:air\nminecraft:air\n",
                server.play("cmd alice blocktrace", "click alice 3", "hit alice 1 64 0", "block 1 64 0", "block 2 64 0", "block 3 64 0")
                        .replaceAll("(?s).*armé[^\n]*\n", ""));
        // The rollback takes the oldest change in the window at 1 64 0, carol's dirt to stone, so
        // dirt comes back.
        assertTrue(server.play("cmd alice blocktrace", "click alice 2", "hit alice 1 64 0", "block 1 64 0")
                .endsWith("[alice] [BlockTrace] Rollback effectué : 1 blocs.\nminecraft:dirt\n"));
        // The filter cycles all, carol, dave: dave's change alone is rolled back.
        assertTrue(server.play("look alice 1 64 0", "cmd alice blocktrace", "click alice 6", "click alice 6", "click alice 2",
                "hit alice 1 64 0", "block 1 64 0").endsWith("Rollback effectué : 1 blocs. Joueur: dave\nminecraft:stone\n"));
    }

    @Test
    void theBlockLookUpKeepsItsTimeWindow() throws Exception {
        TestServer server = new TestServer(dir);
        server.write("blocktrace_logs/block-log.jsonl", entry(90, 1, 0, "carol", ActionType.PLACE, "minecraft:air", "minecraft:stone"));
        server.start();
        // The entry is 90 minutes old and the default window is 60 minutes, so nothing shows and
        // no history slot 9 appears.
        String inspect = server.play("join alice 0 64 0 op", "look alice 1 64 0", "cmd alice blocktrace", "click alice 1");
        assertTrue(inspect.contains("[alice] Aucun log trouvé pour ce bloc."), inspect);
        assertFalse(inspect.contains("9: "), inspect);
        // One click moves the time setting to 180 minutes, which covers the 90-minute entry.
        assertTrue(server.play("click alice 4").contains("9: BLOC POSÉ | carol"));
    }

    @Test
    void idsAndMetadataArePrettyPrinted() {
        // The namespace is dropped and the underscore-separated words are capitalized. Blank text
        // gives Inconnu, and an id with an empty path comes back unchanged.
        assertEquals("Oak Planks", LogStorage.prettyResource("minecraft:oak_planks"));
        assertEquals("Inconnu", LogStorage.prettyResource(" "));
        assertEquals("minecraft:", LogStorage.prettyResource("minecraft:"));
        // Each id inside the text is prettified, including the one after the comma; other text
        // such as "| x" is kept, and null metadata gives an empty string.
        assertEquals("ajouté: +2 Oak Log, +1 Block$1 | x", LogStorage.prettyMetadata("ajouté: +2 minecraft:oak_log, +1 mod:block$1 | x"));
        assertEquals("", LogStorage.prettyMetadata(null));
    }
}
