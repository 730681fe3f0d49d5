// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A 3x3 crafting grid: slot 0 is the result, 1-9 the matrix. */
public class CraftingInventory extends Inventory {

    public CraftingInventory(Player holder) {
        super(holder, 10, net.kyori.adventure.text.Component.text("Crafting"));
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) matrix[i] = getItem(i + 1);
        return matrix;
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < 9; i++) setItem(i + 1, i < matrix.length ? matrix[i] : null);
    }
}
