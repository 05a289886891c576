// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.StructureSearchResult;

public interface World {
    String getName();

    UUID getUID();

    Block getBlockAt(Location location);

    Chunk getChunkAt(Location location);

    boolean canGenerateStructures();

    StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius, boolean findUnexplored);
}
