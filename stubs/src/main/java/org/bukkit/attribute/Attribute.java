// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.attribute;

import org.bukkit.util.OldEnum;

public interface Attribute extends OldEnum<Attribute> {
    Attribute MAX_HEALTH = new Constant("MAX_HEALTH");

    /**
     * Only MAX_HEALTH exists here.
     */
    static Attribute valueOf(String name) {
        if (!MAX_HEALTH.name().equals(name)) {
            throw new IllegalArgumentException("No attribute " + name);
        }
        return MAX_HEALTH;
    }

    record Constant(String name) implements Attribute {
    }
}
