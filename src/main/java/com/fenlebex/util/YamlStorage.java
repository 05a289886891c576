package com.fenlebex.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder, read whole on load and written whole on save.
 */
public final class YamlStorage {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Starts empty, so configuration() before load() gives an empty config, never null.
     */
    private YamlConfiguration configuration = new YamlConfiguration();

    public YamlStorage(JavaPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);
    }

    public void load() {
        // A missing file loads as empty; the first save creates it.
        configuration = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A failed write is logged and not thrown; the values stay in memory and the file keeps its
     * old content.
     */
    public void save() {
        try {
            configuration.save(file);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file.getName(), exception);
        }
    }

    public YamlConfiguration configuration() {
        return configuration;
    }
}
