package com.fenlebex.util;

import com.fenlebex.manager.ConfigManager;

import org.bukkit.entity.Player;

/**
 * Plays a configured sound at a player, only when the config enables it.
 */
public final class SoundUtil {
    private SoundUtil() {
    }

    /**
     * A null player is ignored, but the settings must not be null.
     */
    public static void play(Player player, ConfigManager.SoundSettings settings) {
        if (player == null || !settings.enabled()) {
            return;
        }
        player.playSound(player.getLocation(), settings.sound(), settings.volume(), settings.pitch());
    }
}
