// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A crafting recipe whose ingredients may lie anywhere in the grid. */
public class ShapelessRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(RecipeChoice choice) {
        ingredients.add(choice);
        return this;
    }

    public List<RecipeChoice> getChoiceList() { return List.copyOf(ingredients); }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
