/*
 * Revives a hardcore-dead player when someone places a head carrying the revive_player tag written
 * by CombatModeListener. When the revive succeeds, hardcore state is saved, an online target is
 * set to survival and teleported above the block, the placed head is removed, and a broadcast
 * names the revived player. If the tagged player is not dead, the head is placed like any other
 * block.
 */
package com.fenlebex.listener;

import com.fenlebex.FenleBexPlugin;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class HeadReviveListener implements Listener {

    private final FenleBexPlugin plugin;

    public HeadReviveListener(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST with ignoreCancelled means this runs after lower-priority listeners and skips
     * placements they cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHeadPlace(BlockPlaceEvent e) {
        ItemStack item = e.getItemInHand();

        if (!(item.getItemMeta() instanceof SkullMeta meta)) return;

        String uuidString = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "revive_player"), PersistentDataType.STRING);
        if (uuidString == null) return;

        UUID uuid = UUID.fromString(uuidString);
        Player player = plugin.getServer().getPlayer(uuid);

        // revive returns false when the player is not dead, leaving the placed head in the world.
        if (plugin.hardcoreManager().revive(uuid)) {
            plugin.hardcoreManager().save();

            if (player != null) {
                player.setGameMode(GameMode.SURVIVAL);
                // The 0.5, 1, 0.5 offset puts the player at the centre of the top face of the
                // placed block.
                player.teleport(e.getBlockPlaced().getLocation().add(0.5, 1, 0.5));
            }

            // Setting the placed block to air removes the head from the world once the revive has
            // succeeded.
            e.getBlockPlaced().setType(Material.AIR);
            plugin.getServer().broadcastMessage("§a" + (player != null ? player.getName() : plugin.getServer().getOfflinePlayer(uuid).getName()) + " has been revived!");
        }
    }
}
