// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.attribute;

/** One attribute of an entity; no modifiers, so its value is its base value. */
public class AttributeInstance {

    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public void setBaseValue(double value) { base = value; }

    public double getValue() { return base; }
}
