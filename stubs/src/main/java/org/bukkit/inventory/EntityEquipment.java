// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

/** What a living entity wears. */
public class EntityEquipment {

    private ItemStack helmet, chestplate;

    public void setHelmet(ItemStack item) { helmet = item; }
    public void setChestplate(ItemStack item) { chestplate = item; }
}
