package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * One shapeless crafting recipe per fusion: the two input tokens give the result's token. A
 * FUSION skill check on the result decides each craft; a failure burns both input tokens.
 */
public class FusionRecipeRegistry implements Listener {

    private final LinuxSMPPlugin plugin;
    /** The recipes added by register(), by key. */
    private final Map<NamespacedKey, DistroManager.Fusion> recipes = new HashMap<>();

    public FusionRecipeRegistry(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    /** Replaces the recipes added before with one for each fusion DistroManager holds now. */
    public void register() {
        unregister();
        DistroManager distros = plugin.getDistroManager();
        ItemFactory items = plugin.getItemFactory();
        for (DistroManager.Fusion f : distros.fusions()) {
            NamespacedKey key = new NamespacedKey(plugin, "fusion_" + f.inputA() + "_" + f.inputB());
            ShapelessRecipe recipe = new ShapelessRecipe(key, items.token(distros.get(f.result())))
                    .addIngredient(new RecipeChoice.ExactChoice(items.token(distros.get(f.inputA()))))
                    .addIngredient(new RecipeChoice.ExactChoice(items.token(distros.get(f.inputB()))));
            if (plugin.getServer().addRecipe(recipe)) recipes.put(key, f);
        }
    }

    public void unregister() {
        recipes.keySet().forEach(plugin.getServer()::removeRecipe);
        recipes.clear();
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getRecipe() instanceof Keyed keyed) || !(event.getWhoClicked() instanceof Player player)) return;
        DistroManager.Fusion fusion = recipes.get(keyed.getKey());
        if (fusion == null) return;
        Distro result = plugin.getDistroManager().get(fusion.result());
        SkillCheckService checks = plugin.getSkillCheckService();
        if (checks.check(plugin.getPlayerDataManager().get(player), result, SkillCheckService.CheckType.FUSION)) {
            Fx.burst(player, result.rarity());
            Text.msg(player, "&aFused " + result.displayName() + "&a!");
            return;
        }
        // A failed fusion makes nothing and burns one of each input token in the grid.
        event.setCancelled(true);
        CraftingInventory grid = event.getInventory();
        ItemStack[] matrix = grid.getMatrix();
        for (ItemStack item : matrix) {
            if (item != null) item.setAmount(item.getAmount() - 1);
        }
        grid.setMatrix(matrix);
        checks.kernelPanic(player, "Fusing " + result.displayName() + " &cfailed - both tokens burned.");
    }
}
