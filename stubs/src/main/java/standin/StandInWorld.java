// Stand-in for the Paper 1.21.4 server, written to run FenleBex here; not Paper's code.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.StructureSearchResult;

/** The one world "world": a biome per chunk (PLAINS unless set), placed blocks and ancient cities. */
final class StandInWorld implements World {
    private final UUID uid = UUID.nameUUIDFromBytes("world".getBytes(StandardCharsets.UTF_8));
    private final Map<List<Integer>, Biome> biomes = new HashMap<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Location> ancientCities = new ArrayList<>();

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Block getBlockAt(Location location) {
        return new BlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return new ChunkAt(Math.floorDiv(location.getBlockX(), 16), Math.floorDiv(location.getBlockZ(), 16));
    }

    @Override
    public boolean canGenerateStructures() {
        // This stub always returns true, whereas Bukkit reports the world's own setting.
        return true;
    }

    /** The nearest ancient city whose chunk lies within radius chunks of the origin's chunk, or null. */
    @Override
    public StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radius, boolean findUnexplored) {
        // Only ancient cities are found and findUnexplored is ignored, whereas Bukkit searches for
        // any structure type it is given and honours that flag.
        if (structure != Structure.ANCIENT_CITY) {
            return null;
        }
        Chunk from = getChunkAt(origin);
        return ancientCities.stream()
                .filter(city -> chunkDistance(from, getChunkAt(city)) <= radius)
                .min(Comparator.comparingInt(city -> chunkDistance(from, getChunkAt(city))))
                .map(city -> (StructureSearchResult) () -> new Location(this, city.getX(), city.getY(), city.getZ()))
                .orElse(null);
    }

    void setBiome(int blockX, int blockZ, Biome biome) {
        Chunk chunk = getChunkAt(new Location(this, blockX, 0, blockZ));
        biomes.put(List.of(chunk.getX(), chunk.getZ()), biome);
    }

    void addAncientCity(int blockX, int blockZ) {
        ancientCities.add(new Location(this, blockX, -51, blockZ));
    }

    private static int chunkDistance(Chunk a, Chunk b) {
        return Math.max(Math.abs(a.getX() - b.getX()), Math.abs(a.getZ() - b.getZ()));
    }

    private record ChunkAt(int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }
    }

    private final class BlockAt implements Block {
        private final List<Integer> key;

        private BlockAt(int x, int y, int z) {
            this.key = List.of(x, y, z);
        }

        @Override
        public Biome getBiome() {
            // The biome is kept per chunk here, so a whole 16 by 16 column shares one biome,
            // whereas Minecraft stores biomes per 4 by 4 by 4 cell.
            Chunk chunk = getChunkAt(getLocation());
            return biomes.getOrDefault(List.of(chunk.getX(), chunk.getZ()), Biome.PLAINS);
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, key.get(0), key.get(1), key.get(2));
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(key, Material.AIR);
        }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) {
                blocks.remove(key);
            } else {
                blocks.put(key, type);
            }
        }
    }
}
