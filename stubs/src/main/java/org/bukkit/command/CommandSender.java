// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player or the console. Messages come through Adventure's Audience. */
public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);
}
