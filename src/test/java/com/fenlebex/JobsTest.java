/*
 * Each test starts from a fresh server folder with the plugin loaded, types commands through
 * run(), which returns the printed lines, and then checks those lines, a player's status or the
 * YAML files on disk. Detection shows only after ticks, so a move or a config change is followed
 * by a tick command before anything is asserted. Players join at 0 64 0 in PLAINS, which the
 * default config maps to Normal; the tests also take DESERT as Lifesteal, BADLANDS as Headsteal,
 * DEEP_DARK as Hardcore, FOREST as Keep Inventory and MUSHROOM_FIELDS as Adventure.
 */
package com.fenlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;

/** One test a job of FenleBex, each through the stand-in server with the plug-in as it loads. */
class JobsTest extends ServerTest {

    @Test
    void enableWritesTheFilesAndStartsTheTimersAndDisableSaves() throws Exception {
        // The three YAML files exist straight after enable, before any command runs.
        assertTrue(file("config.yml").isFile() && file("players.yml").isFile() && file("hardcore.yml").isFile());
        assertPrinted(run("tab console /biomemode "), "[tab] info, reload, revive, setmode");
        // One tick is enough for the first scan to show the boss bar; Normal is coloured GREEN.
        assertPrinted(run("join Alice", "tick 1"), "[Alice bossbar] Biome: PLAINS | Mode: Normal (GREEN)");
        // stop() disables the plugin, and only then is players.yml read back from disk, so the
        // name entry is written on disable.
        server.stop();
        assertEquals("Alice", yaml("players.yml").getString("players." + uuid("Alice") + ".name"));
    }

    @Test
    void detectionShowsTheModeInBarsAndPlaysTheSoundOnAChange() throws Exception {
        List<String> joined = run("join Alice", "tick 5");
        assertPrinted(joined, "[Alice actionbar] Mode: Normal");
        // The first scan after a join shows the mode but plays no sound.
        assertNotPrinted(joined, "sound");
        List<String> moved = run("biome 100 0 DESERT", "tp Alice 100 64 0", "tick 20");
        assertPrinted(moved, "[Alice bossbar] Biome: DESERT | Mode: Lifesteal (RED)");
        assertPrinted(moved, "[Alice actionbar] Mode: Lifesteal");
        assertPrinted(moved, "[Alice sound] BLOCK_NOTE_BLOCK_PLING");
        // Standing still for forty more ticks prints no action bar, so it is sent only when the
        // mode changes.
        assertNotPrinted(run("tick 40"), "actionbar");
        // After a rejoin the boss bar shows the mode of the spot the player quit in.
        assertPrinted(run("quit Alice", "join Alice", "tick 5"), "[Alice bossbar] Biome: DESERT | Mode: Lifesteal (RED)");
        config("bossbar.enabled", false);
        // config() reloads, so the switch holds for Bob's join without a restart.
        assertNotPrinted(run("join Bob", "tick 20"), "[Bob bossbar]");
    }

    @Test
    void anAncientCityNearbyIsHardcoreUnlessSwitchedOff() throws Exception {
        // The structure at 500 500 lies ten blocks from Alice, inside the default search radius,
        // and makes her spot Hardcore.
        assertPrinted(run("ancientcity 500 500", "join Alice", "tp Alice 510 64 500", "tick 5"), "[Alice actionbar] Mode: Hardcore");
        // A radius of 0 chunks alone switches the check off, with include-ancient-city-areas still
        // on.
        config("settings.detection.ancient-city-search-radius-chunks", 0);
        assertPrinted(run("tick 5"), "[Alice actionbar] Mode: Normal");
        config("settings.detection.ancient-city-search-radius-chunks", 2);
        // With the radius back at 2, only the include flag can explain that Hardcore no longer
        // shows.
        config("settings.detection.include-ancient-city-areas", false);
        assertNotPrinted(run("tick 5"), "Hardcore");
    }

    @Test
    void anAdventureBiomeSetsAdventureAndGivesTheOldModeBack() {
        // Creative first, so the restored mode can be told apart from the SURVIVAL default.
        run("join Alice", "gamemode Alice creative", "biome 300 0 MUSHROOM_FIELDS", "tick 5");
        List<String> entered = run("tp Alice 300 64 0", "tick 20");
        assertPrinted(entered, "[Alice] game mode: ADVENTURE");
        assertPrinted(entered, "[Alice] [FenleBex] You entered an adventure biome.");
        List<String> left = run("tp Alice 0 64 0", "tick 20");
        assertPrinted(left, "[Alice] game mode: CREATIVE");
        assertPrinted(left, "[Alice] [FenleBex] You left the adventure biome.");
        // Quitting inside the biome also gives CREATIVE back, so the stored mode is restored
        // before the player leaves.
        assertPrinted(run("tp Alice 300 64 0", "tick 20", "quit Alice"), "[Alice] game mode: CREATIVE");
    }

