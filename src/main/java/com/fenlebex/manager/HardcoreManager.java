/*
 * Records hardcore deaths by player UUID, with the time, world, coordinates and biome of each
 * death, and keeps them in hardcore.yml through YamlStorage. load rebuilds the map from the file
 * and save rewrites the deaths section from the map, so markDead and revive change only memory
 * until save is called. A player counts as dead exactly while their UUID has an entry.
 * enforceDeadPlayer and enforceDeadPlayers put such online players into spectator mode, and
 * reviving an online Player removes the entry and sets survival mode.
 */
package com.fenlebex.manager;

import com.fenlebex.util.YamlStorage;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HardcoreManager {

    private final JavaPlugin plugin;
    private final YamlStorage storage;
    /**
     * Holding a key here is what marks that player dead.
     */
    private final Map<UUID, HardcoreDeath> deaths = new HashMap<>();

    public HardcoreManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.storage = new YamlStorage(plugin, "hardcore.yml");
    }

    public void load() {
        deaths.clear();
        storage.load();

        ConfigurationSection deathSection = storage.configuration().getConfigurationSection("deaths");
        // With no deaths section, a creation time is stamped unless the file already has one, and
        // the file is written at once.
        if (deathSection == null) {
            if (storage.configuration().getString("metadata.created-at") == null) {
                storage.configuration().set("metadata.created-at", Instant.now().toString());
            }
            save();
            return;
        }

        for (String key : deathSection.getKeys(false)) {
            // Keys that are not UUIDs are logged and skipped, so the next save drops them from the
            // file.
            parseUuid(key).ifPresent(uuid -> {
                String path = "deaths." + key;
                String name = storage.configuration().getString(path + ".name", "");
                // A missing died-at falls back to the load time, so such a record looks as if the
                // death happened at load.
                String diedAt = storage.configuration().getString(path + ".died-at", Instant.now().toString());
                String world = storage.configuration().getString(path + ".location.world", "");
                // Missing coordinates read as 0.0.
                double x = storage.configuration().getDouble(path + ".location.x", 0.0D);
                double y = storage.configuration().getDouble(path + ".location.y", 0.0D);
                double z = storage.configuration().getDouble(path + ".location.z", 0.0D);
                String biome = storage.configuration().getString(path + ".biome", "");
                deaths.put(uuid, new HardcoreDeath(uuid, name, diedAt, world, x, y, z, biome));
            });
        }
    }

    public void save() {
        storage.configuration().set("metadata.last-saved-at", Instant.now().toString());
        // Removing the section before rewriting it is what drops revived players' entries from the
        // file.
        storage.configuration().set("deaths", null);

        for (HardcoreDeath death : deaths.values()) {
            String path = "deaths." + death.uuid();
            storage.configuration().set(path + ".name", death.name());
            storage.configuration().set(path + ".died-at", death.diedAt());
            storage.configuration().set(path + ".location.world", death.world());
            storage.configuration().set(path + ".location.x", death.x());
            storage.configuration().set(path + ".location.y", death.y());
            storage.configuration().set(path + ".location.z", death.z());
            storage.configuration().set(path + ".biome", death.biome());
        }

        storage.save();
    }

    public boolean isDead(UUID uuid) {
        return uuid != null && deaths.containsKey(uuid);
    }

    public boolean isDead(OfflinePlayer player) {
        return player != null && isDead(player.getUniqueId());
    }

    /**
     * Replaces any earlier record, so time and place are those of the latest call; the game mode
     * is left as it is here.
     */
    public void markDead(Player player) {
        if (player == null) {
            return;
        }
        Location location = player.getLocation();
        // The biome is read from the block at the death location and stored by its name, or as an
        // empty string if none is found.
        Biome biome = location.getBlock().getBiome();
        deaths.put(player.getUniqueId(), new HardcoreDeath(
                player.getUniqueId(),
                player.getName(),
                Instant.now().toString(),
                location.getWorld() == null ? "" : location.getWorld().getName(),
                location.getX(),
                location.getY(),
                location.getZ(),
                biome == null ? "" : biome.name()
        ));
    }

    public void enforceDeadPlayers() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            enforceDeadPlayer(player);
        }
    }

    public void enforceDeadPlayer(Player player) {
        if (player == null || !isDead(player.getUniqueId())) {
            return;
        }
        // Checking first avoids setting a game mode the player already has.
        if (player.getGameMode() != GameMode.SPECTATOR) {
            player.setGameMode(GameMode.SPECTATOR);
        }
    }

    public boolean revive(UUID uuid) {
        if (uuid == null) {
            return false;
        }
        // True only when a record was removed, false for a player who was not dead.
        return deaths.remove(uuid) != null;
    }

    public boolean revive(OfflinePlayer player) {
        if (player == null) {
            return false;
        }
        boolean revived = revive(player.getUniqueId());
        // Only an online Player object gets survival mode here; the UUID overload never touches a
        // game mode.
        if (revived && player instanceof Player onlinePlayer && onlinePlayer.isOnline()) {
            onlinePlayer.setGameMode(GameMode.SURVIVAL);
        }
        return revived;
    }

    public Optional<HardcoreDeath> death(UUID uuid) {
        if (uuid == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(deaths.get(uuid));
    }

    public Map<UUID, HardcoreDeath> deaths() {
        // A read-only view backed by the live map, so later deaths and revives show through it
        // while callers cannot change it.
        return Collections.unmodifiableMap(deaths);
    }

    /**
     * Keys that fail to parse are logged and turned into an empty result instead of an exception.
     */
    private Optional<UUID> parseUuid(String value) {
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Ignoring invalid UUID in hardcore.yml: " + value);
            return Optional.empty();
        }
    }

    /**
     * World and biome are empty strings when they could not be found at death or were missing from
     * the file.
     */
    public record HardcoreDeath(UUID uuid,
                                String name,
                                String diedAt,
                                String world,
                                double x,
                                double y,
                                double z,
                                String biome) {
    }
}
