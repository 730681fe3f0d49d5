// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

/** A living entity that holds a player inventory. */
public abstract class HumanEntity extends LivingEntity implements InventoryHolder {

    protected HumanEntity(UUID id) { super(id); }

    @Override
    public abstract PlayerInventory getInventory();
}
