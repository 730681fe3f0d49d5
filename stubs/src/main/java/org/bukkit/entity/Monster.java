// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

/** A hostile mob; the stand-in server spawns it as a zombie. */
public class Monster extends Mob {
}
