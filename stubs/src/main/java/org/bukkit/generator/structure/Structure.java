// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.generator.structure;

public abstract class Structure {
    public static final Structure ANCIENT_CITY = new Structure() {
    };
}
