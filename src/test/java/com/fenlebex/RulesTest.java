/*
 * Checks the edge rules behind those jobs on the same server setup: config values raised to a
 * floor, biome names written loosely, heart limits for killer and victim apart, refused commands
 * that leave the files alone, and stored entries with bad UUIDs or too many hearts. Each test
 * edits YAML files with write() or config(), then reloads or joins and reads the printed lines or
 * the files back.
 */
package com.fenlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: config clamps and names, lifesteal limits, command mistakes, stored data. */
class RulesTest extends ServerTest {

    @Test
    void configClampsTheMinimumAndTheSaveInterval() throws Exception {
        write("players.yml", "players." + uuid("Bob") + ".hearts", 0);
        write("config.yml", "heart-limits.minimum-hearts", 0);
        config("settings.storage.auto-save-interval-seconds", 1);
        run("join Alice", "join Bob");
        // A minimum of 0 is raised to 1 heart, and Bob's stored 0 with it: 1 × 2 = 2 maximum
        // health.
        assertStatus("Bob", "SURVIVAL, health 2.0/2.0");
        // An interval of 1 second is raised to 30: nothing is saved after 599 ticks, and Alice's
        // entry is saved at tick 600.
        run("tick 599");
        assertNull(yaml("players.yml").getConfigurationSection("players." + uuid("Alice")));
        run("tick 1");
        assertEquals("Alice", yaml("players.yml").getString("players." + uuid("Alice") + ".name"));
    }

    @Test
    void biomeMappingsSkipUnknownNamesAndAcceptSpacedOnes() throws Exception {
        List<String> warnings = List.of("[FenleBex] WARNING: Ignoring unknown biome in config.yml: NOWHERE",
                "[FenleBex] WARNING: Ignoring unknown biome mode for DESERT: NOPE");
        // The whole section is replaced, so DESERT keeps no default mapping; with its mode
        // rejected it reads Normal below.
        write("config.yml", "biome-mappings", Map.of("NOWHERE", "LIFESTEAL", "DESERT", "NOPE", "dark forest", "keep-inventory"));
        List<String> reloaded = run("/biomemode reload");
        warnings.forEach(warning -> assertPrinted(reloaded, warning));
        // Alice stands in the DARK_FOREST column, which "dark forest" resolved to.
        run("join Alice", "biome 0 0 DARK_FOREST", "biome 100 0 DESERT");
        assertEquals("[Alice] [FenleBex] Mode: Keep Inventory", run("Alice /biomemode info").get(0));
        assertEquals("[Alice] [FenleBex] Mode: Normal", run("tp Alice 100 64 0", "Alice /biomemode info").get(0));
    }

    @Test
    void lifestealStopsAtTheLimitsAndGuardsEachDirection() throws Exception {
        // Carol starts at the minimum of 9; Alice and Bob start at 10, which equals the maximum
        // set below.
        write("players.yml", "players." + uuid("Carol") + ".hearts", 9);
        write("config.yml", "heart-limits.minimum-hearts", 9);
        config("heart-limits.maximum-hearts", 10);
        run("join Alice", "join Bob", "join Carol", "biome 0 0 DESERT");
        // Alice at the maximum gains nothing, yet Bob still loses a heart, down to 9.
        List<String> atMaximum = run("kill Bob Alice");
        assertPrinted(atMaximum, "[Alice] [FenleBex] You are at the maximum hearts.");
        assertPrinted(atMaximum, "[Bob] [FenleBex] Alice stole 1 heart(s) from you.");
        // Bob at 9 is below the maximum, so he gains from Alice, who drops to the minimum of 9.
        assertPrinted(run("kill Alice Bob"), "[Bob] [FenleBex] You stole 1 heart(s) from Alice.");
        // Alice now sits at the minimum, so Carol gains nothing and no stole message is printed.
        List<String> atMinimum = run("kill Alice Carol");
        assertPrinted(atMinimum, "[Carol] [FenleBex] Alice is at the minimum hearts.");
        assertNotPrinted(atMinimum, "stole");
    }

    @Test
    void commandMistakesAndGatesAnswerWithoutChangingAnything() throws Exception {
        run("join Bob");
        assertEquals(List.of("[Bob] [FenleBex] You do not have permission to do that."), run("Bob /biomemode revive Bob"));
        assertEquals(List.of("[Bob] [FenleBex] You do not have permission to do that."), run("Bob /biomemode setmode plains hardcore"));
        String usage = "[console] [FenleBex] Usage: /biomemode <info|reload|revive <player>|setmode <biome> <mode>>";
        // A missing subcommand, an unknown one, and revive or setmode short of arguments all give
        // the same usage line.
        for (String mistake : List.of("/biomemode", "/biomemode fly", "/biomemode revive", "/biomemode setmode plains")) {
            assertEquals(List.of(usage), run(mistake));
        }
        assertEquals(List.of("[console] [FenleBex] Unknown biome: moon"), run("/biomemode setmode moon hardcore"));
        assertEquals(List.of("[console] [FenleBex] Unknown mode: flying"), run("/biomemode setmode plains flying"));
        // None of the refused calls wrote a PLAINS mapping.
        assertNull(yaml("config.yml").getString("biome-mappings.PLAINS"));
    }

    @Test
    void storedEntriesWithBadUuidsAreSkippedAndHeartsClamped() throws Exception {
        write("players.yml", "players.not-a-uuid.hearts", 20);
        write("players.yml", "players." + uuid("Bob") + ".hearts", 99);
        write("players.yml", "players." + uuid("Bob") + ".name", "Bob");
        write("hardcore.yml", "deaths.not-a-uuid.name", "Nobody");
        write("hardcore.yml", "deaths." + uuid("Carol") + ".name", "Carol");
        List<String> reloaded = run("/biomemode reload");
        assertPrinted(reloaded, "[FenleBex] WARNING: Ignoring invalid UUID in players.yml: not-a-uuid");
        assertPrinted(reloaded, "[FenleBex] WARNING: Ignoring invalid UUID in hardcore.yml: not-a-uuid");
        List<String> joined = run("join Carol");
        // Carol's death record comes from the file alone, so she joins as a spectator.
        assertPrinted(joined, "[Carol] game mode: SPECTATOR");
        assertPrinted(joined, "[Carol] [FenleBex] You are dead and stay a spectator until revived.");
        server.stop();
        // Bob's stored 99 hearts are written back as 40 on stop, so loading clamps the count.
        assertEquals(40, yaml("players.yml").getInt("players." + uuid("Bob") + ".hearts", 0));
    }
}
