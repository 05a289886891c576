// Stand-in for the Paper 1.21.4 server, written to run FenleBex here; not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** A boss bar; the server prints what each player sees after every typed command. */
final class StandInBossBar implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;

    StandInBossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    /** The bar as the player sees it, or null when he is not one of its viewers. */
    String seenBy(Player player) {
        return players.contains(player) ? StandInServer.plain(title) + " (" + color + ")" : null;
    }
}
