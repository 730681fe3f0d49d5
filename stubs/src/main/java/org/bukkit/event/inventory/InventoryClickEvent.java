// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A click on a raw slot of a player's open view; the inventory is the view's top one. */
public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity who;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }

    public Inventory getInventory() { return inventory; }

    public int getRawSlot() { return rawSlot; }
}
