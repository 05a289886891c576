// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Biome getBiome();

    Location getLocation();

    Material getType();

    void setType(Material type);
}
