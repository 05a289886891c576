// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();
}
