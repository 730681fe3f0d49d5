/*
 * Builds a 54-slot chest menu that shows every distro and its state for one player, and lets the
 * player boot an installed distro by clicking it. The constructor creates the inventory with this
 * object as its holder and fills it once. handleClick looks up the clicked slot in slotToDistro,
 * updates the player's PlayerDistroData and then rebuilds the contents. build owns the whole
 * layout: a glass background, up to 21 distro icons, and a currency and status bar along the
 * bottom row. build and handleClick share the slot map, so every rebuild must refill it before
 * clicks are read again.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The roster, shown as a real 9x6 chest inventory. Clicks are resolved through the
 * slot -> distro map in {@link #handleClick} - clicking an icon switches to that distro directly.
 */
public class RosterGUI implements InventoryHolder, LinuxGui {

    /* 54 slots: the distro icons sit in three 7-wide rows inside the border. */
    private static final int[] DISTRO_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34 };

    private final LinuxSMPPlugin plugin;
    private final Inventory inventory;

    /** slot -> distro id, rebuilt on each build(). */
    private final Map<Integer, String> slotToDistro = new HashMap<>();

    public RosterGUI(LinuxSMPPlugin plugin, Player viewer) {
        this.plugin = plugin;
        // Passing this object as the holder ties the inventory back to the roster through
        // getHolder. 54 slots gives six rows of nine.
        this.inventory = plugin.getServer().createInventory(this, 54,
                Text.mm("<gradient:#7f5af0:#2cb67d><bold>Distro Roster</bold></gradient>"));
        // The contents show the viewer's data as it was at construction. Only the rebuild inside
        // handleClick refreshes them later.
        build(viewer);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void open(Player player) {
        player.openInventory(inventory);
    }

    /** Handle a click on our own inventory. */
    @Override
    public void handleClick(Player player, int slot) {
        // Slots outside the icon grid have no entry, including the border and the bottom bar, so
        // clicking them does nothing.
        String id = slotToDistro.get(slot);
        if (id == null) return;

        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        Distro d = plugin.getDistroManager().get(id);
        // Only installed distros can be booted. An id that is still mapped in the grid but is no
        // longer known to the distro manager is ignored too.
        if (d == null || !data.unlocked.contains(id)) return;   // not installed

        // Both kinds of brick block booting. The player hears a low bass note and gets a message,
        // and the active distro stays as it was.
        if (data.isTempBricked(id) || data.permaBricked.contains(id)) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
            Text.msg(player, "&c" + d.displayName() + " &cis bricked.");
            return;
        }
        // Clicking the already active distro returns before any state changes, so lastMaintenance
        // is not reset and no switch hook runs.
        if (id.equals(data.active)) return;     // already active - nothing to do

        // Booting from the roster has no cooldown or skill check. The maintenance timer restarts
        // from now and any mixed-build flag is cleared.
        data.active = id;
        data.lastMaintenance = System.currentTimeMillis();
        data.mixedBuild = false;
        // This runs after data.active is set, so the switch hook sees the new distro.
        PassiveTask.onSwitch(plugin, player, data);

        player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.4f);
        Fx.spawn(player, Particle.HAPPY_VILLAGER, 12, 0.4, 0.1);
        Text.msg(player, "&aBooted " + d.displayName() + "&a.");
        // Rebuilding writes into the same inventory object, so the open view updates without being
        // reopened, and slotToDistro is refilled.
        build(player); // re-render so the new "active" enchant glint shows
    }

    private void build(Player player) {
        // The map is cleared first so that a distro that no longer fits or exists cannot keep a
        // stale slot mapping.
        slotToDistro.clear();
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);

        /* Fill background with black stained glass. */
        ItemStack filler = pane(Material.BLACK_STAINED_GLASS_PANE, " ");
        ItemStack accent = pane(Material.PURPLE_STAINED_GLASS_PANE, " ");
        // Every slot starts as filler, so any slot that gets no icon or bar item stays as blank
        // glass.
        for (int i = 0; i < 54; i++) inventory.setItem(i, filler);
        // Accents go on the four corners and the middle of the top and bottom rows. Slot 49 is
        // later overwritten by the active-distro item.
        for (int i : new int[]{ 0, 8, 45, 53, 4, 49 }) inventory.setItem(i, accent);

        /* Distro icons. */
        int idx = 0;
        // Icons follow the iteration order of the distro manager's map: the first distro goes to
        // slot 10, the eighth to slot 19, and so on.
        for (Distro d : plugin.getDistroManager().all().values()) {
            // There are only 21 icon slots, so a distro past the 21st gets no icon and no click
            // mapping.
            if (idx >= DISTRO_SLOTS.length) break;
            int slot = DISTRO_SLOTS[idx++];
            inventory.setItem(slot, distroItem(d, data));
            slotToDistro.put(slot, d.id());
        }

        /* Bottom bar: currencies + sets. */
        inventory.setItem(46, setsItem(data));
        // Slots 46 to 51 form the bottom bar, with the active-distro item in the middle at 49.
        inventory.setItem(47, info(Material.GOLD_NUGGET, "&e&lPackages",
                "&f" + data.packages, "&7Soft currency - rerolls & repairs"));
        inventory.setItem(48, info(Material.EMERALD, "&b&lRepoTokens",
                "&f" + data.repoTokens, "&7Premium rolls: &f/distroroll premium"));
        inventory.setItem(50, info(Material.NAME_TAG, "&d&lDotfiles",
                "&f" + data.dotfiles, "&7Cosmetic collectibles. Pure flex."));
        inventory.setItem(51, info(Material.EXPERIENCE_BOTTLE, "&a&lSkill Level",
                "&f" + data.skillLevel, "&7Higher skill = safer skill checks"));

        Distro active = plugin.getDistroManager().get(data.active);
        // With no active distro the value passed is empty, so info shows only the name and drops
        // the blank lore line.
        inventory.setItem(49, active == null
                ? info(Material.BARRIER, "&7No active distro", "", "&7Roll one with &f/distroroll")
                : info(Material.LIME_STAINED_GLASS_PANE, "&aActive: " + active.displayName(),
                        "&7" + Abilities.of(active.ability()).name(), "&8Click a distro below to switch"));
    }

    private ItemStack distroItem(Distro d, PlayerDistroData data) {
        // permaBricked is checked separately because a perma-brick removes the id from unlocked,
        // yet the icon still shows its ability and stats.
        boolean unlocked = data.unlocked.contains(d.id());
        boolean tempBricked = data.isTempBricked(d.id());
        boolean permaBricked = data.permaBricked.contains(d.id());
        boolean active = d.id().equals(data.active);

        // Any brick outranks install state: a bricked distro shows a barrier, an installed one
        // paper, and one not installed gray dye.
        Material mat = tempBricked || permaBricked ? Material.BARRIER
                : unlocked ? Material.PAPER : Material.GRAY_DYE;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        // strip removes colour codes from the display name so the rarity colour and bold cover the
        // whole name; for example "&bArch" becomes "Arch".
        meta.displayName(Text.c(d.rarity().color + "&l" + strip(d.displayName())
                + (active ? " &r&a(active)" : "")));

        List<String> lore = new ArrayList<>();
        lore.add(d.rarity().color + d.rarity().name());
        lore.add("");
        // Only one status line is added, and a perma-brick takes precedence over a temporary
        // brick.
        if (permaBricked) {
            lore.add("&4&lPERMA-BRICKED &7- needs a Recovery ISO");
        } else if (tempBricked) {
            lore.add("&c&lBRICKED &7- " + data.tempBrickSecondsLeft(d.id()) + "s left");
        } else if (!unlocked) {
            lore.add("&8Not installed - roll to unlock");
        }

        // A distro that is not installed hides its ability and stats and shows only rarity, lore
        // and description.
        if (unlocked || tempBricked || permaBricked) {
            Abilities.Info ab = Abilities.of(d.ability());
            lore.add("&6Ability: &f" + ab.name());
            lore.add("&7 " + ab.desc());
            lore.add("");
            lore.add("&8Stability " + bar(d.stat("stability")) + " &7" + d.stat("stability"));
            lore.add("&8Custom    " + bar(d.stat("customization")) + " &7" + d.stat("customization"));
            lore.add("&8Perf      " + bar(d.stat("performance")) + " &7" + d.stat("performance"));
            lore.add("&8Curve     " + bar(d.learningCurve()) + " &7" + d.learningCurve());
            if (d.highMaintenance()) lore.add("&6! High-maintenance");
        }

        lore.add("");
        lore.add("&7&o\"" + d.lore() + "\"");

        /* Description lines, if it has any. */
        for (String line : d.description()) lore.add("&8" + line);

        // The activation hint appears only when a click would actually boot the distro, matching
        // the checks in handleClick.
        if (unlocked && !active && !tempBricked && !permaBricked) {
            lore.add("&e> Click to activate");
        }

        // Each legacy-coded line is converted separately, so every lore line keeps its own colour
        // codes.
        meta.lore(lore.stream().map(Text::c).toList());

        // Custom model data is set only for installed distros, so other icons keep the plain
        // material look.
        if (unlocked) meta.setCustomModelData(d.customModelData());
        // The glint override shows the enchant shine without adding a real enchantment.
        if (active) meta.setEnchantmentGlintOverride(true);
        // HIDE_ATTRIBUTES keeps vanilla attribute text out of the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack setsItem(PlayerDistroData data) {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.c("&5&lSet Bonuses"));
        List<String> lore = new ArrayList<>();
        lore.add("&7Collect every distro in a set");
        lore.add("&7for a permanent passive buff.");
        lore.add("");
        // Sets are listed in Sets.ALL order. A set shows as complete once owned reaches total, for
        // example 2 of 2 for Arch Family.
        for (Sets.Bonus b : Sets.ALL) {
            int owned = Sets.owned(b, data);
            int total = b.members().size();
            boolean done = owned >= total;
            lore.add((done ? "&a\u2714 " : "&8\u2717 ") + (done ? "&a" : "&7")
                    + b.name() + " &8(" + owned + "/" + total + ")");
            lore.add((done ? "&2" : "&8") + "   " + b.description());
        }
        meta.lore(lore.stream().map(Text::c).toList());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /** A 10-segment colored bar for a 0-10 stat. */
    private String bar(int value) {
        // The value is clamped to 0–10 first so repeat never gets a negative count. For example, 7
        // gives seven yellow bars and three gray ones, and 12 draws as ten green bars.
        int v = Math.max(0, Math.min(10, value));
        // The colour bands are 8 to 10 green, 5 to 7 yellow and 0 to 4 red.
        String color = v >= 8 ? "&a" : v >= 5 ? "&e" : "&c";
        return color + "|".repeat(v) + "&8" + "|".repeat(10 - v);
    }

    private String strip(String legacy) {
        // This removes legacy codes for colours 0-9 and a-f, the formats k-o, and reset r.
        return legacy.replaceAll("&[0-9a-fk-or]", "");
    }

    private ItemStack info(Material mat, String name, String value, String... loreLines) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // An empty value drops the separator and leaves just the name.
        meta.displayName(Text.c(name + (value.isEmpty() ? "" : " &8» " + value)));
        List<String> lore = new ArrayList<>();
        // Empty lore lines are skipped, so callers can pass "" when a line is absent.
        for (String l : loreLines) if (!l.isEmpty()) lore.add(l);
        meta.lore(lore.stream().map(Text::c).toList());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack pane(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // " " counts as blank, so the filler panes get an empty component and show no visible
        // name.
        meta.displayName(name.isBlank() ? Component.empty() : Text.c(name));
        item.setItemMeta(meta);
        return item;
    }
}