    @Test
    void aLifestealKillMovesHeartsOnceInTenMinutes() {
        run("join Alice", "join Bob", "biome 100 0 DESERT", "tp Alice 100 64 0", "tp Bob 100 64 0");
        assertPrinted(run("kill Bob Alice"), "[Alice] [FenleBex] You stole 1 heart(s) from Bob.");
        // A heart is two health points: Alice's maximum goes from 20 to 22 while her current
        // health stays 20.
        assertStatus("Alice", "SURVIVAL, health 20.0/22.0");
        run("respawn Bob", "tick 1");
        // Bob lost that heart, 20 - 2 = 18, and the respawn fills him up to the new maximum.
        assertStatus("Bob", "SURVIVAL, health 18.0/18.0");
        // Respawn put Bob back at spawn, so he is sent to the desert again; the same killer and
        // victim within ten minutes move no heart.
        assertPrinted(run("tp Bob 100 64 0", "kill Bob Alice"), "[Alice] You cannot gain hearts from this player again for 10 minutes.");
        assertStatus("Alice", "SURVIVAL, health 20.0/22.0");
    }

    @Test
    void aHeadstealKillDropsTheTaggedHeadAndKillsTheVictim() {
        run("join Alice", "join Bob", "biome 200 0 BADLANDS", "tp Alice 200 64 0", "tp Bob 200 64 0");
        List<String> killed = run("kill Bob Alice", "tick 1");
        // The lore's date varies, so only digits, dashes, colons and spaces are matched there; the
        // fenlebex:revive_player tag holds Bob's UUID, and a head without it revives no one, as
        // the placing test shows.
        assertTrue(killed.stream().anyMatch(line -> line.matches("\\[Bob] drops: PLAYER_HEAD x1 \"Bob's Head\" \\[Claimed by Alice \\| on [-0-9: ]+] "
                + "\\{fenlebex:revive_player=" + uuid("Bob") + "} owner=Bob")), String.join("\n", killed));
        assertPrinted(killed, "[broadcast] [FenleBex] Bob lost their head and is dead until revived.");
        assertPrinted(killed, "[Bob] game mode: SPECTATOR");
        // A headsteal death is recorded in hardcore.yml just as a hardcore death is.
        assertEquals("Bob", yaml("hardcore.yml").getString("deaths." + uuid("Bob") + ".name"));
        // The killer also gains a heart here, as in lifesteal.
        assertStatus("Alice", "SURVIVAL, health 20.0/22.0");
    }

    @Test
    void aHardcoreDeathIsPermanentThroughRespawnAndRejoin() {
        // Alice stands at spawn 0 64 0, so changing that column to DEEP_DARK is enough, with no
        // teleport.
        run("join Alice", "biome 0 0 DEEP_DARK", "tick 5");
        List<String> died = run("kill Alice", "tick 1");
        assertPrinted(died, "[broadcast] [FenleBex] Alice died in hardcore and is dead until revived.");
        assertPrinted(died, "[Alice] game mode: SPECTATOR");
        // The death record keeps the biome name and the location, here y 64.
        assertEquals("DEEP_DARK", yaml("hardcore.yml").getString("deaths." + uuid("Alice") + ".biome"));
        assertEquals(64.0, yaml("hardcore.yml").getDouble("deaths." + uuid("Alice") + ".location.y", 0));
        // Leaving spectator is answered with this reminder, and the status check below shows she
        // stays SPECTATOR.
        assertPrinted(run("gamemode Alice survival"), "[Alice] [FenleBex] You are dead and stay a spectator until revived.");
        // No game mode line on respawn: she is kept in spectator with no change printed.
        assertNotPrinted(run("respawn Alice", "tick 2"), "game mode");
        assertPrinted(run("quit Alice", "join Alice", "tick 5"), "[Alice] [FenleBex] You are dead and stay a spectator until revived.");
        assertStatus("Alice", "SPECTATOR");
    }

