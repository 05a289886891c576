package com.fenlebex.listener;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * A player who dies in KEEP_INVENTORY mode keeps his inventory and experience and drops nothing, as
 * the keepInventory game rule does.
 */
public final class KeepInventoryListener implements Listener {
    private final FenleBexPlugin plugin;

    public KeepInventoryListener(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Only KEEP_INVENTORY changes the death; every other mode leaves the event as it came.
        if (plugin.biomeDetectionManager().currentMode(event.getEntity()) != BiomeMode.KEEP_INVENTORY) {
            return;
        }
        event.setKeepInventory(true);
        event.setKeepLevel(true);
        // Keeping the inventory does not empty the drop list, so clearing it stops items being
        // both kept and dropped.
        event.getDrops().clear();
        // Keeping the level does not stop experience orbs, so the dropped amount is set to 0.
        event.setDroppedExp(0);
    }
}
