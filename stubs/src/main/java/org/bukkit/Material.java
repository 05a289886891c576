// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    DIAMOND,
    PLAYER_HEAD
}
