/*
 * Samples the biome of each online player on a repeating timer and maps it to a BiomeMode. A
 * player near an ancient city gets HARDCORE; anywhere else the mode comes from the config mapping.
 * Each scan updates the boss bar and may send an action bar and a sound. Entering an ADVENTURE
 * biome switches the player to adventure game mode and stores their earlier mode, which
 * restoreAdventureMode later puts back; players marked hardcore-dead are left untouched. start
 * must be called for scanning to run, stop cancels it, and forget clears a player's entries.
 */
package com.fenlebex.manager;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;
import com.fenlebex.util.SoundUtil;
import com.fenlebex.util.TextUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.StructureSearchResult;

public final class BiomeDetectionManager {
    private final FenleBexPlugin plugin;
    private final ConfigManager configManager;
    /**
     * Holds the mode from each player's last scan; the old value returned by put tells scanPlayer
     * whether the mode changed, and null means this is the first scan.
     */
    private final Map<UUID, BiomeMode> lastModes = new HashMap<>();
    private final Map<UUID, Biome> lastBiomes = new HashMap<>();
    /**
     * Holds the game mode a player had before being forced into adventure; while an entry exists,
     * that mode is not saved again.
     */
    private final Map<UUID, GameMode> adventurePreviousModes = new HashMap<>();
    /**
     * The third constructor argument makes this map access-ordered, so removeEldestEntry drops the
     * least recently used chunk once there are more than 4096 entries. Each chunk is searched once
     * until it is evicted or start clears the cache.
     */
    private final Map<ChunkKey, Boolean> ancientCityCache = new LinkedHashMap<>(256, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ChunkKey, Boolean> eldest) {
            return size() > 4_096;
        }
    };
    private BukkitTask task;

    public BiomeDetectionManager(FenleBexPlugin plugin) {
        this.plugin = plugin;
        this.configManager = plugin.configManager();
    }

    public void start() {
        // Cancelling first means that calling start twice never leaves two timers running.
        stop();
        ancientCityCache.clear();
        // The interval is at least one tick, and the first scan runs one tick after start.
        long intervalTicks = Math.max(1L, configManager.detectionIntervalTicks());
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::scanOnlinePlayers, 1L, intervalTicks);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void scanNow(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        scanPlayer(player);
    }

    public BiomeMode currentMode(Player player) {
        if (player == null) {
            return BiomeMode.NORMAL;
        }
        Location location = player.getLocation();
        Biome biome = location.getBlock().getBiome();
        // Being near an ancient city overrides whatever mode the biome is mapped to.
        if (isAncientCityArea(location)) {
            return BiomeMode.HARDCORE;
        }
        return configManager.modeFor(biome);
    }

    public Biome currentBiome(Player player) {
        if (player == null) {
            return null;
        }
        return player.getLocation().getBlock().getBiome();
    }

    public void forget(Player player) {
        if (player == null) {
            return;
        }
        UUID uuid = player.getUniqueId();
        lastModes.remove(uuid);
        lastBiomes.remove(uuid);
        adventurePreviousModes.remove(uuid);
    }

    public void restoreAdventureMode(Player player) {
        if (player == null || plugin.hardcoreManager().isDead(player.getUniqueId())) {
            return;
        }
        // The saved entry is removed even if the player has since left adventure, so a game mode
        // changed by hand is not overwritten. A dead player keeps their entry.
        GameMode previousMode = adventurePreviousModes.remove(player.getUniqueId());
        if (previousMode != null && player.getGameMode() == GameMode.ADVENTURE) {
            player.setGameMode(previousMode);
            player.sendMessage(TextUtil.component(configManager.message("adventure-leave")));
        }
    }

    private void scanOnlinePlayers() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            scanPlayer(player);
        }
    }

    private void scanPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Biome biome = currentBiome(player);
        BiomeMode mode = currentMode(player);
        if (configManager.bossBarEnabled()) {
            // Underscores in the biome name become spaces, so DEEP_DARK is shown as "DEEP DARK".
            plugin.bossBarManager().updateBar(player, biome.name().replace("_", " "), mode);
        }

        // put returns the previous mode. On a first scan that is null, so the action bar is sent
        // but no sound plays.
        BiomeMode previousMode = lastModes.put(uuid, mode);
        lastBiomes.put(uuid, biome);
        handleAdventureMode(player, mode, previousMode);

        // With change-only on, the action bar is sent only when the mode differs from the last
        // scan. The sound plays only on a change between two known modes.
        if (!configManager.actionbarOnChangeOnly() || previousMode != mode) {
            sendModeActionBar(player, mode);
            if (previousMode != null && previousMode != mode) {
                SoundUtil.play(player, configManager.sound("mode-change"));
            }
        }
    }

    /**
     * The earlier mode is saved only if the player is not already in adventure. A player who was
     * put in adventure by other means has nothing saved, so nothing is restored for them.
     */
    private void handleAdventureMode(Player player, BiomeMode mode, BiomeMode previousMode) {
        if (plugin.hardcoreManager().isDead(player.getUniqueId())) {
            return;
        }
        if (mode == BiomeMode.ADVENTURE) {
            if (player.getGameMode() != GameMode.ADVENTURE && !adventurePreviousModes.containsKey(player.getUniqueId())) {
                adventurePreviousModes.put(player.getUniqueId(), player.getGameMode());
                player.setGameMode(GameMode.ADVENTURE);
                player.sendMessage(TextUtil.component(configManager.message("adventure-enter")));
            }
            return;
        }
        // The mode is restored only on the scan where the player leaves an ADVENTURE biome.
        if (previousMode == BiomeMode.ADVENTURE) {
            restoreAdventureMode(player);
        }
    }

    private void sendModeActionBar(Player player, BiomeMode mode) {
        String message = TextUtil.replace(configManager.message("mode-actionbar"), Map.of("%mode%", mode.displayName()));
        player.sendActionBar(TextUtil.component(message));
    }

    private boolean isAncientCityArea(Location location) {
        // These early returns do not cache a result, so changing the settings takes effect on the
        // next scan.
        if (!configManager.includeAncientCityAreas()) {
            return false;
        }
        World world = location.getWorld();
        if (world == null || !world.canGenerateStructures()) {
            return false;
        }
        int radiusChunks = configManager.ancientCitySearchRadiusChunks();
        if (radiusChunks <= 0) {
            return false;
        }
        Chunk chunk = location.getChunk();
        ChunkKey cacheKey = new ChunkKey(world.getUID(), chunk.getX(), chunk.getZ());
        Boolean cached = ancientCityCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // The final false means explored structures are included in the search, not only
        // unexplored ones.
        StructureSearchResult result = world.locateNearestStructure(location, Structure.ANCIENT_CITY, radiusChunks, false);
        if (result == null || result.getLocation() == null) {
            ancientCityCache.put(cacheKey, false);
            return false;
        }

        Location structureLocation = result.getLocation();
        if (structureLocation.getWorld() == null || !structureLocation.getWorld().equals(world)) {
            ancientCityCache.put(cacheKey, false);
            return false;
        }

        // With a radius of 2 chunks, the limit is (2+1)*16 = 48 blocks on both X and Z, a square
        // test. The result is cached for the whole chunk, so every position in it gets the answer
        // computed from the first position sampled there.
        double allowedBlockDistance = (radiusChunks + 1) * 16.0D;
        boolean ancientCityArea = Math.abs(structureLocation.getX() - location.getX()) <= allowedBlockDistance
            && Math.abs(structureLocation.getZ() - location.getZ()) <= allowedBlockDistance;
        ancientCityCache.put(cacheKey, ancientCityArea);
        return ancientCityArea;
    }

    /**
     * The record's equals and hashCode combine the world and chunk coordinates, so it can serve as
     * a cache key.
     */
    private record ChunkKey(UUID worldId, int chunkX, int chunkZ) {
    }
}
