/*
 * Repeating task that, on each run, advances a shared phase by 0.4 and draws a rarity-coloured
 * helix around every online player whose active distro is at least epic. The growing phase makes
 * successive helixes rotate.
 */
package com.rennolin.linuxsmp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/** Spawns a rarity-coloured particle helix near epic+ active distros. */
public class AmbientTask extends BukkitRunnable {

    private final LinuxSMPPlugin plugin;
    private double phase;

    public AmbientTask(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        phase += 0.4;
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerDistroData data = plugin.getPlayerDataManager().get(player);
            Distro d = plugin.getDistroManager().get(data.active);
            // Rarity is compared by enum order, so EPIC and any later constant pass, while a
            // missing or unknown active distro is skipped.
            if (d == null || d.rarity().ordinal() < Rarity.EPIC.ordinal()) continue;
            Fx.helix(player, Fx.rarityColor(d.rarity()), phase);
        }
    }
}
