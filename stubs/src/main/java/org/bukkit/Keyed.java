// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

/** Something known by a NamespacedKey, such as a recipe. */
public interface Keyed {
    NamespacedKey getKey();
}