    @Test
    void keepInventoryKeepsEverythingAndElsewhereItDrops() {
        run("join Alice", "give Alice DIAMOND 3", "biome 400 0 FOREST", "tp Alice 400 64 0");
        assertPrinted(run("kill Alice"), "[Alice] drops: nothing");
        // Right after death: health 0, still at the death spot, diamonds still carried.
        assertStatus("Alice", "SURVIVAL, health 0.0/20.0, at 400.0 64.0 0.0, biome FOREST, inventory: DIAMOND x3");
        run("respawn Alice");
        // Respawn puts her at spawn in PLAINS, a Normal biome, where the same death drops all
        // three diamonds.
        assertPrinted(run("kill Alice"), "[Alice] drops: DIAMOND x3");
        assertStatus("Alice", "SURVIVAL, health 0.0/20.0, at 0.0 64.0 0.0, biome PLAINS, inventory: nothing");
    }

    @Test
    void placingATaggedHeadRevivesItsPlayer() {
        run("join Alice", "join Bob", "biome 200 0 BADLANDS", "tp Alice 200 64 0", "tp Bob 200 64 0", "kill Bob Alice", "tick 1",
                "pickup Alice");
        // Protection is registered after the plugin, with no owning plugin given; it cancels
        // placing below x 205.
        server.registerEvents(new Protection(), null);
        List<String> refused = run("place Alice PLAYER_HEAD");
        assertNotPrinted(refused, "revived");
        // A cancelled placement revives no one and leaves AIR.
        assertPrinted(refused, "[Alice] placed PLAYER_HEAD at 200.0 64.0 0.0, cancelled; the block is AIR");
        run("tp Alice 210 64 0");
        List<String> placed = run("place Alice PLAYER_HEAD");
        assertPrinted(placed, "[Bob] game mode: SURVIVAL");
        // Bob is sent to the placed block's corner plus 0.5, 1, 0.5: 210.5 65.0 0.5, its centre
        // one block up.
        assertPrinted(placed, "[Bob] teleported to 210.5 65.0 0.5");
        assertPrinted(placed, "[broadcast] Bob has been revived!");
        // The block is AIR after a revive, so the tagged head does not stay placed.
        assertPrinted(placed, "[Alice] placed PLAYER_HEAD at 210.0 64.0 0.0; the block is AIR");
        List<String> plain = run("give Alice PLAYER_HEAD", "place Alice PLAYER_HEAD");
        // An untagged head prints only its placement and stays as a block.
        assertEquals(List.of("[Alice] placed PLAYER_HEAD at 210.0 64.0 0.0; the block is PLAYER_HEAD"), plain);
    }

    /** A protected region, as another plug-in keeps one: no placing below x 205. */
    public static class Protection implements Listener {
        @EventHandler
        public void onPlace(BlockPlaceEvent event) {
            // Sets the flag both ways from the comparison: true below x 205, false from 205 on.
            event.setCancelled(event.getBlockPlaced().getLocation().getX() < 205);
        }
    }

    @Test
    void joinAppliesHeartsAndSpectatorRulesAndQuitForgetsTheScan() throws Exception {
        // Alice quits in spectator with no death record, and 15 hearts are then written straight
        // into players.yml.
        run("join Alice", "gamemode Alice spectator", "quit Alice");
        write("players.yml", "players." + uuid("Alice") + ".hearts", 15);
        // The reload reads the edited players.yml; with no death record the join puts her back to
        // SURVIVAL.
        assertPrinted(run("/biomemode reload", "join Alice", "tick 5"), "[Alice] game mode: SURVIVAL");
        // 15 hearts × 2 = 30 maximum health; current health stays at 20.
        assertStatus("Alice", "SURVIVAL, health 20.0/30.0");
        // The action bar shows again after a rejoin in the same biome, so quitting clears the last
        // known mode.
        assertPrinted(run("quit Alice", "join Alice", "tick 5"), "[Alice actionbar] Mode: Normal");
    }

    @Test
    void infoShowsModeBiomeAndHeartsToPlayersOnly() {
        run("join Alice", "biome 0 0 DESERT");
        assertEquals(List.of("[Alice] [FenleBex] Mode: Lifesteal", "[Alice] [FenleBex] Biome: DESERT", "[Alice] [FenleBex] Hearts: 10"),
                run("Alice /biomemode info"));
        assertEquals(List.of("[console] [FenleBex] Only players can use this."), run("/biomemode info"));
    }

