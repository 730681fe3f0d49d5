// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/** Numbered slots of item stacks, belonging to a holder. */
public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public Component title() { return title; }

    public int getSize() { return items.length; }

    /** The live stack in the slot, or null for an empty slot (or a stack used up to 0). */
    public ItemStack getItem(int slot) {
        ItemStack it = items[slot];
        return it == null || it.getAmount() <= 0 ? null : it;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    /** The slots addItem fills. */
    protected int storageSize() { return items.length; }

    /**
     * Tops up similar stacks first, then fills empty slots, with copies; what did not fit comes
     * back keyed by its index among the arguments.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int rest = add[i].getAmount();
            int max = add[i].getMaxStackSize();
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                ItemStack in = getItem(s);
                if (in == null || !in.isSimilar(add[i]) || in.getAmount() >= max) continue;
                int move = Math.min(rest, max - in.getAmount());
                in.setAmount(in.getAmount() + move);
                rest -= move;
            }
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (getItem(s) != null) continue;
                ItemStack put = add[i].clone();
                put.setAmount(Math.min(rest, max));
                items[s] = put;
                rest -= put.getAmount();
            }
            if (rest > 0) {
                ItemStack back = add[i].clone();
                back.setAmount(rest);
                left.put(i, back);
            }
        }
        return left;
    }
}
