// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {

    private ItemStack item;

    public ItemStack getItemStack() { return item; }

    public void setItemStack(ItemStack item) { this.item = item; }
}
