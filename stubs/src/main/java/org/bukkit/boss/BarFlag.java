// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.boss;

/** The plug-in passes no flags, so the stand-in names none. */
public enum BarFlag {
}
