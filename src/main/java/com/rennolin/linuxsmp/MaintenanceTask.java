/*
 * Scans every online player each time it runs, which onEnable schedules every 100 ticks. It
 * applies two independent penalties tied to the active distro. The piloting tax applies when the
 * player's skill is too low for the distro's learning curve. The maintenance tax applies when
 * upkeep is due but lastMaintenance is older than the configured interval. Players without an
 * active distro are skipped.
 */
package com.rennolin.linuxsmp;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Enforces the maintenance rule and the Piloting Tax.
 * If a player hasn't run /pacman-syu within the configured interval,
 * their active (upkeep-hungry) distro applies a debuff.
 */
public class MaintenanceTask extends BukkitRunnable {

    private final LinuxSMPPlugin plugin;

    public MaintenanceTask(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        FileConfiguration config = plugin.getConfig();
        // Config seconds become milliseconds so they can be compared with
        // System.currentTimeMillis; the default 300 gives 300000 ms.
        long intervalMs = config.getInt("maintenance.interval-seconds", 300) * 1000L;
        // Seconds become ticks at 20 per second, so the default 8 gives 160 ticks.
        int debuffTicks = config.getInt("maintenance.debuff-seconds", 8) * 20;
        int minCurve = config.getInt("piloting.min-curve-for-penalty", 6);
        int reqPerPoint = config.getInt("piloting.required-skill-per-point", 8);

        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerDistroData data = plugin.getPlayerDataManager().get(player);
            Distro distro = plugin.getDistroManager().get(data.active);
            if (distro == null) continue;

            // Piloting Tax - passive slowness and mining fatigue while out-matched.
            int curve = distro.learningCurve();
            // Example: with the defaults, a curve of 7 needs skillLevel 56 (7 × 8) to avoid the
            // tax, and any curve below 6 is never taxed.
            if (curve >= minCurve && data.skillLevel < curve * reqPerPoint) {
                // The 140-tick effects outlast the 100-tick run period, so the level-I penalty
                // stays on without gaps while the condition holds; they are ambient with particles
                // hidden.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 140, 0, true, false));
                player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 140, 0, true, false));
            }

            // Maintenance tax - only for upkeep-hungry distros / mixed builds.
            boolean needsUpkeep = distro.highMaintenance() || data.mixedBuild;
            // Upkeep counts only for high-maintenance distros or mixed builds, and only once more
            // than the interval has passed since the last maintenance.
            if (needsUpkeep && System.currentTimeMillis() - data.lastMaintenance > intervalMs) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, debuffTicks, 0, true, false));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, debuffTicks, 0, true, false));
                player.sendActionBar(Text.c("&cSystem degraded - run &f/pacman-syu"));
            }
        }
    }
}
