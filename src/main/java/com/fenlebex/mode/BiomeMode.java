package com.fenlebex.mode;

import java.util.Locale;
import java.util.Optional;

/**
 * The rules a biome puts in force for death and PvP.
 */
public enum BiomeMode {
    NORMAL("Normal"),
    LIFESTEAL("Lifesteal"),
    HEADSTEAL("Headsteal"),
    HARDCORE("Hardcore"),
    /**
     * The display name is what messages show, e.g. "Mode: Keep Inventory".
     */
    KEEP_INVENTORY("Keep Inventory"),
    ADVENTURE("Adventure");

    private final String displayName;

    BiomeMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Empty for null, blank or unknown text; case and outer spaces are ignored, so " hardcore "
     * gives HARDCORE.
     */
    public static Optional<BiomeMode> parse(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // Normalised as biome names are, so "keep inventory" and "keep-inventory" both resolve to
        // KEEP_INVENTORY.
        String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        try {
            return Optional.of(valueOf(normalized));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }
}
