// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

import java.util.UUID;

/** A player known to the server, online or not; the name is null if the server never saw it. */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
