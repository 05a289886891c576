/*
 * Sets up each joining player and clears per-player state when they leave. On join it makes sure
 * the player has stored data and applies their hearts. A player marked hardcore-dead is put in
 * spectator if restore-on-join is set, and a player not marked dead who joins in spectator is
 * moved to survival. A biome scan is then scheduled. On quit, biome-driven adventure mode is
 * undone before the biome and boss bar state for that player is dropped.
 */
package com.fenlebex.listener;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.util.TextUtil;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerJoinListener implements Listener {
    private final FenleBexPlugin plugin;

    public PlayerJoinListener(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.dataManager().ensurePlayer(event.getPlayer());
        plugin.dataManager().applyHearts(event.getPlayer());
        if (plugin.configManager().restoreHardcoreOnJoin() && plugin.hardcoreManager().isDead(event.getPlayer().getUniqueId())) {
            event.getPlayer().setGameMode(GameMode.SPECTATOR);
            event.getPlayer().sendMessage(TextUtil.component(plugin.configManager().message("hardcore-dead-rejoin")));
        }
        // This runs whatever the restore-on-join setting is, so any living player who joins in
        // spectator ends up in survival.
        if (!plugin.hardcoreManager().isDead(event.getPlayer().getUniqueId()) && event.getPlayer().getGameMode() == GameMode.SPECTATOR) {
            event.getPlayer().setGameMode(GameMode.SURVIVAL);
        }
        // The scan waits five ticks; scanNow checks isOnline, so a player who leaves in that
        // window is skipped.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> plugin.biomeDetectionManager().scanNow(event.getPlayer()), 5L);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // This must come before forget, because forget deletes the saved game mode that
        // restoreAdventureMode reads.
        plugin.biomeDetectionManager().restoreAdventureMode(event.getPlayer());
        plugin.biomeDetectionManager().forget(event.getPlayer());
        plugin.bossBarManager().removeBar(event.getPlayer());
        plugin.dataManager().ensurePlayer(event.getPlayer());
    }
}
