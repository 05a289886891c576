/*
 * Bukkit plugin entry point that creates the config, data, hardcore, biome-detection and boss-bar
 * managers on enable, loads state, then registers the event listeners and the biomemode command.
 * Other classes reach the managers through the static instance and the accessor methods.
 * reloadPluginData serves both startup and the reload command: it loads config before player data
 * and hardcore state, re-applies dead-player status, and restarts the repeating autosave and biome
 * scanning. On disable the autosave timer and biome scanning stop before a final save, and the
 * static instance is cleared.
 */
package com.fenlebex;

import com.fenlebex.command.BiomeModeCommand;
import com.fenlebex.listener.CombatModeListener;
import com.fenlebex.listener.HardcoreModeListener;
import com.fenlebex.listener.HeadReviveListener;
import com.fenlebex.listener.KeepInventoryListener;
import com.fenlebex.listener.PlayerJoinListener;
import com.fenlebex.manager.BiomeDetectionManager;
import com.fenlebex.manager.BossBarManager;
import com.fenlebex.manager.ConfigManager;
import com.fenlebex.manager.DataManager;
import com.fenlebex.manager.HardcoreManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class FenleBexPlugin extends JavaPlugin {
    /**
     * Set in onEnable and cleared in onDisable, so getInstance throws IllegalStateException
     * outside that window instead of handing out a plugin that is not running.
     */
    private static FenleBexPlugin instance;

    private ConfigManager configManager;
    private DataManager dataManager;
    private BossBarManager bossBarManager;
    private HardcoreManager hardcoreManager;
    private BiomeDetectionManager biomeDetectionManager;
    private BukkitTask autoSaveTask;

    public static FenleBexPlugin getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FenleBex has not been enabled yet.");
        }
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned first so that getInstance works for everything that runs during the rest of
        // startup.
        instance = this;
        this.configManager    = new ConfigManager(this);
        // DataManager takes the ConfigManager, so configManager must be created before it.
        this.dataManager      = new DataManager(this, configManager);
        this.hardcoreManager  = new HardcoreManager(this);
        this.biomeDetectionManager = new BiomeDetectionManager(this);
        this.bossBarManager   = new BossBarManager(this);

        // Must run after every manager above exists, since it calls load on each; listeners and
        // the command are registered only once state is loaded.
        reloadPluginData();
        registerListeners();
        registerCommands();
        getLogger().info("FenleBex enabled.");
    }

    @Override
    public void onDisable() {
        // The timer is cancelled before the final save so no scheduled save fires after it.
        stopAutoSaveTask();
        // The null check covers an onEnable that failed before this manager was assigned.
        if (biomeDetectionManager != null) {
            biomeDetectionManager.stop();
        }
        savePluginData();
        getLogger().info("FenleBex disabled.");
        instance = null;
    }

    public ConfigManager configManager() {
        return configManager;
    }

    public DataManager dataManager() {
        return dataManager;
    }

    public HardcoreManager hardcoreManager() {
        return hardcoreManager;
    }

    public BiomeDetectionManager biomeDetectionManager() {
        return biomeDetectionManager;
    }

    public BossBarManager bossBarManager(){return bossBarManager;}

    /**
     * Config loads first because the autosave interval below is read from it, and
     * enforceDeadPlayers runs after hardcoreManager.load so it acts on the freshly loaded dead
     * list. Calling this again does not stack timers, because startAutoSaveTask cancels any
     * running task first.
     */
    public void reloadPluginData() {
        configManager.load();
        dataManager.load();
        hardcoreManager.load();
        hardcoreManager.enforceDeadPlayers();
        startAutoSaveTask();
        if (biomeDetectionManager != null) {
            biomeDetectionManager.start();
        }
    }

    /**
     * The null guards let this run from onDisable even if startup stopped before the managers were
     * created.
     */
    public void savePluginData() {
        if (dataManager != null) {
            dataManager.save();
        }
        if (hardcoreManager != null) {
            hardcoreManager.save();
        }
    }

    private void startAutoSaveTask() {
        stopAutoSaveTask();
        // Converts seconds to ticks at 20 per second, with a floor of one second: 300 seconds
        // gives 6000 ticks, while 0 or a negative value gives 20 ticks.
        long intervalTicks = Math.max(20L, configManager.autoSaveIntervalSeconds() * 20L);
        // The same value is used for delay and period, so the first save happens one full interval
        // after start, on the main server thread.
        autoSaveTask = getServer().getScheduler().runTaskTimer(this, this::savePluginData, intervalTicks, intervalTicks);
    }

    /**
     * Does nothing when no task is running, and nulls the field so a second call is also a no-op.
     */
    private void stopAutoSaveTask() {
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new CombatModeListener(this), this);
        getServer().getPluginManager().registerEvents(new HardcoreModeListener(this), this);
        getServer().getPluginManager().registerEvents(new KeepInventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new HeadReviveListener(this), this);

    }

    /**
     * If plugin.yml lacks the command, a severe log entry is written and the plugin keeps running
     * without it.
     */
    private void registerCommands() {
        PluginCommand command = getCommand("biomemode");
        if (command == null) {
            getLogger().severe("Command 'biomemode' is missing from plugin.yml.");
            return;
        }
        BiomeModeCommand executor = new BiomeModeCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }
}
