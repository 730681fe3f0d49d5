// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.plugin;

/** A loaded plug-in, known by its name. */
public interface Plugin {
    String getName();
}
