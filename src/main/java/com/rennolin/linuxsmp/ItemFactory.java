/*
 * Builds the plugin's two special items, distro tokens and Recovery ISOs, and later recognises
 * them by a tag in each item's persistent data container rather than by name or lore. The tag keys
 * are created once in the constructor and reused for both writing and reading. A token stores its
 * distro id as a string, which tokenDistroId reads back. An ISO stores a byte flag, which
 * isRecoveryIso only checks for. give places any item in a player's inventory.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Builds distro tokens and Recovery ISOs tagged with persistent data. */
public class ItemFactory {

    private final LinuxSMPPlugin plugin;
    /**
     * Both keys live in this plugin's namespace, so the same key is used when a tag is written and
     * when it is looked up.
     */
    private final NamespacedKey tokenKey;
    private final NamespacedKey isoKey;

    public ItemFactory(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
        this.tokenKey = new NamespacedKey(plugin, "distro_token");
        this.isoKey = new NamespacedKey(plugin, "recovery_iso");
    }

    public ItemStack token(Distro distro) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.c(distro.displayName() + " &fToken"));
        List<String> lore = new ArrayList<>();
        // Lore order is rarity, ability, usage hint, a blank spacer, the quoted flavour line, then
        // one dimmed line per description entry.
        lore.add(distro.rarity().color + distro.rarity().name());
        lore.add("&6Ability: &f" + Abilities.of(distro.ability()).name());
        lore.add("&7Right-click to install");
        lore.add("");
        lore.add("&7&o\"" + distro.lore() + "\"");
        for (String line : distro.description()) {
            lore.add("&8" + line);
        }
        meta.lore(lore.stream().map(Text::c).toList());
        meta.setCustomModelData(distro.customModelData());
        // This tag is the only thing tokenDistroId relies on; renaming the item or editing its
        // lore does not change what it reports.
        meta.getPersistentDataContainer().set(tokenKey, PersistentDataType.STRING, distro.id());
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack recoveryIso() {
        ItemStack item = new ItemStack(Material.MUSIC_DISC_11);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.c("&b&lRecovery ISO"));
        meta.lore(List.of(
                Text.c("&7Restores a perma-bricked distro."),
                Text.c("&7Use with &f/distrorepair <distro>")));
        // The model number comes from config on every call, falling back to 1010 when the key is
        // absent.
        meta.setCustomModelData(plugin.getConfig().getInt("custom-model-data.recovery-iso", 1010));
        // The stored value is never read back; isRecoveryIso only checks that a byte under this
        // key exists.
        meta.getPersistentDataContainer().set(isoKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /** Puts the item into the player's inventory; what does not fit is dropped at their feet. */
    public void give(Player player, ItemStack item) {
        // addItem returns the stacks it could not place, so an empty map means nothing is dropped,
        // and each partial leftover lands at the player's current location.
        player.getInventory().addItem(item).values()
                .forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
    }

    public String tokenDistroId(ItemStack item) {
        // Returns null for a missing item, an item without meta, or one that has meta but no token
        // tag.
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(tokenKey, PersistentDataType.STRING);
    }

    public boolean isRecoveryIso(ItemStack item) {
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(isoKey, PersistentDataType.BYTE);
    }
}
