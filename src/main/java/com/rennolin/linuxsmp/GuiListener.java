package com.rennolin.linuxsmp;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Makes the plugin's GUIs read-only and routes clicks on their own slots to them. */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof LinuxGui gui)) return;
        // Every click in the view is cancelled, the player's own inventory included, so nothing
        // can be taken out of the GUI or put into it.
        event.setCancelled(true);
        // Raw slots below the GUI's size are the GUI's own; higher ones are the player's inventory.
        if (event.getRawSlot() < event.getInventory().getSize() && event.getWhoClicked() instanceof Player p) {
            gui.handleClick(p, event.getRawSlot());
        }
    }
}
