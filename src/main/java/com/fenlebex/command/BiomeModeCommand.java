/*
 * Handles the /biomemode command and its tab completion. The first argument picks a subcommand:
 * reload reloads plugin data, info shows the player's biome, mode and hearts, revive clears a
 * player's hardcore death, and setmode stores a mode for a biome in the config and rescans online
 * players. Permission nodes are looked up from the config, and the admin node also grants reload
 * and revive. Every reply is a configured message with %placeholder% values substituted.
 */
package com.fenlebex.command;

import com.fenlebex.FenleBexPlugin;
import com.fenlebex.mode.BiomeMode;
import com.fenlebex.util.SoundUtil;
import com.fenlebex.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.OldEnum;

public final class BiomeModeCommand implements CommandExecutor, TabCompleter {
    private final FenleBexPlugin plugin;

    public BiomeModeCommand(FenleBexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, or an unknown subcommand, sends invalid-command; returning true stops
        // Bukkit from printing the command's usage line.
        if (args.length == 0) {
            send(sender, "invalid-command", Map.of());
            return true;
        }

        // Matching is case-insensitive and uses Locale.ROOT, so the server's default locale cannot
        // change how a subcommand name is lowercased.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> reload(sender);
            case "info" -> info(sender);
            case "revive" -> revive(sender, args);
            case "setmode" -> setMode(sender, args);
            default -> {
                send(sender, "invalid-command", Map.of());
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only subcommands the sender may run are suggested; info is always listed.
        if (args.length == 1) {
            List<String> commands = new ArrayList<>();
            if (canReload(sender)) {
                commands.add("reload");
            }
            commands.add("info");
            if (canRevive(sender)) {
                commands.add("revive");
            }
            if (canAdmin(sender)) {
                commands.add("setmode");
            }
            return partial(commands, args[0]);
        }

        // Suggestions come from online players only, though revive itself accepts any name that
        // has played before.
        if (args.length == 2 && args[0].equalsIgnoreCase("revive") && canRevive(sender)) {
            return partial(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("setmode") && canAdmin(sender)) {
            // Suggests the names of all Biome constants for the second argument.
            return partial(Arrays.stream(Biome.values()).map(OldEnum::name).toList(), args[1]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("setmode") && canAdmin(sender)) {
            return partial(Arrays.stream(BiomeMode.values()).map(BiomeMode::name).toList(), args[2]);
        }

        // An empty list rather than null, since a null return makes Bukkit fall back to suggesting
        // online player names.
        return List.of();
    }

    private boolean reload(CommandSender sender) {
        if (!canReload(sender)) {
            send(sender, "no-permission", Map.of());
            return true;
        }

        // Same path used at startup, so it also restarts the autosave timer and biome scanning.
        plugin.reloadPluginData();
        send(sender, "reload-success", Map.of());
        return true;
    }

    private boolean info(CommandSender sender) {
        // A null biome is shown as UNKNOWN; each line of the configured info list is sent with
        // %mode%, %biome% and %hearts% replaced.
        if (sender instanceof Player player) {
            Biome biome = plugin.biomeDetectionManager().currentBiome(player);
            BiomeMode mode = plugin.biomeDetectionManager().currentMode(player);
            Map<String, String> placeholders = Map.of(
                    "%mode%", mode.displayName(),
                    "%biome%", biome == null ? "UNKNOWN" : biome.name(),
                    "%hearts%", Integer.toString(plugin.dataManager().getHearts(player.getUniqueId()))
            );
            for (String line : plugin.configManager().messageList("info")) {
                player.sendMessage(TextUtil.component(TextUtil.replace(line, placeholders)));
            }
            return true;
        }

        // Console and other non-player senders get the player-only message.
        send(sender, "player-only", Map.of());
        return true;
    }

    private boolean revive(CommandSender sender, String[] args) {
        if (!canRevive(sender)) {
            send(sender, "no-permission", Map.of());
            return true;
        }

        if (args.length < 2) {
            send(sender, "invalid-command", Map.of());
            return true;
        }

        // getOfflinePlayer by name returns an object even for names that never joined, so the
        // played-before or online check is what rejects unknown names.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            send(sender, "invalid-player", Map.of("%player%", args[1]));
            return true;
        }

        // The target is recorded with the data manager before the revive, and savePluginData
        // persists both data and hardcore state whether or not the player was dead.
        plugin.dataManager().rememberOfflinePlayer(target);
        boolean revived = plugin.hardcoreManager().revive(target);
        plugin.savePluginData();
        // getName can return null for a player the server holds no name for, so messages fall back
        // to the typed argument.
        String targetName = target.getName() == null ? args[1] : target.getName();

        if (!revived) {
            send(sender, "revive-not-dead", Map.of("%player%", targetName));
            return true;
        }

        send(sender, "revive-success", Map.of("%player%", targetName));
        // An online target is notified, gets its hearts applied and is rescanned at once so its
        // biome mode takes effect immediately.
        if (target instanceof Player onlinePlayer && onlinePlayer.isOnline()) {
            onlinePlayer.sendMessage(TextUtil.component(plugin.configManager().message("revive-target")));
            SoundUtil.play(onlinePlayer, plugin.configManager().sound("revive"));
            plugin.dataManager().applyHearts(onlinePlayer);
            plugin.biomeDetectionManager().scanNow(onlinePlayer);
        }
        return true;
    }

    private boolean setMode(CommandSender sender, String[] args) {
        if (!canAdmin(sender)) {
            send(sender, "no-permission", Map.of());
            return true;
        }

        if (args.length < 3) {
            send(sender, "invalid-command", Map.of());
            return true;
        }

        // The biome text is parsed by the config manager and the mode by BiomeMode.parse; on
        // failure the rejected argument is echoed back.
        Optional<Biome> biome = plugin.configManager().parseConfiguredBiome(args[1]);
        if (biome.isEmpty()) {
            send(sender, "invalid-biome", Map.of("%biome%", args[1]));
            return true;
        }

        Optional<BiomeMode> mode = BiomeMode.parse(args[2]);
        if (mode.isEmpty()) {
            send(sender, "invalid-mode", Map.of("%mode%", args[2]));
            return true;
        }

        // After the config changes, every online player is rescanned so the new mode reaches
        // players already standing in that biome.
        plugin.configManager().setBiomeMode(biome.get(), mode.get());
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            plugin.biomeDetectionManager().scanNow(player);
        }
        send(sender, "mode-set", Map.of(
                "%biome%", biome.get().name(),
                "%mode%", mode.get().displayName()
        ));
        return true;
    }

    private boolean canReload(CommandSender sender) {
        // Admin permission implies reload; canRevive follows the same pattern.
        return canAdmin(sender) || sender.hasPermission(plugin.configManager().permission("reload"));
    }

    private boolean canRevive(CommandSender sender) {
        return canAdmin(sender) || sender.hasPermission(plugin.configManager().permission("revive"));
    }

    private boolean canAdmin(CommandSender sender) {
        return sender.hasPermission(plugin.configManager().permission("admin"));
    }

    private void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String message = TextUtil.replace(plugin.configManager().message(key), placeholders);
        sender.sendMessage(TextUtil.component(message));
    }

    /**
     * Case-insensitive prefix filter followed by a case-insensitive sort; a null token matches
     * everything. Example: token "Re" with options reload, info, revive yields [reload, revive].
     */
    private List<String> partial(List<String> options, String token) {
        String normalized = token == null ? "" : token.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(normalized))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }
}
