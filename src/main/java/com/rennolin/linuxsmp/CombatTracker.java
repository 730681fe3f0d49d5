package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/** Records the last time each player took or dealt damage. */
public class CombatTracker implements Listener {

    /**
     * Entries are never removed, so the map holds one timestamp for every player who has ever
     * fought.
     */
    private final Map<UUID, Long> lastCombat = new HashMap<>();

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        long now = System.currentTimeMillis();
        // Victim and attacker are recorded separately, so mob hits and player-on-player hits both
        // mark a player in combat.
        if (event.getEntity() instanceof Player victim) lastCombat.put(victim.getUniqueId(), now);
        if (event.getDamager() instanceof Player damager) {
            lastCombat.put(damager.getUniqueId(), now);
        } else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player shooter) {
            lastCombat.put(shooter.getUniqueId(), now);
        }
    }

    /** True if the player was hit or dealt damage within the last {@code seconds}. */
    public boolean inCombat(Player player, int seconds) {
        Long last = lastCombat.get(player.getUniqueId());
        // The limit is exclusive: with seconds = 10, a hit exactly 10000 ms ago no longer counts.
        // With seconds <= 0 the result is always false.
        return last != null && System.currentTimeMillis() - last < seconds * 1000L;
    }
}
