// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item stack lying in the world. */
public class Item extends Entity {

    private ItemStack stack;

    public ItemStack getItemStack() { return stack; }

    public void setItemStack(ItemStack stack) { this.stack = stack; }
}
