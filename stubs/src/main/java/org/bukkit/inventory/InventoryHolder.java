// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

/** Whatever an inventory belongs to; a plug-in GUI holds its own. */
public interface InventoryHolder {
    Inventory getInventory();
}
