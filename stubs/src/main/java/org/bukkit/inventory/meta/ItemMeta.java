// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    void displayName(Component name);

    void lore(List<? extends Component> lore);

    PersistentDataContainer getPersistentDataContainer();
}
