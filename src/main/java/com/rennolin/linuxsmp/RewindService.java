/*
 * Keeps, for each online player whose active distro's ability is "rollback", a rolling queue of
 * location, health and food snapshots sampled by this timer task. On request it plays that queue
 * backwards as a short series of teleports, then restores the oldest snapshot. The run loop is the
 * recorder, and rewind hands a copied trail to a playback task created for each use. The rewinding
 * set is shared between them: the recorder skips listed players, and playback removes the player
 * when it finishes or the player leaves. start must be called once for recording to begin.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Records a short position/health/food trail for players whose active distro
 * has the "rollback" ability, and plays that trail back in reverse on demand,
 * restoring the oldest recorded state at the end.
 */
public class RewindService extends BukkitRunnable {

    private static final int RECORD_PERIOD_TICKS = 2;   // a snapshot every 2 ticks = ~10 seconds of trail
    /**
     * Oldest snapshots are dropped past this cap; 100 snapshots at one per 2 ticks span 200 ticks.
     */
    private static final int MAX_SNAPSHOTS = 100;
    private static final int REWIND_STEPS = 12;         // playback frames during the rewind
    private static final int STEP_PERIOD_TICKS = 4;     // 12 frames * 4 ticks = 2.4s active phase
    private static final long COOLDOWN_MS = 45_000L;    // 45s ability cooldown

    private final LinuxSMPPlugin plugin;
    /**
     * Per-player snapshot queues, oldest first; an entry exists only while the player's active
     * distro has the rollback ability, and it is removed when a rewind begins.
     */
    private final Map<UUID, Deque<Snapshot>> trails = new HashMap<>();
    /**
     * Players whose playback task is running; while listed they get no new snapshots.
     */
    private final Set<UUID> rewinding = new HashSet<>();

    public RewindService(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // First run after 2 ticks, then every 2 ticks on the main server thread.
        runTaskTimer(plugin, RECORD_PERIOD_TICKS, RECORD_PERIOD_TICKS);
    }

