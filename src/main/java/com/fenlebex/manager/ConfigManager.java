/*
 * Reads config.yml into clamped typed fields and a map from biome to mode when load runs.
 * Messages, permissions, sounds and headsteal item settings are instead read live from the plugin
 * config on each call. setBiomeMode changes the map and writes it straight back through save,
 * which rebuilds the whole biome-mappings section. The getters return Java defaults (0 or false)
 * until load has run.
 */
package com.fenlebex.manager;

import com.fenlebex.mode.BiomeMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {
    private final JavaPlugin plugin;
    /**
     * Maps each biome to its mode; modeFor returns NORMAL for any biome not in the map.
     */
    private final Map<Biome, BiomeMode> fenleBex = new HashMap<>();

    private int detectionIntervalTicks;
    private boolean actionbarOnChangeOnly;
    private boolean includeAncientCityAreas;
    private int ancientCitySearchRadiusChunks;
    private int minimumHearts;
    private int maximumHearts;
    private int defaultHearts;
    private int lifestealChangeHearts;
    private int headstealKillerGainHearts;
    private int autoSaveIntervalSeconds;
    private boolean enforceHardcoreDeath;
    private boolean blockHardcoreGamemodeChange;
    private boolean restoreHardcoreOnJoin;
    private boolean bossBarEnabled;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // saveDefaultConfig writes the bundled config only when no file exists yet; reloadConfig
        // then rereads the file from disk, so any edits made to it are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();
        loadSettings(config);
        loadFenleBex(config);
    }

    public void save() {
        FileConfiguration config = plugin.getConfig();
        // Setting the section to null clears it, so biomes removed from the map do not stay in the
        // file; each entry is written back under its enum name, for example DEEP_DARK: HARDCORE.
        config.set("biome-mappings", null);
        for (Map.Entry<Biome, BiomeMode> entry : fenleBex.entrySet()) {
            config.set("biome-mappings." + entry.getKey().name(), entry.getValue().name());
        }
        plugin.saveConfig();
    }

    public BiomeMode modeFor(Biome biome) {
        if (biome == null) {
            return BiomeMode.NORMAL;
        }
        return fenleBex.getOrDefault(biome, BiomeMode.NORMAL);
    }

    public void setBiomeMode(Biome biome, BiomeMode mode) {
        if (biome == null || mode == null) {
            return;
        }
        fenleBex.put(biome, mode);
        // Every single change is written to disk at once.
        save();
    }

    public Map<Biome, BiomeMode> fenleBex() {
        // A read-only view that still reflects later changes to the map.
        return Collections.unmodifiableMap(fenleBex);
    }

    public Optional<Biome> parseConfiguredBiome(String value) {
        return parseBiome(value);
    }

    public int detectionIntervalTicks() {
        return detectionIntervalTicks;
    }

    public boolean actionbarOnChangeOnly() {
        return actionbarOnChangeOnly;
    }

    public boolean includeAncientCityAreas() {
        return includeAncientCityAreas;
    }

    public int ancientCitySearchRadiusChunks() {
        return ancientCitySearchRadiusChunks;
    }

    public int minimumHearts() {
        return minimumHearts;
    }

    public int maximumHearts() {
        return maximumHearts;
    }

    public int defaultHearts() {
        return defaultHearts;
    }

    public int lifestealChangeHearts() {
        return lifestealChangeHearts;
    }

    public int headstealKillerGainHearts() {
        return headstealKillerGainHearts;
    }

    public int autoSaveIntervalSeconds() {
        return autoSaveIntervalSeconds;
    }

    public boolean enforceHardcoreDeath() {
        return enforceHardcoreDeath;
    }

    public boolean blockHardcoreGamemodeChange() {
        return blockHardcoreGamemodeChange;
    }

    public boolean restoreHardcoreOnJoin() {
        return restoreHardcoreOnJoin;
    }

    public boolean bossBarEnabled() {
        return bossBarEnabled;
    }

    public String permission(String key) {
        // If no permission is configured, the fallback is built from the key, for example "admin"
        // becomes "biomemode.admin".
        return plugin.getConfig().getString("settings.permissions." + key, "biomemode." + key);
    }

    public String message(String key) {
        // A missing message gives an empty string; "%prefix%" is then replaced in it.
        String message = plugin.getConfig().getString("messages." + key, "");
        return applyPrefix(message);
    }

    public List<String> messageList(String key) {
        List<String> messages = plugin.getConfig().getStringList("messages." + key);
        if (messages.isEmpty()) {
            return List.of();
        }
        return messages.stream().map(this::applyPrefix).toList();
    }

    public SoundSettings sound(String key) {
        String path = "sounds." + key;
        FileConfiguration config = plugin.getConfig();
        // A sound is disabled unless the config enables it. An unknown sound name logs a warning
        // and falls back to UI_BUTTON_CLICK.
        boolean enabled = config.getBoolean(path + ".enabled", false);
        String soundName = config.getString(path + ".sound", Sound.UI_BUTTON_CLICK.name());
        Sound sound = parseSound(soundName).orElse(Sound.UI_BUTTON_CLICK);
        float volume = (float) config.getDouble(path + ".volume", 1.0D);
        float pitch = (float) config.getDouble(path + ".pitch", 1.0D);
        return new SoundSettings(enabled, sound, volume, pitch);
    }

    public Material headstealMaterial() {
        String materialName = plugin.getConfig().getString("headsteal.material", Material.PLAYER_HEAD.name());
        return parseMaterial(materialName).orElse(Material.PLAYER_HEAD);
    }

    public String headstealDisplayName() {
        return plugin.getConfig().getString("headsteal.display-name", "&c%victim%'s Head");
    }

    public List<String> headstealLore() {
        List<String> lore = plugin.getConfig().getStringList("headsteal.lore");
        // An empty or missing lore list falls back to a single default line.
        if (lore.isEmpty()) {
            return List.of("&7Claimed by &f%killer%");
        }
        return lore;
    }

    private void loadSettings(FileConfiguration config) {
        detectionIntervalTicks = Math.max(1, config.getInt("settings.detection.interval-ticks", 20));
        actionbarOnChangeOnly = config.getBoolean("settings.detection.actionbar-on-change-only", true);
        includeAncientCityAreas = config.getBoolean("settings.detection.include-ancient-city-areas", true);
        // A negative radius becomes 0, and isAncientCityArea then skips the search entirely.
        ancientCitySearchRadiusChunks = Math.max(0, config.getInt("settings.detection.ancient-city-search-radius-chunks", 2));

        int configuredMinimum = Math.max(1, config.getInt("heart-limits.minimum-hearts", 5));
        // The maximum is never below the minimum. For example, minimum 5 and maximum 3 gives a
        // maximum of 5, and a minimum of 0 becomes 1.
        int configuredMaximum = Math.max(configuredMinimum, config.getInt("heart-limits.maximum-hearts", 40));
        minimumHearts = configuredMinimum;
        maximumHearts = configuredMaximum;
        // With the default limits, a configured value of 50 is clamped to 40.
        defaultHearts = clamp(config.getInt("heart-limits.default-hearts", 10), minimumHearts, maximumHearts);
        lifestealChangeHearts = Math.max(1, config.getInt("heart-limits.lifesteal-change-hearts", 1));
        headstealKillerGainHearts = Math.max(1, config.getInt("heart-limits.headsteal-killer-gain-hearts", 1));
        // The auto-save interval is at least 30 seconds, so a configured 10 becomes 30.
        autoSaveIntervalSeconds = Math.max(30, config.getInt("settings.storage.auto-save-interval-seconds", 300));
        enforceHardcoreDeath = config.getBoolean("settings.spectator.enforce-hardcore-death", true);
        blockHardcoreGamemodeChange = config.getBoolean("settings.spectator.block-gamemode-change", true);
        restoreHardcoreOnJoin = config.getBoolean("settings.spectator.restore-on-join", true);
        bossBarEnabled = config.getBoolean("bossbar.enabled", true);
    }

    private void loadFenleBex(FileConfiguration config) {
        fenleBex.clear();
        ConfigurationSection section = config.getConfigurationSection("biome-mappings");
        if (section == null) {
            return;
        }

        // getKeys(false) returns only the direct children of the section, which are the biome
        // names.
        for (String biomeName : section.getKeys(false)) {
            Optional<Biome> biome = parseBiome(biomeName);
            Optional<BiomeMode> mode = BiomeMode.parse(section.getString(biomeName));
            // An entry is kept only when both the biome and the mode parse; otherwise a warning
            // names the bad entry.
            if (biome.isEmpty()) {
                plugin.getLogger().warning("Ignoring unknown biome in config.yml: " + biomeName);
                continue;
            }
            if (mode.isEmpty()) {
                plugin.getLogger().warning("Ignoring unknown biome mode for " + biomeName + ": " + section.getString(biomeName));
                continue;
            }
            fenleBex.put(biome.get(), mode.get());
        }
    }

    private Optional<Biome> parseBiome(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // The name is normalized before lookup, so "deep dark" and "deep-dark" both become
        // DEEP_DARK.
        String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        try {
            return Optional.of(Biome.valueOf(normalized));
        } catch (IllegalArgumentException exception) {
            // The failure is logged only at FINE level; loadFenleBex logs its own warning for the
            // same name.
            plugin.getLogger().log(Level.FINE, "Invalid biome name: " + value, exception);
            return Optional.empty();
        }
    }

    private Optional<Sound> parseSound(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // Sound names are normalized the same way as biome names.
        String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        try {
            return Optional.of(Sound.valueOf(normalized));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Unknown sound in config.yml: " + value);
            return Optional.empty();
        }
    }

    private Optional<Material> parseMaterial(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // Material names are normalized the same way as biome names.
        String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        try {
            return Optional.of(Material.valueOf(normalized));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Unknown material in config.yml: " + value);
            return Optional.empty();
        }
    }

    private String applyPrefix(String message) {
        // The prefix is read on every call; if none is configured, "%prefix%" is simply removed.
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        return message.replace("%prefix%", prefix);
    }

    private int clamp(int value, int minimum, int maximum) {
        // For example, clamp(50, 5, 40) returns 40 and clamp(2, 5, 40) returns 5.
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Holds the resolved sound values, with defaults already filled in for any missing or invalid
     * ones.
     */
    public record SoundSettings(boolean enabled, Sound sound, float volume, float pitch) {
    }
}
