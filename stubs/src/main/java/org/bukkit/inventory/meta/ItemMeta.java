// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore, model data, flags, glint and persistent data. */
public class ItemMeta implements Cloneable {

    /**
     * Keeps name, lore, model data, flags, glint override and persistent data; clone gives each
     * copy its own flag set and data container, and equality compares all fields and the exact
     * class.
     */
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lines) { lore = lines == null ? null : List.copyOf(lines); }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    public void setEnchantmentGlintOverride(Boolean override) { glint = override; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && getClass() == m.getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && flags.equals(m.flags) && Objects.equals(glint, m.glint) && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData, flags, glint, data); }
}
