/*
 * Keeps each player's heart count in memory, keyed by UUID, and mirrors it to players.yml through
 * YamlStorage. load replaces the map from the file, and save rewrites the whole players section
 * from the map, so every change in between lives only in memory until save runs. Counts read from
 * the file, set, or read back for a known player are bounded by clampHearts to the configured
 * minimum and maximum. applyHearts turns a count into the player's MAX_HEALTH base value, and
 * addHearts calls it after each change so an online player gets the new limit at once.
 */
package com.fenlebex.manager;

import com.fenlebex.util.YamlStorage;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DataManager {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final YamlStorage storage;
    /**
     * The only in-memory copy of player data; save writes exactly these entries and nothing else.
     */
    private final Map<UUID, PlayerData> players = new HashMap<>();

    public DataManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.storage = new YamlStorage(plugin, "players.yml");
    }

    public void load() {
        // Clearing first means a reload discards any changes not yet saved.
        players.clear();
        storage.load();

        ConfigurationSection playerSection = storage.configuration().getConfigurationSection("players");
        // With no players section, created-at is stamped on each such load, even when the file
        // already holds one, and the file is written at once.
        if (playerSection == null) {
            storage.configuration().set("metadata.created-at", Instant.now().toString());
            save();
            return;
        }

        for (String key : playerSection.getKeys(false)) {
            // Keys that are not UUIDs are logged and skipped, and because save rebuilds the
            // section from the map they vanish from the file on the next save.
            parseUuid(key).ifPresent(uuid -> {
                String path = "players." + key;
                String name = storage.configuration().getString(path + ".name", "");
                // A missing count falls back to the default before clamping, and an out-of-range
                // stored count is pulled in: with a maximum of 20, a stored 50 loads as 20.
                int hearts = storage.configuration().getInt(path + ".hearts", configManager.defaultHearts());
                String updatedAt = storage.configuration().getString(path + ".updated-at", Instant.now().toString());
                players.put(uuid, new PlayerData(uuid, name, clampHearts(hearts), updatedAt));
            });
        }
    }

    public void save() {
        storage.configuration().set("metadata.last-saved-at", Instant.now().toString());
        // Removing the section first makes the written section match the map exactly.
        storage.configuration().set("players", null);

        for (PlayerData data : players.values()) {
            String path = "players." + data.uuid();
            storage.configuration().set(path + ".name", data.name());
            storage.configuration().set(path + ".hearts", data.hearts());
            storage.configuration().set(path + ".updated-at", data.updatedAt());
        }

        storage.save();
    }

    public void ensurePlayer(Player player) {
        if (player == null) {
            return;
        }
        // A known player keeps their clamped count while their name and updated-at are refreshed;
        // a new player gets the default count, which is not clamped.
        players.compute(player.getUniqueId(), (uuid, existing) -> {
            int hearts = existing == null ? configManager.defaultHearts() : clampHearts(existing.hearts());
            return new PlayerData(uuid, player.getName(), hearts, Instant.now().toString());
        });
    }

    /**
     * An unknown UUID yields the default without creating an entry.
     */
    public int getHearts(UUID uuid) {
        if (uuid == null) {
            return configManager.defaultHearts();
        }
        PlayerData data = players.get(uuid);
        return data == null ? configManager.defaultHearts() : clampHearts(data.hearts());
    }

    /**
     * Returns the clamped value actually stored; only the map changes, not the player's health
     * attribute.
     */
    public int setHearts(UUID uuid, String playerName, int hearts) {
        if (uuid == null) {
            return configManager.defaultHearts();
        }
        int clamped = clampHearts(hearts);
        String safeName = playerName == null ? "" : playerName;
        players.put(uuid, new PlayerData(uuid, safeName, clamped, Instant.now().toString()));
        return clamped;
    }

    public int addHearts(Player player, int amount) {
        // Null player or zero amount returns the current count without touching updated-at or the
        // attribute.
        if (player == null || amount == 0) {
            return player == null ? configManager.defaultHearts() : getHearts(player.getUniqueId());
        }
        // With minimum 1 and maximum 20, 19 plus 3 gives 22 and is stored as 20, while 2 minus 5
        // gives -3 and is stored as 1.
        int updated = setHearts(player.getUniqueId(), player.getName(), getHearts(player.getUniqueId()) + amount);
        applyHearts(player);
        return updated;
    }

    public void applyHearts(Player player) {
        if (player == null) {
            return;
        }
        // Makes sure the player has an entry before the count is read, which also refreshes their
        // name and updated-at.
        ensurePlayer(player);

        AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth == null) {
            plugin.getLogger().warning("Could not apply max health to " + player.getName() + ": missing MAX_HEALTH attribute.");
            return;
        }

        // One heart equals two health points.
        double maxHealthPoints = getHearts(player.getUniqueId()) * 2.0;
        // Ten hearts become a base value of 20.0 health points.
        maxHealth.setBaseValue(maxHealthPoints);
        // Current health above the new cap is cut down to it.
        if (player.getHealth() > maxHealthPoints) {
            player.setHealth(maxHealthPoints);
        }
    }

    public Optional<PlayerData> playerData(UUID uuid) {
        if (uuid == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(players.get(uuid));
    }

    public void rememberOfflinePlayer(OfflinePlayer offlinePlayer) {
        if (offlinePlayer == null || offlinePlayer.getUniqueId() == null) {
            return;
        }
        UUID uuid = offlinePlayer.getUniqueId();
        // Creates an entry only when none exists, so a known player's count and name stay as they
        // are.
        players.computeIfAbsent(uuid, id -> new PlayerData(id, offlinePlayer.getName() == null ? "" : offlinePlayer.getName(), configManager.defaultHearts(), Instant.now().toString()));
    }

    private int clampHearts(int hearts) {
        // The minimum is applied last, so if it exceeds the maximum the minimum wins; with bounds
        // 1 and 20, an input of 0 becomes 1.
        return Math.max(configManager.minimumHearts(), Math.min(configManager.maximumHearts(), hearts));
    }

    private Optional<UUID> parseUuid(String value) {
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Ignoring invalid UUID in players.yml: " + value);
            return Optional.empty();
        }
    }

    public record PlayerData(UUID uuid, String name, int hearts, String updatedAt) {
    }
}
