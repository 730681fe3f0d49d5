// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH, SCALE }
