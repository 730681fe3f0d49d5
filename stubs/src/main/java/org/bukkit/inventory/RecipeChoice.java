// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

/** What may fill one ingredient of a recipe. */
public interface RecipeChoice extends Predicate<ItemStack> {

    /** Only items similar to one of the given stacks: same material and the same meta. */
    record ExactChoice(List<ItemStack> choices) implements RecipeChoice {

        public ExactChoice(ItemStack... stacks) { this(List.of(stacks)); }

        @Override
        public boolean test(ItemStack item) { return choices.stream().anyMatch(c -> c.isSimilar(item)); }
    }
}
