// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {

    public PlayerDeathEvent(Player player, List<ItemStack> drops) { super(player, drops); }

    public Player getPlayer() { return (Player) getEntity(); }
}
