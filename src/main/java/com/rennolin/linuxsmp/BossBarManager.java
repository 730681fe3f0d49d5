/*
 * Keeps named countdown bars for each player and refreshes them on a timer. countdown shows a bar
 * and records its end time, and the task launched by start shrinks the bar and rewrites its
 * seconds label every two ticks until time runs out. Timers are keyed first by player and then by
 * a caller-chosen key, so one player can have several bars at once. start must be called for bars
 * to update or expire at all.
 */
package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/** Per-player countdown boss bars (cooldowns / active durations). */
public class BossBarManager {

    private static final class Timer {
        final BossBar bar; final long end; final long total; final String label;
        Timer(BossBar bar, long end, long total, String label) {
            this.bar = bar; this.end = end; this.total = total; this.label = label;
        }
    }

    private final LinuxSMPPlugin plugin;
    private final Map<UUID, Map<String, Timer>> bars = new HashMap<>();

    public BossBarManager(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        new BukkitRunnable() {
            @Override public void run() { tick(); }
        }.runTaskTimer(plugin, 5L, 2L);
    }

    public void countdown(Player player, String key, String label, BossBar.Color color, long totalMs) {
        Map<String, Timer> m = bars.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        // Starting a timer under an existing key hides and replaces the old bar instead of
        // stacking a second one.
        Timer old = m.remove(key);
        if (old != null) player.hideBossBar(old.bar);
        BossBar bar = BossBar.bossBar(Text.mm(label), 1f, color, BossBar.Overlay.PROGRESS);
        player.showBossBar(bar);
        m.put(key, new Timer(bar, System.currentTimeMillis() + totalMs, totalMs, label));
    }

    public void clear(Player player, String key) {
        Map<String, Timer> m = bars.get(player.getUniqueId());
        if (m == null) return;
        Timer t = m.remove(key);
        if (t != null) player.hideBossBar(t.bar);
    }

    public void clearAll(Player player) {
        Map<String, Timer> m = bars.remove(player.getUniqueId());
        if (m != null) m.values().forEach(t -> player.hideBossBar(t.bar));
    }

    private void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Map<String, Timer>> e : bars.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            Iterator<Map.Entry<String, Timer>> it = e.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Timer t = it.next().getValue();
                long rem = t.end - now;
                // A timer whose player is offline or whose time is up is removed through the
                // iterator, and its bar is hidden only if the player can still be found.
                if (p == null || !p.isOnline() || rem <= 0) {
                    if (p != null) p.hideBossBar(t.bar);
                    it.remove();
                } else {
                    // Progress is remaining time over total, clamped to the range 0 to 1. For
                    // example, 4,500 ms left of 10,000 gives 0.45 and a label of 5s, because
                    // 4500/1000+1 rounds the seconds up.
                    t.bar.progress(Math.max(0f, Math.min(1f, (float) rem / t.total)));
                    t.bar.name(Text.mm(t.label + " <white>" + (rem / 1000 + 1) + "s</white>"));
                }
            }
        }
    }
}
