// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.util.OldEnum;

public interface Biome extends OldEnum<Biome> {
    Biome PLAINS = new Constant("PLAINS");
    Biome FOREST = new Constant("FOREST");
    Biome DARK_FOREST = new Constant("DARK_FOREST");
    Biome DESERT = new Constant("DESERT");
    Biome BADLANDS = new Constant("BADLANDS");
    Biome DEEP_DARK = new Constant("DEEP_DARK");
    Biome MUSHROOM_FIELDS = new Constant("MUSHROOM_FIELDS");

    /**
     * Lists only seven biomes, where Paper's Biome.values() gives every biome in the game.
     */
    static Biome[] values() {
        return new Biome[] {PLAINS, FOREST, DARK_FOREST, DESERT, BADLANDS, DEEP_DARK, MUSHROOM_FIELDS};
    }

    static Biome valueOf(String name) {
        return Arrays.stream(values()).filter(biome -> biome.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No biome " + name));
    }

    record Constant(String name) implements Biome {
    }
}
