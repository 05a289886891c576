// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.boss;

public enum BarColor {
    BLUE,
    GREEN,
    PURPLE,
    RED,
    WHITE,
    YELLOW
}
