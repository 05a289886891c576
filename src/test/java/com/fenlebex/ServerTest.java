package com.fenlebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server on a fresh folder with FenleBex loaded from its plugin.yml, as a server does. */
abstract class ServerTest {
    /**
     * A fresh folder for each test, so files never carry over between tests.
     */
    @TempDir
    Path root;
    StandInServer server;

    @BeforeEach
    void enable() throws Exception {
        // Server output is dropped; run() returns what the tests check.
        server = new StandInServer(root, new PrintStream(OutputStream.nullOutputStream()));
        // Loads the built classes, so the main code must be compiled first.
        server.load(Path.of("target/classes"));
    }

    @AfterEach
    void disable() {
        // Also runs after tests that stopped the server themselves, so stop is called twice there.
        server.stop();
    }

    /**
     * The same folder is kept, so saved files survive the restart.
     */
    void restart() throws Exception {
        disable();
        enable();
    }

    /** Runs typed commands and returns every line they printed. */
    List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) {
            printed.addAll(server.run(line));
        }
        return printed;
    }

    File file(String name) {
        return root.resolve("plugins/FenleBex/" + name).toFile();
    }

    YamlConfiguration yaml(String name) {
        // Reads the disk, so it shows only what the plug-in has saved.
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /**
     * Changes only the file; the plug-in sees it after a reload or restart.
     */
    void write(String name, String path, Object value) throws Exception {
        YamlConfiguration yaml = yaml(name);
        yaml.set(path, value);
        yaml.save(file(name));
    }

    /** Sets a config.yml value and reloads through the console command. */
    void config(String path, Object value) throws Exception {
        write("config.yml", path, value);
        run("/biomemode reload");
    }

    /** The UUID the stand-in gives a player's name. */
    static String uuid(String name) {
        // The name is lowercased first, so "Bob" and "bob" get one UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Asserts how the status line of the player begins, e.g. "SURVIVAL, health 20.0/22.0". */
    void assertStatus(String player, String begins) {
        String status = run("status " + player).get(0);
        assertTrue(status.startsWith("[" + player + " status] " + begins), status);
    }

    static void assertPrinted(List<String> printed, String expected) {
        // Matches a whole printed line exactly.
        assertTrue(printed.contains(expected), () -> "no line \"" + expected + "\" in\n" + String.join("\n", printed));
    }

    static void assertNotPrinted(List<String> printed, String unexpected) {
        // Fails if any line merely contains the text.
        assertTrue(printed.stream().noneMatch(line -> line.contains(unexpected)), () -> "\"" + unexpected + "\" in\n" + String.join("\n", printed));
    }
}
