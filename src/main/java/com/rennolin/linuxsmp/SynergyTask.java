/*
 * Each run reapplies, for every online player, the potion effects of their active distro's synergy
 * bonus, but only while that distro is not temporarily bricked, the build is not mixed, and the
 * bonus condition holds.
 */
package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/** Re-evaluates conditional synergies and applies their potion effects while they hold. */
public class SynergyTask extends BukkitRunnable {
    private final LinuxSMPPlugin plugin;
    /**
     * Holds the last announced bonus label for each player, and keeps it until the bonus lapses,
     * so the on and faded messages fire once.
     */
    private final Map<UUID, String> activeLabel = new HashMap<>();

    public SynergyTask(LinuxSMPPlugin plugin) { this.plugin = plugin; }

    @Override
    public void run() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerDistroData d = plugin.getPlayerDataManager().get(p);
            Distro active = plugin.getDistroManager().get(d.active);
            Synergy.Bonus b = null;
            if (active != null && !d.isTempBricked(active.id()) && !d.mixedBuild) {
                Synergy.Bonus cand = Synergy.of(active.id());
                if (cand != null && cand.when().test(p)) b = cand;
            }

            String prev = activeLabel.get(p.getUniqueId());
            if (b != null) {
                p.addPotionEffects(b.effects());
                // A held bonus with an unchanged label is announced only on its first run, not
                // every time the task runs.
                if (!b.label().equals(prev)) {
                    activeLabel.put(p.getUniqueId(), b.label());
                    p.sendActionBar(Text.c("&a✔ Synergy: &f" + b.label()));
                    p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.6f);
                }
            } else if (prev != null) {
                activeLabel.remove(p.getUniqueId());
                p.sendActionBar(Text.c("&8Synergy faded: " + prev));
            }
        }
    }
}
