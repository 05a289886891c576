// Stand-in for the Paper 1.21.4 server, written to run FenleBex here; not Paper's code.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A server with one world that loads plug-ins from plugins/, takes the typed commands of the README
 * one a line, and prints what the plug-ins do. {@link #run(String)} returns the lines one command printed.
 */
public final class StandInServer implements Server, PluginManager {
    private final Path root;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final StandInWorld world = new StandInWorld();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> lastSessions = new HashMap<>();
    private final List<StandInBossBar> bossBars = new ArrayList<>();
    private final List<ItemStack> ground = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print("[console] " + plain(message));
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public StandInServer(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Starts a server in the working folder with every jar of plugins/, then reads typed commands. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of("."), System.out);
        try (Stream<Path> jars = Files.list(Path.of("plugins"))) {
            for (Path jar : jars.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
                server.load(jar);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    /** Loads a plug-in from a jar or a classes folder that holds plugin.yml, and enables it. */
    public void load(Path path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> declared = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> commandMap) {
            commandMap.forEach((command, settings) -> {
                PluginCommand pluginCommand = new PluginCommand(String.valueOf(command));
                if (settings instanceof Map<?, ?> map && map.get("usage") != null) {
                    pluginCommand.setUsage(String.valueOf(map.get("usage")));
                }
                declared.put(pluginCommand.getName(), pluginCommand);
            });
        }
        commands.putAll(declared);
        plugin.init(this, name, root.resolve("plugins").resolve(name).toFile(), logger(name), declared);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Disables the plug-ins, which cancels their tasks, as a server does on stop. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (RuntimeException exception) {
                error("Could not disable " + plugin.getName(), exception);
            }
            // Only the plug-in's tasks are cancelled: its event handlers stay registered and keep
            // receiving events, whereas disabling a plug-in in Bukkit also unregisters its
            // listeners.
            scheduler.cancelTasks(plugin);
        }
        plugins.clear();
    }

    /** Runs one typed command and returns the lines it printed. */
    public List<String> run(String line) {
        printed.clear();
        String[] words = line.trim().split("\\s+");
        try {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                perform(line.stripLeading(), words);
            }
        } catch (RuntimeException exception) {
            print("[server] cannot run '" + line.trim() + "': " + exception);
        }
        showBossBars();
        return List.copyOf(printed);
    }

    private void perform(String line, String[] words) {
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            dispatch(player(words[0]), line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(player(words[1]));
            case "op" -> player(words[1]).op = true;
            case "tp" -> player(words[1]).location = new Location(world, number(words[2]), number(words[3]), number(words[4]));
            case "biome" -> world.setBiome((int) number(words[1]), (int) number(words[2]), Biome.valueOf(words[3].toUpperCase(Locale.ROOT)));
            case "ancientcity" -> world.addAncientCity((int) number(words[1]), (int) number(words[2]));
            case "give" -> player(words[1]).inventory.add(new ItemStack(material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "kill" -> kill(player(words[1]), words.length > 2 ? player(words[2]) : null);
            case "respawn" -> respawn(player(words[1]));
            case "pickup" -> pickup(player(words[1]));
            case "place" -> place(player(words[1]), material(words[2]));
            case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "status" -> status(player(words[1]));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 20; i > 0; i--) {
                    scheduler.tick();
                }
            }
            case "tab" -> {
                CommandSender sender = words[1].equalsIgnoreCase("console") ? console : player(words[1]);
                String typed = line.substring(line.indexOf('/') + 1);
                String[] parts = typed.split(" ", -1);
                PluginCommand command = command(parts[0]);
                List<String> options = command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print("[tab] " + String.join(", ", options));
            }
            default -> print("[server] unknown command: " + line.trim());
        }
    }

    private void dispatch(CommandSender sender, String typed) {
        String[] parts = typed.trim().split("\\s+");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void join(String name) {
        if (online.containsKey(key(name))) {
            print("[server] " + name + " is online already");
            return;
        }
        StandInPlayer last = lastSessions.get(key(name));
        StandInPlayer player = new StandInPlayer(this, last == null ? name : last.getName(), uuidOf(name), last);
        online.put(key(name), player);
        print("[" + player.getName() + "] joined" + (last == null ? " for the first time" : ""));
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        online.remove(key(player.getName()));
        lastSessions.put(key(player.getName()), player);
        print("[" + player.getName() + "] left");
    }

    /** The inventory becomes the drops; it is emptied unless a handler keeps it, and the drops lie on the ground. */
    private void kill(StandInPlayer player, StandInPlayer killer) {
        player.killer = killer;
        player.setHealth(0.0D);
        print("[" + player.getName() + "] died" + (killer == null ? "" : ", killed by " + killer.getName()));
        PlayerDeathEvent event = new PlayerDeathEvent(player, new ArrayList<>(player.inventory), 0);
        callEvent(event);
        if (!event.getKeepInventory()) {
            player.inventory.clear();
        }
        ground.addAll(event.getDrops());
        print("[" + player.getName() + "] drops: " + describe(event.getDrops()));
    }

    private void respawn(StandInPlayer player) {
        player.killer = null;
        player.location = spawn();
        player.setHealth(player.maxHealth);
        print("[" + player.getName() + "] respawned");
        callEvent(new PlayerRespawnEvent(player));
    }

    private void pickup(StandInPlayer player) {
        print("[" + player.getName() + "] picked up " + describe(ground));
        player.inventory.addAll(ground);
        ground.clear();
    }

    /** Places one item where the player stands; a cancelled place puts the old block back and keeps the item. */
    private void place(StandInPlayer player, Material material) {
        ItemStack item = player.inventory.stream().filter(stack -> stack.getType() == material).findFirst().orElse(null);
        if (item == null) {
            print("[server] " + player.getName() + " has no " + material);
            return;
        }
        Block block = player.getLocation().getBlock();
        Material before = block.getType();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, item);
        callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
        } else {
            item.setAmount(item.getAmount() - 1);
            player.inventory.removeIf(stack -> stack.getAmount() <= 0);
        }
        print("[" + player.getName() + "] placed " + material + " at " + block.getLocation() + (event.isCancelled() ? ", cancelled" : "") + "; the block is " + block.getType());
    }

    private void status(StandInPlayer player) {
        print("[" + player.getName() + " status] " + player.gameMode + ", health " + player.health + "/" + player.maxHealth
                + ", at " + player.location + ", biome " + player.location.getBlock().getBiome().name()
                + ", inventory: " + describe(player.inventory));
    }

    /** Prints the boss bars a player sees whenever they changed since the last command. */
    private void showBossBars() {
        for (StandInPlayer player : online.values()) {
            String seen = bossBars.stream().map(bar -> bar.seenBy(player)).filter(title -> title != null).collect(Collectors.joining(" + "));
            seen = seen.isEmpty() ? "none" : seen;
            if (!seen.equals(player.bossBarsSeen)) {
                player.bossBarsSeen = seen;
                print("[" + player.getName() + " bossbar] " + seen);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned, so a private or protected
        // @EventHandler is never registered here, while Bukkit also scans the listener's declared
        // methods. The plugin argument is dropped, so these registrations are not tied to any
        // plug-in.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Registration(listener, method, handler));
            }
        }
    }

    /** Calls the handlers LOWEST to MONITOR, skipping ignoreCancelled ones once the event is cancelled. */
    @Override
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration handler : List.copyOf(handlers)) {
                if (handler.settings.priority() != priority || !handler.method.getParameterTypes()[0].isInstance(event)
                        || handler.settings.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                    continue;
                }
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException exception) {
                    error("Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getSimpleName(), exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The online player if online; else the known player; else a player who has not played before. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = online.get(key(name));
        if (player != null) {
            return player;
        }
        StandInPlayer last = lastSessions.get(key(name));
        // An unknown name always gets the offline-mode UUID here, whereas Paper in online mode may
        // look the profile up instead.
        return last != null ? new Offline(last.getUniqueId(), last.getName(), true) : new Offline(uuidOf(name), name, false);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) {
            return player;
        }
        return lastSessions.values().stream().filter(last -> last.getUniqueId().equals(uuid))
                .map(last -> (OfflinePlayer) new Offline(uuid, last.getName(), true))
                .findFirst().orElse(new Offline(uuid, null, false));
    }

    @Override
    public int broadcast(Component message) {
        print("[broadcast] " + plain(message));
        return online.size();
    }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + plain(message));
        return online.size();
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Style and flags are ignored and the bar keeps only its title and colour, unlike Bukkit's
        // bar, which stores both.
        StandInBossBar bar = new StandInBossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    Location spawn() {
        return new Location(world, 0.0D, 64.0D, 0.0D);
    }

    void print(String line) {
        printed.add(line);
        out.println(line);
    }

    void error(String what, Throwable cause) {
        print("[server] " + what + ": " + cause);
        cause.printStackTrace();
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Drops the § colour codes. */
    static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(key(name));
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Player names are matched whatever their case, as Minecraft's are. */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private PluginCommand command(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    private static UUID uuidOf(String name) {
        // The name is lowercased before hashing, so names that differ only in case share one UUID,
        // whereas the server's offline-mode UUID hashes the name exactly as typed.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + key(name)).getBytes(StandardCharsets.UTF_8));
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static String describe(List<ItemStack> items) {
        if (items.isEmpty()) {
            return "nothing";
        }
        return items.stream().map(item -> (item.getType() + " x" + item.getAmount() + " " + item.getItemMeta()).trim())
                .collect(Collectors.joining(", "));
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                print("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private record Registration(Listener listener, Method method, EventHandler settings) {
    }

    private record Offline(UUID getUniqueId, String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return false;
        }
    }
}
