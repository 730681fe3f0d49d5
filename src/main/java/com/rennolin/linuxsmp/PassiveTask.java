package com.rennolin.linuxsmp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

/** Keeps every online player's owned set bonuses up; the 140-tick effects outlast the 100-tick period. */
public class PassiveTask extends BukkitRunnable {

    private final LinuxSMPPlugin plugin;

    public PassiveTask(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Sets.apply(player, plugin.getPlayerDataManager().get(player));
        }
    }

    /**
     * Called whenever the active distro changes, and after a rollback stripped every effect: the
     * old distro's synergy effects (ambient, of a synergy type) come off, and the set bonuses go
     * back on at once instead of at the next run.
     */
    public static void onSwitch(LinuxSMPPlugin plugin, Player player, PlayerDistroData data) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.isAmbient() && Synergy.EFFECT_TYPES.contains(effect.getType())) {
                player.removePotionEffect(effect.getType());
            }
        }
        Sets.apply(player, data);
    }
}
