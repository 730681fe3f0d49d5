/*
 * Rewards players who kill monsters. Each kill rolls four independent chances from config:
 * Packages, a RepoToken, a Dotfile and a Recovery ISO. The three currencies are added straight to
 * the killer's PlayerDistroData, and the ISO is added to the mob's drops.
 */
package com.rennolin.linuxsmp;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/** Currency + repair-material drops from monster kills. */
public class LootListener implements Listener {

    private final LinuxSMPPlugin plugin;

    public LootListener(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        // Only Monster deaths with a player killer count; other deaths and environmental kills
        // give nothing.
        if (!(event.getEntity() instanceof Monster)) return;
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;

        FileConfiguration config = plugin.getConfig();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        PlayerDistroData data = plugin.getPlayerDataManager().get(killer);

        // Each chance is compared against a fresh nextDouble, so a single kill can grant any mix
        // of the four rewards.
        if (random.nextDouble() < config.getDouble("loot.packages-chance", 0.30)) {
            int min = config.getInt("loot.packages-min", 1);
            int max = config.getInt("loot.packages-max", 3);
            // The bound is exclusive, hence max + 1: min 1 and max 3 give 1, 2 or 3. packages-min
            // must not exceed packages-max, since nextInt rejects an empty range.
            int amount = random.nextInt(min, max + 1);
            data.packages += amount;
            killer.sendActionBar(Text.c("&e+" + amount + " Packages"));
        }
        if (random.nextDouble() < config.getDouble("loot.repotoken-chance", 0.02)) {
            data.repoTokens += 1;
            killer.sendActionBar(Text.c("&b+1 RepoToken"));
        }
        if (random.nextDouble() < config.getDouble("loot.dotfile-chance", 0.05)) {
            data.dotfiles += 1;
            killer.sendActionBar(Text.c("&d+1 Dotfile"));
        }
        if (random.nextDouble() < config.getDouble("loot.recovery-iso-chance", 0.005)) {
            // The ISO joins the event's drop list, so it falls at the death spot instead of going
            // to the killer's inventory.
            event.getDrops().add(plugin.getItemFactory().recoveryIso());
        }
    }
}
