/*
 * Handles the roll command for players: it charges RepoTokens for a premium roll weighted by
 * config, or Packages for a normal roll that may be free the first time. It asks the distro
 * manager for a result and gives the charge back if none comes. A new result is unlocked and, for
 * a player with no active distro, made active, while a repeat refunds Packages by rarity.
 * RollAnimation then shows the outcome.
 */
package com.rennolin.linuxsmp;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class RollCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public RollCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }
        // Only the first argument is checked, case-insensitively; any other argument, or none,
        // gives a normal roll.
        boolean premium = args.length > 0 && args[0].equalsIgnoreCase("premium");
        PlayerDistroData d = plugin.getPlayerDataManager().get(p);
        FileConfiguration cfg = plugin.getConfig();

        Distro result;
        if (premium) {
            long cost = cfg.getLong("roll.premium-cost-repotokens", 1L);
            if (d.repoTokens < cost) {
                Text.msg(p, "&cPremium roll costs &b" + cost + " RepoTokens&c. You have " + d.repoTokens + ".");
                return true;
            }
            // The tokens are taken before the roll and given back if it returns null.
            d.repoTokens -= cost;
            Map<Rarity, Integer> weights = new EnumMap<>(Rarity.class);
            ConfigurationSection ws = cfg.getConfigurationSection("premium-rarity-weights");
            if (ws != null) {
                for (Rarity r : Rarity.values()) {
                    int w = ws.getInt(r.name(), 0);
                    // Zero, negative and missing weights are left out, so a rarity enters the map
                    // only if configured above 0.
                    if (w > 0) weights.put(r, w);
                }
            }
            result = plugin.getDistroManager().roll(weights);
            if (result == null) d.repoTokens += cost;
        } else {
            // Free only while the player has never unlocked or bricked a distro; e.g. a player
            // with one permaBricked distro and no unlocks pays.
            boolean free = cfg.getBoolean("roll.first-roll-free", true)
                    && d.unlocked.isEmpty() && d.permaBricked.isEmpty();
            long cost = cfg.getLong("roll.cost-packages", 100L);
            if (!free) {
                if (d.packages < cost) {
                    Text.msg(p, "&cA roll costs &e" + cost + " Packages&c. You have " + d.packages + ".");
                    return true;
                }
                // The packages are also taken before the roll and given back if it returns null.
                d.packages -= cost;
            }
            result = plugin.getDistroManager().roll();
            // !free keeps a free roll from crediting Packages that were never taken.
            if (result == null && !free) d.packages += cost;
        }

        if (result == null) {
            Text.msg(p, "&cNo distros configured.");
            return true;
        }

        boolean duplicate = d.unlocked.contains(result.id());
        long refund = 0;
        if (duplicate) {
            // Read per rarity name with a default of 25; e.g. a player left with 50 Packages after
            // paying 100 ends at 75 on a duplicate.
            refund = cfg.getLong("roll.duplicate-refund." + result.rarity().name(), 25L);
            d.packages += refund;
        } else {
            d.unlocked.add(result.id());
            // A fresh unlock clears any permanent brick on that distro.
            d.permaBricked.remove(result.id());
            if (d.active == null) {
                d.active = result.id();
                // Set only when nothing was active; later unlocks leave the active distro and its
                // timestamp alone.
                d.lastMaintenance = System.currentTimeMillis(); // fresh install
                PassiveTask.onSwitch(plugin, p, d);
            }
        }

        new RollAnimation(plugin, p, result, duplicate, refund).start();
        return true;
    }
}
