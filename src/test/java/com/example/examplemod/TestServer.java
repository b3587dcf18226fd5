/*
 * Wraps one ExampleServer over a test's game dir and captures everything it prints in a single
 * buffer. play empties that buffer before running its lines, so each call returns only its own
 * output. start builds a new server each time, so players and open menus are lost across a stop
 * and start, while files in the game dir stay. write seeds logs or config before start, and log
 * reads a file back from blocktrace_logs.
 */
package com.example.examplemod;

import com.example.examplemod.data.ActionType;
import com.example.examplemod.data.LogEntry;
import com.google.gson.Gson;

import host.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The example server over a test's own game dir, with what it prints captured.
 */
final class TestServer {
    private final Path gameDir;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ExampleServer server;

    TestServer(Path gameDir) {
        this.gameDir = gameDir;
    }

    TestServer start() throws ReflectiveOperationException {
        server = new ExampleServer(gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.start(CoreProtectMod.class);
        return this;
    }

    void stop() {
        server.stop();
    }

    /**
     * Plays the lines and returns what they printed.
     */
    String play(String... lines) {
        printed.reset();
        for (String line : lines) {
            server.run(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    List<String> log(String file) throws IOException {
        return Files.readAllLines(gameDir.resolve("blocktrace_logs").resolve(file), StandardCharsets.UTF_8);
    }

    void write(String file, String... lines) throws IOException {
        // Creates blocktrace_logs or config first, so that files can be seeded before the server
        // has run.
        Files.createDirectories(gameDir.resolve(file).getParent());
        Files.write(gameDir.resolve(file), List.of(lines), StandardCharsets.UTF_8);
    }

    /**
     * A block-log.jsonl line for a change that many minutes ago at x 64 z.
     */
    static String entry(int minutesAgo, int x, int z, String player, ActionType action, String before, String after) {
        // The long literal keeps minutesAgo * 60_000 from overflowing int; for example, 90 minutes
        // puts the timestamp 5,400,000 ms before now. y is always 64, the uuid is "uuid-" plus the
        // name, and the metadata is null.
        return new Gson().toJson(new LogEntry(System.currentTimeMillis() - minutesAgo * 60_000L, "minecraft:overworld",
                new BlockPos(x, 64, z), "uuid-" + player, player, action, before, after, null));
    }
}
