/*
 * Applies kill rewards when one player kills another and both are in the same combat mode for
 * their biome. In lifesteal mode hearts move from victim to killer, limited by an in-memory
 * cooldown per killer-victim pair; in headsteal mode the victim drops a tagged head, is marked
 * dead for hardcore and set to spectator, and the killer gains hearts. Both paths save plugin data
 * right away. After any respawn, hearts are re-applied one tick later.
 */
package com.fenlebex.listener;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;
import com.fenlebex.util.SoundUtil;
import com.fenlebex.util.TextUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public final class CombatModeListener implements Listener {
    /**
     * Format of the %date% placeholder used in head names and lore.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final FenleBexPlugin plugin;
    /**
     * Keyed by "killerUUID:victimUUID", so the cooldown is directional: A killing B does not block
     * B from gaining hearts off A. Values are the millisecond time of the last transfer; the map
     * is held only in memory and starts empty each time the listener is created.
     */
    private final HashMap<String, Long> recentKills = new HashMap<>();
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    private static final long FARM_PROTECTION_MS = 10 * 60 * 1000;

    public CombatModeListener(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }


    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Deaths with no killing player, and self-kills, give no reward.
        if (killer == null || killer.equals(victim)) {
            return;
        }

        BiomeMode victimMode = plugin.biomeDetectionManager().currentMode(victim);
        BiomeMode killerMode = plugin.biomeDetectionManager().currentMode(killer);

        // Both players must be in the same mode; mixed modes, such as a lifesteal killer and a
        // headsteal victim, give nothing.
        if (victimMode == BiomeMode.LIFESTEAL && killerMode == BiomeMode.LIFESTEAL) {
            handleLifesteal(killer, victim);
        } else if (victimMode == BiomeMode.HEADSTEAL && killerMode == BiomeMode.HEADSTEAL) {
            handleHeadsteal(event, killer, victim);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // Runs one tick after the respawn event, so the heart count is applied to the player once
        // respawn has finished.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> plugin.dataManager().applyHearts(event.getPlayer()), 1L);
    }

    private void handleLifesteal(Player killer, Player victim) {
        int change = plugin.configManager().lifestealChangeHearts();
        int killerBefore = plugin.dataManager().getHearts(killer.getUniqueId());
        int victimBefore = plugin.dataManager().getHearts(victim.getUniqueId());

        String key = killer.getUniqueId() + ":" + victim.getUniqueId();

        // The cooldown is checked before the minimum and stamped only after a transfer, so a kill
        // rejected for the victim's minimum does not start a cooldown.
        Long lastKill = recentKills.get(key);
        if (lastKill != null && System.currentTimeMillis() - lastKill < FARM_PROTECTION_MS) {
            killer.sendMessage("§cYou cannot gain hearts from this player again for 10 minutes.");
            return;
        }

        // A victim at or below the configured minimum loses nothing and the killer gains nothing.
        if (victimBefore <= plugin.configManager().minimumHearts()) {
            send(killer, "lifesteal-min-reached", placeholders(killer, victim, 0));
            return;
        }

        // The values returned by setHearts are compared with the before values below to decide
        // which message each player gets: if killerAfter equals killerBefore, the killer is told
        // the maximum is reached.
        int killerAfter = plugin.dataManager().setHearts(killer.getUniqueId(), killer.getName(), killerBefore + change);
        int victimAfter = plugin.dataManager().setHearts(victim.getUniqueId(), victim.getName(), victimBefore - change);

        // Only the killer's hearts are applied now; the dead victim's are applied by
        // onPlayerRespawn.
        plugin.dataManager().applyHearts(killer);

        if (killerAfter > killerBefore) {
            send(killer, "lifesteal-killer-gain", placeholders(killer, victim, killerAfter - killerBefore));
        } else {
            send(killer, "lifesteal-max-reached", placeholders(killer, victim, 0));
        }

        if (victimAfter < victimBefore) {
            send(victim, "lifesteal-victim-loss", placeholders(killer, victim, victimBefore - victimAfter));
        } else {
            send(killer, "lifesteal-min-reached", placeholders(killer, victim, 0));
        }

        SoundUtil.play(killer, plugin.configManager().sound("lifesteal"));
        SoundUtil.play(victim, plugin.configManager().sound("lifesteal"));
        // Stamped only after a transfer has gone through, starting the ten-minute cooldown for
        // this pair.
        recentKills.put(key, System.currentTimeMillis());
        plugin.savePluginData();
    }

    private void handleHeadsteal(PlayerDeathEvent event, Player killer, Player victim) {
        ItemStack head = createPlayerHead(killer, victim);
        // Adding to the event drops makes the head fall at the death location with the rest of the
        // loot.
        event.getDrops().add(head);
        // Marked dead before the save so the persisted hardcore state includes the victim.
        plugin.hardcoreManager().markDead(victim);
        plugin.dataManager().addHearts(killer, plugin.configManager().headstealKillerGainHearts());
        plugin.savePluginData();

        String broadcast = TextUtil.replace(plugin.configManager().message("headsteal-death-broadcast"), Map.of("%player%", victim.getName()));
        plugin.getServer().broadcast(TextUtil.component(broadcast));
        SoundUtil.play(killer, plugin.configManager().sound("headsteal"));

        // The switch to spectator runs on a later tick, after the death event has finished, and is
        // skipped if the victim has left.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (victim.isOnline()) {
                victim.setGameMode(GameMode.SPECTATOR);
            }
        });
    }

    private ItemStack createPlayerHead(Player killer, Player victim) {
        Material material = plugin.configManager().headstealMaterial();
        // Any configured material other than PLAYER_HEAD is replaced, so the meta below is a
        // SkullMeta.
        if (material != Material.PLAYER_HEAD) {
            material = Material.PLAYER_HEAD;
        }

        ItemStack item = new ItemStack(material, 1);
        ItemMeta itemMeta = item.getItemMeta();
        if (!(itemMeta instanceof SkullMeta skullMeta)) {
            return item;
        }

        Map<String, String> placeholders = placeholders(killer, victim, 0);
        skullMeta.setOwningPlayer(victim);
        // The revive_player key holds the victim's UUID; HeadReviveListener reads this key when
        // the head is placed.
        skullMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "revive_player"), PersistentDataType.STRING, victim.getUniqueId().toString());
        skullMeta.displayName(TextUtil.component(TextUtil.replace(plugin.configManager().headstealDisplayName(), placeholders)));
        List<Component> lore = plugin.configManager().headstealLore().stream()
                .map(line -> TextUtil.component(TextUtil.replace(line, placeholders)))
                .toList();
        skullMeta.lore(lore);
        item.setItemMeta(skullMeta);
        return item;
    }

    private void send(Player player, String messageKey, Map<String, String> placeholders) {
        String message = TextUtil.replace(plugin.configManager().message(messageKey), placeholders);
        player.sendMessage(TextUtil.component(message));
    }

    /**
     * Messages that report no change pass 0 for %amount%; %date% is the local time at the moment
     * of the call.
     */
    private Map<String, String> placeholders(Player killer, Player victim, int amount) {
        return Map.of(
                "%killer%", killer.getName(),
                "%victim%", victim.getName(),
                "%amount%", Integer.toString(amount),
                "%date%", LocalDateTime.now().format(DATE_FORMAT)
        );
    }
}
