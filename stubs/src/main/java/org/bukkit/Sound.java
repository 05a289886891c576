// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.util.OldEnum;

public interface Sound extends OldEnum<Sound> {
    Sound UI_BUTTON_CLICK = new Constant("UI_BUTTON_CLICK");
    Sound BLOCK_NOTE_BLOCK_PLING = new Constant("BLOCK_NOTE_BLOCK_PLING");
    Sound ENTITY_PLAYER_LEVELUP = new Constant("ENTITY_PLAYER_LEVELUP");
    Sound ENTITY_WITHER_SPAWN = new Constant("ENTITY_WITHER_SPAWN");
    Sound ENTITY_LIGHTNING_BOLT_THUNDER = new Constant("ENTITY_LIGHTNING_BOLT_THUNDER");
    Sound ITEM_TOTEM_USE = new Constant("ITEM_TOTEM_USE");

    /**
     * Knows only these six names and throws for any other, where Paper resolves every game sound.
     */
    static Sound valueOf(String name) {
        return Arrays.stream(new Sound[] {UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP,
                        ENTITY_WITHER_SPAWN, ENTITY_LIGHTNING_BOLT_THUNDER, ITEM_TOTEM_USE})
                .filter(sound -> sound.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No sound " + name));
    }

    record Constant(String name) implements Sound {
    }
}
