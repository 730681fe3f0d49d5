// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {

    private final Player player;

    public BlockPlaceEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
