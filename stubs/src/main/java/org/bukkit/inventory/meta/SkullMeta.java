// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.OfflinePlayer;

/** A player head's meta: whose skin it shows. */
public class SkullMeta extends ItemMeta {

    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner);
    }

    @Override
    public int hashCode() { return super.hashCode(); }
}