    @Test
    void reloadRereadsTheConfigForThoseAllowed() throws Exception {
        run("join Alice", "tick 5");
        // write() edits the file without reloading, unlike config(), so PLAINS turns Headsteal
        // only after a permitted reload.
        write("config.yml", "biome-mappings.PLAINS", "HEADSTEAL");
        assertEquals(List.of("[Alice] [FenleBex] You do not have permission to do that."), run("Alice /biomemode reload"));
        assertPrinted(run("op Alice", "Alice /biomemode reload"), "[Alice] [FenleBex] Configuration, players and deaths reloaded.");
        assertPrinted(run("tick 5"), "[Alice actionbar] Mode: Headsteal");
    }

    @Test
    void reviveBringsBackADeadPlayerOnlineOrOffline() {
        // Both stand at spawn in the DEEP_DARK column, so both deaths are hardcore; Bob quits so
        // the offline path is tried.
        run("join Alice", "join Bob", "biome 0 0 DEEP_DARK", "kill Alice", "kill Bob", "tick 1", "quit Bob");
        List<String> online = run("/biomemode revive Alice");
        assertPrinted(online, "[Alice] game mode: SURVIVAL");
        assertPrinted(online, "[console] [FenleBex] Alice has been revived.");
        assertPrinted(online, "[Alice] [FenleBex] You have been revived!");
        assertPrinted(run("/biomemode revive Bob"), "[console] [FenleBex] Bob has been revived.");
        // An offline revive takes effect when Bob next joins.
        assertPrinted(run("join Bob"), "[Bob] game mode: SURVIVAL");
        assertEquals(List.of("[console] [FenleBex] Bob is not dead."), run("/biomemode revive Bob"));
        // Carol never joined, so the answer is never played rather than not dead.
        assertEquals(List.of("[console] [FenleBex] Carol has never played here."), run("/biomemode revive Carol"));
    }

    @Test
    void setmodeMapsABiomeSavesItAndRescans() {
        run("join Alice", "op Alice", "tick 5");
        // A lower-case biome and a hyphenated mode are both accepted.
        List<String> set = run("Alice /biomemode setmode plains keep-inventory");
        // The rescan runs within the command: the action bar shows without a tick.
        assertPrinted(set, "[Alice actionbar] Mode: Keep Inventory");
        assertPrinted(set, "[Alice] [FenleBex] PLAINS is now Keep Inventory.");
        assertEquals("KEEP_INVENTORY", yaml("config.yml").getString("biome-mappings.PLAINS"));
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRunFilteredByPrefix() {
        run("join Alice", "join Bob");
        // Bob lacks the permission for reload, revive and setmode, so only info is offered.
        assertEquals(List.of("[tab] info"), run("tab Bob /biomemode "));
        assertEquals(List.of("[tab] reload, revive"), run("tab console /biomemode re"));
        // Prefix matching ignores case: b finds Bob.
        assertEquals(List.of("[tab] Bob"), run("tab console /biomemode revive b"));
        // Results are sorted: DEEP_DARK comes before DESERT, the reverse of the Biome.values()
        // order.
        assertEquals(List.of("[tab] DARK_FOREST, DEEP_DARK, DESERT"), run("tab console /biomemode setmode d"));
        // Modes are sorted too: HARDCORE before HEADSTEAL, the reverse of the enum order.
        assertEquals(List.of("[tab] HARDCORE, HEADSTEAL"), run("tab console /biomemode setmode plains h"));
    }

    @Test
    void heartsAndDeathsSurviveARestartAndTheTimerSaves() throws Exception {
        // 30 seconds are 600 ticks at 20 a second, the tick count run below.
        config("settings.storage.auto-save-interval-seconds", 30);
        run("join Alice", "join Bob", "biome 100 0 DESERT", "tp Bob 100 64 0", "tp Alice 100 64 0", "kill Bob Alice",
                "biome 0 0 DEEP_DARK", "join Carol", "kill Carol", "join Dave", "tick 600");
        // Dave only joined, so his saved entry can only come from the timer, before any stop.
        assertEquals("Dave", yaml("players.yml").getString("players." + uuid("Dave") + ".name"));
        restart();
        run("join Alice");
        // Alice's stolen heart, 11 × 2 = 22, survives the restart.
        assertStatus("Alice", "SURVIVAL, health 20.0/22.0");
        assertPrinted(run("join Carol"), "[Carol] [FenleBex] You are dead and stay a spectator until revived.");
    }
}