    @Override
    public void run() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            // Skipping rewinding players keeps the playback's own teleports out of the trail,
            // which starts again empty once the rewind ends.
            if (rewinding.contains(id)) continue;
            PlayerDistroData data = plugin.getPlayerDataManager().get(p);
            Distro d = plugin.getDistroManager().get(data.active);
            if (d == null || !"rollback".equals(d.ability())) {
                trails.remove(id); // only rollback users keep a trail
                continue;
            }
            Deque<Snapshot> trail = trails.computeIfAbsent(id, k -> new ArrayDeque<>());
            // addLast plus removeFirst keeps the deque in time order; e.g. the 101st sample evicts
            // the first.
            trail.addLast(new Snapshot(p.getLocation().clone(), p.getHealth(), p.getFoodLevel()));
            while (trail.size() > MAX_SNAPSHOTS) trail.removeFirst();
        }
    }

    public boolean isRewinding(Player p) {
        return rewinding.contains(p.getUniqueId());
    }

    /**
     * Takes a rollback's invulnerability off before the playback task could: on quit, before the
     * server saves the player, and on disable, when the task stops.
     */
    public void release(Player p) {
        // Only clears invulnerability; the rewinding entry is left to the playback task's own
        // finish.
        if (isRewinding(p)) p.setInvulnerable(false);
    }

    public void stopAll() {
        Bukkit.getOnlinePlayers().forEach(this::release);
    }

    public void rewind(Player p, PlayerDistroData data) {
        long now = System.currentTimeMillis();
        // Remaining time is shown in whole seconds by integer division, so 4,500 ms left reads as
        // 4s.
        if (now < data.rollbackCooldownUntil) {
            p.sendActionBar(Text.c("&7Rollback recharging: &f"
                    + (data.rollbackCooldownUntil - now) / 1000 + "s"));
            return;
        }
        Deque<Snapshot> trail = trails.get(p.getUniqueId());
        // Needs at least 10 snapshots, which is 20 ticks (about one second) of recording.
        if (trail == null || trail.size() < 10) {
            p.sendActionBar(Text.c("&cNo generations recorded yet - live a little first."));
            return;
        }
        // The copy is taken before the trail is removed, so playback works from a fixed list.
        List<Snapshot> path = new ArrayList<>(trail); // oldest (10s ago) .. newest (now)
        trails.remove(p.getUniqueId());
        rewinding.add(p.getUniqueId());
        // The cooldown counts from the start of the rewind, not from its end.
        data.rollbackCooldownUntil = now + COOLDOWN_MS;

        // Visible recording-tape strip so players see the trail that will play back.
        for (int i = 0; i < path.size(); i += 4) {
            p.getWorld().spawnParticle(Particle.REVERSE_PORTAL,
                    path.get(i).loc().clone().add(0, 1, 0), 2, 0.05, 0.05, 0.05, 0);
        }
        p.setInvulnerable(true);
        p.playSound(p.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1f, 1.6f);
        p.sendActionBar(Text.c("&b:: nixos-rebuild --rollback"));
        // 2400 ms matches 12 steps of 4 ticks, so the bar runs out about when restore runs.
        plugin.getBossBars().countdown(p, "rollback",
                "<aqua>Rolling back 10s</aqua>", BossBar.Color.BLUE, 2400L);

        // Index 0 is the oldest sample, about 10 seconds back for a full trail; only restore
        // applies it.
        final Snapshot target = path.get(0);
        new BukkitRunnable() {
            int step = 0;
            int lastIdx = path.size() - 1;

            @Override
            public void run() {
                // If the player leaves mid-rewind, playback stops without restoring; the cooldown
                // stays set and the old trail is already gone.
                if (!p.isOnline()) {
                    finish();
                    cancel();
                    return;
                }
                // The 13th run (step 12, 48 ticks in) ends playback; finish runs first so the
                // player is unlisted and vulnerable again before restore teleports them and resets
                // health.
                if (step >= REWIND_STEPS) {
                    cancel();
                    finish();
                    restore(p, data, target);
                    return;
                }
                double progress = ((double) step) / REWIND_STEPS;
                // Walks from newest to oldest: for 100 snapshots, step 0 gives index 99, step 6
                // gives round(49.5) = 50 and step 11 gives round(8.25) = 8, so index 0 is reached
                // only by restore.
                int idx = Math.max(0, (int) Math.round((path.size() - 1) * (1.0 - progress)));
                // Erase the stretch of trail just consumed.
                for (int i = lastIdx; i >= idx; i--) {
                    p.getWorld().spawnParticle(Particle.REVERSE_PORTAL,
                            path.get(i).loc().clone().add(0, 1, 0), 3, 0.2, 0.4, 0.2, 0.02);
                }
                lastIdx = idx;
                // Keep the player's head free — only position actually changes.
                p.teleport(look(path.get(idx).loc(), p));
                // Zeroing velocity and fall distance after each hop stops momentum or fall damage
                // building up between teleports.
                p.setVelocity(new Vector(0, 0, 0));
                p.setFallDistance(0f);
                // Pitch rises from 0.6 at step 0 to about 1.52 at step 11.
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.7f, 0.6f + (float) progress);
                step++;
            }

            private void finish() {
                rewinding.remove(p.getUniqueId());
                p.setInvulnerable(false);
            }
        }.runTaskTimer(plugin, 0L, STEP_PERIOD_TICKS);
    }

    /** Target position keeps the player's *current* facing. */
    private static Location look(Location target, Player p) {
        Location loc = target.clone();
        loc.setYaw(p.getLocation().getYaw());
        loc.setPitch(p.getLocation().getPitch());
        return loc;
    }

    private void restore(Player p, PlayerDistroData data, Snapshot target) {
        p.teleport(look(target.loc(), p));
        // Health is clamped to between 1 and the current maximum, so a snapshot taken under a
        // larger max health cannot exceed the present cap.
        double max = p.getAttribute(Attribute.MAX_HEALTH).getValue();
        p.setHealth(Math.clamp(target.health(), 1.0, max));
        p.setFoodLevel(target.food());
        p.setFireTicks(0);
        p.setFallDistance(0f);
        // Clearing every effect first means only what the passive call applies remains, dropping
        // effects gained after the snapshot.
        p.getActivePotionEffects().forEach(pe -> p.removePotionEffect(pe.getType()));
        PassiveTask.onSwitch(plugin, p, data); // re-apply the distro's passive effects
        // Arrival FX.
        World w = p.getWorld();
        w.spawnParticle(Particle.FLASH, p.getLocation().add(0, 1, 0), 1, 0, 0, 0, 0, Color.AQUA);
        w.spawnParticle(Particle.REVERSE_PORTAL, p.getLocation().add(0, 1, 0), 80, 0.5, 1.0, 0.5, 0.15);
        p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.8f);
        p.sendActionBar(Text.c("&b:: rolled back to the previous generation (-10s)"));
        plugin.getBossBars().countdown(p, "rollback",
                "<aqua>Rollback recharging</aqua>", BossBar.Color.BLUE, COOLDOWN_MS);
    }

    /**
     * The location is a clone taken at capture, and it is cloned again before each add or facing
     * change, so a stored snapshot is never mutated.
     */
    private record Snapshot(Location loc, double health, int food) {}
}
