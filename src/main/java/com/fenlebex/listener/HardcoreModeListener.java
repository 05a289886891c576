/*
 * Enforces permanent death: a player who dies while in hardcore mode is recorded dead, announced
 * and saved, and forced into spectator. Dead players are sent back to spectator after respawn, and
 * when the config enables it they are blocked from switching to any other game mode. Each
 * spectator switch is deferred to a scheduled task and skipped when the enforce-hardcore-death
 * setting is off.
 */
package com.fenlebex.listener;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;
import com.fenlebex.util.SoundUtil;
import com.fenlebex.util.TextUtil;

import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public final class HardcoreModeListener implements Listener {
    private final FenleBexPlugin plugin;

    public HardcoreModeListener(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A player already recorded dead is only pushed back to spectator, with no second
        // broadcast or save.
        if (plugin.hardcoreManager().isDead(player.getUniqueId())) {
            enforceSpectator(player);
            return;
        }

        if (plugin.biomeDetectionManager().currentMode(player) != BiomeMode.HARDCORE) {
            return;
        }

        plugin.hardcoreManager().markDead(player);
        plugin.savePluginData();
        String broadcast = TextUtil.replace(plugin.configManager().message("hardcore-death-broadcast"), Map.of(
                "%player%", player.getName()
        ));
        plugin.getServer().broadcast(TextUtil.component(broadcast));
        SoundUtil.play(player, plugin.configManager().sound("hardcore-death"));
        enforceSpectator(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        if (!plugin.configManager().blockHardcoreGamemodeChange()) {
            return;
        }
        if (!plugin.hardcoreManager().isDead(event.getPlayer().getUniqueId())) {
            return;
        }
        // Switches into spectator are let through, which includes the switch enforceSpectator
        // itself makes; cancelling that one as well would stop the player ever reaching spectator.
        if (event.getNewGameMode() == GameMode.SPECTATOR) {
            return;
        }

        event.setCancelled(true);
        enforceSpectator(event.getPlayer());
        event.getPlayer().sendMessage(TextUtil.component(plugin.configManager().message("hardcore-dead-rejoin")));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!plugin.hardcoreManager().isDead(event.getPlayer().getUniqueId())) {
            return;
        }
        // One tick after respawn, and enforceSpectator schedules a further task, so the game mode
        // changes two ticks after the respawn event.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> enforceSpectator(event.getPlayer()), 1L);
    }

    private void enforceSpectator(Player player) {
        if (player == null || !plugin.configManager().enforceHardcoreDeath()) {
            return;
        }
        // Rechecked inside the task so players who went offline or are already spectators are left
        // alone.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline() && player.getGameMode() != GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SPECTATOR);
            }
        });
    }
}
