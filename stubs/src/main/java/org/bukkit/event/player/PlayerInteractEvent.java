// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A click with an item in one hand; the item is the stack in that hand, not a copy. A click in
 * the air comes in cancelled, as there is no block to use, though the item in hand is still used
 * unless a handler cancels the event.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.hand = hand;
        setCancelled(action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR);
    }

    public Action getAction() { return action; }

    public ItemStack getItem() { return item; }

    public EquipmentSlot getHand() { return hand; }
}
