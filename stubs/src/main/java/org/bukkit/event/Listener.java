// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event;

/** A class whose @EventHandler methods the plug-in registers. */
public interface Listener {
}
