// Stand-in for the Paper 1.21.4 server API, written to run FenleBex here; not Paper's code.
package org.bukkit.attribute;

public interface AttributeInstance {
    void setBaseValue(double value);
}
