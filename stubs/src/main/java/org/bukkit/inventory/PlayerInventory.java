// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

/** Slots 0-8 are the hotbar, 9-35 the storage and 40 the off hand; one hotbar slot is held. */
public class PlayerInventory extends Inventory {

    public static final int OFF_HAND = 40;
    private final Player owner;
    private int held;

    public PlayerInventory(Player owner) {
        super(owner, 41, net.kyori.adventure.text.Component.text("Inventory"));
        this.owner = owner;
    }

    @Override
    protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) { held = slot; }

    public ItemStack getItemInMainHand() { return getItem(held); }

    /** Items given are shown to the player as they arrive. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = super.addItem(add);
        for (int i = 0; i < add.length; i++) {
            int got = add[i].getAmount() - (left.containsKey(i) ? left.get(i).getAmount() : 0);
            if (got > 0) {
                ItemStack shown = add[i].clone();
                shown.setAmount(got);
                owner.show("item", "received " + shown);
            }
        }
        return left;
    }
}
