package com.evlavan.darktpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in from its plugin.yml on the stand-in server and drives it with console lines.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    DarkTPAPlugin plugin;

    /**
     * Each line is written to config.yml first; the plug-in adds the other keys.
     */
    void start(String... configLines) throws Exception {
        if (configLines.length > 0) {
            Files.createDirectories(file("config.yml").getParentFile().toPath());
            Files.writeString(file("config.yml").toPath(), String.join("\n", configLines));
        }
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (DarkTPAPlugin) server.enable(getClass().getClassLoader());
    }

    void restart(String... configLines) throws Exception {
        // The old server's plug-ins are disabled first, so the files they save on disabling are on
        // disk for the new one.
        server.disable();
        start(configLines);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.disable();
        }
    }

    /**
     * Carries out console lines and returns what they printed.
     */
    String run(String... lines) {
        // Clearing first keeps output from earlier lines out of this result.
        output.reset();
        for (String line : lines) {
            server.execute(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    File file(String name) {
        // The data folder the server gives a plug-in named DarkTPA.
        return new File(folder, "plugins/DarkTPA/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }

    static void assertShows(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), () -> "missing \"" + text + "\" in:\n" + output);
        }
    }

    static void assertHidden(String output, String... unexpected) {
        for (String text : unexpected) {
            assertTrue(!output.contains(text), () -> "unexpected \"" + text + "\" in:\n" + output);
        }
    }
}
