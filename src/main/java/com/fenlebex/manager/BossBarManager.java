/*
 * Keeps one boss bar per player, keyed by UUID. updateBar creates the bar on first use, then sets
 * its color and title on every call. removeBar detaches the bar from its players and forgets it.
 */
package com.fenlebex.manager;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarManager {

    private final FenleBexPlugin plugin;
    private final Map<UUID, BossBar> bars = new HashMap<>();

    public BossBarManager(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    public void updateBar(Player player, String biomeName, BiomeMode mode) {

        BossBar bar = bars.get(player.getUniqueId());

        if (bar == null) {
            // The bar is created with an empty title and shown only to this player; the lines
            // below fill in its color and title.
            bar = Bukkit.createBossBar("", getColor(mode), BarStyle.SOLID);
            bar.addPlayer(player);
            bars.put(player.getUniqueId(), bar);
        }

        bar.setColor(getColor(mode));
        // The title uses section-sign color codes, for example "Biome: PLAINS | Mode: " followed
        // by the mode's display name.
        bar.setTitle("§6Biome: §e" + biomeName +
                " §7| §6Mode: §f" + mode.displayName());
    }

    public void removeBar(Player player) {
        BossBar bar = bars.remove(player.getUniqueId());
        // removeAll detaches every player from the bar, so it is no longer shown.
        if (bar != null) bar.removeAll();
    }

    private BarColor getColor(BiomeMode mode) {
        // This switch has no default, so adding a BiomeMode constant makes it fail to compile
        // until a case is added.
        return switch (mode) {
            case NORMAL -> BarColor.GREEN;
            case LIFESTEAL -> BarColor.RED;
            case HEADSTEAL -> BarColor.PURPLE;
            case HARDCORE -> BarColor.WHITE;
            case KEEP_INVENTORY -> BarColor.YELLOW;
            case ADVENTURE -> BarColor.BLUE;
        };
    }
}
