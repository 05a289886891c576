// Stand-in for the Paper 1.21.4 server, written to run FenleBex here; not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * One session of a player, from join to quit. A rejoin makes a new object that takes over the last
 * session's game mode, health, max health, place, inventory and op, as a server keeps them on disk.
 */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    final List<ItemStack> inventory;
    Location location;
    GameMode gameMode = GameMode.SURVIVAL;
    double health = 20.0D;
    double maxHealth = 20.0D;
    boolean op;
    boolean online = true;
    Player killer;
    String bossBarsSeen = "none";
    private final AttributeInstance maxHealthAttribute = new AttributeInstance() {
        @Override
        public void setBaseValue(double value) {
            maxHealth = value;
            setHealth(health);
        }
    };

    StandInPlayer(StandInServer server, String name, UUID uuid, StandInPlayer lastSession) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.playedBefore = lastSession != null;
        this.inventory = lastSession == null ? new ArrayList<>() : lastSession.inventory;
        this.location = lastSession == null ? server.spawn() : lastSession.location;
        if (lastSession != null) {
            gameMode = lastSession.gameMode;
            health = lastSession.health;
            maxHealth = lastSession.maxHealth;
            op = lastSession.op;
        }
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission is granted exactly when the player is op; in Paper a non-op still holds
        // permissions whose default is true.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[" + name + " actionbar] " + StandInServer.plain(message));
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound.name());
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public boolean teleport(Location target) {
        location = new Location(target.getWorld(), target.getX(), target.getY(), target.getZ());
        server.print("[" + name + "] teleported to " + location);
        return true;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** Fires PlayerGameModeChangeEvent first; a cancelled event leaves the mode as it was. */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            gameMode = mode;
            server.print("[" + name + "] game mode: " + mode);
        }
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** Health stays between 0 and max health. */
    @Override
    public void setHealth(double value) {
        // Out-of-range values are clamped, so 25 with max 20 gives 20, while Paper throws
        // IllegalArgumentException.
        health = Math.max(0.0D, Math.min(maxHealth, value));
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute but max health gives null here, while Paper gives an instance for each
        // attribute a player has.
        return attribute == Attribute.MAX_HEALTH ? maxHealthAttribute : null;
    }

    @Override
    public Player getKiller() {
        return killer;
    }
}
