// Stand-in for the Paper 1.21.4 server, written to run FenleBex here; not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** An item's name, lore and tags; a player head's meta is a {@link SkullMeta} with an owner. */
public class StandInItemMeta implements ItemMeta {
    private final Map<NamespacedKey, Object> tags = new LinkedHashMap<>();
    /**
     * The type argument is ignored and values are stored and returned as given, unlike Paper,
     * which converts them through the type.
     */
    private final PersistentDataContainer container = new PersistentDataContainer() {
        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            tags.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return (C) tags.get(key);
        }
    };
    private Component displayName;
    private List<Component> lore = List.of();

    public static ItemMeta forMaterial(Material material) {
        // Only a player head gets a skull meta here; in Paper the other heads and skulls get one
        // too.
        return material == Material.PLAYER_HEAD ? new Skull() : new StandInItemMeta();
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? List.of() : List.copyOf(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    /** For printing: "name" [lore | lines] {tag=value}, each part only when set. */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (displayName != null) {
            parts.add("\"" + StandInServer.plain(displayName) + "\"");
        }
        if (!lore.isEmpty()) {
            parts.add("[" + String.join(" | ", lore.stream().map(StandInServer::plain).toList()) + "]");
        }
        tags.forEach((key, value) -> parts.add("{" + key + "=" + value + "}"));
        return String.join(" ", parts);
    }

    static final class Skull extends StandInItemMeta implements SkullMeta {
        private OfflinePlayer owner;

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public String toString() {
            return owner == null ? super.toString() : super.toString() + " owner=" + owner.getName();
        }
    }
}
