// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

/** Taking the result of a recipe out of a crafting grid. */
public class CraftItemEvent extends InventoryClickEvent {

    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, CraftingInventory grid, HumanEntity who) {
        super(who, grid, 0);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }

    @Override
    public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
