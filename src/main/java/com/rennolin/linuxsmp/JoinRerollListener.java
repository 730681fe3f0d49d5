/*
 * Re-rolls a player's distro after they join, when config enables it. onJoin only schedules a
 * delayed task. That task runs tryReroll, which applies the mode, cooldown and cost gates, calls
 * roll for a distro, and then updates the player's PlayerDistroData in place. The update charges
 * Packages, stamps the time, unlocks the distro or refunds a duplicate, and may install it as the
 * active distro. roll narrows the distro pool by config. It then picks a rarity with rollRarity's
 * weighted draw and finally picks a distro of that rarity uniformly.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Re-rolls a player's distro when they join, using the configured pool and cost. */
public class JoinRerollListener implements Listener {

    private final LinuxSMPPlugin plugin;

    public JoinRerollListener(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("join-reroll.enabled", false)) return;

        Player player = event.getPlayer();
        // Math.max keeps the delay at least one tick, so even a zero or negative setting runs
        // after the join has finished.
        long delay = Math.max(1, config.getLong("join-reroll.delay-ticks", 40));
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The player may log out during the delay, so an offline player is skipped.
            if (player.isOnline()) tryReroll(player);
        }, delay);
    }

    private void tryReroll(Player player) {
        FileConfiguration config = plugin.getConfig();
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        boolean announce = config.getBoolean("join-reroll.announce", true);

        // Mode / cooldown gates (server-owner config).
        if ("FIRST_JOIN_ONLY".equalsIgnoreCase(config.getString("join-reroll.mode", "EVERY_JOIN"))
                && data.joinRerolled) return;
        long now = System.currentTimeMillis();
        long cooldown = config.getLong("join-reroll.cooldown-seconds", 0) * 1000L;
        // Example: cooldown-seconds 60 gives 60000 ms, so a join 30 seconds after the last reroll
        // is skipped; a value of 0 turns the gate off.
        if (cooldown > 0 && now - data.lastJoinReroll < cooldown) return;

        // Cost in Packages, if enabled.
        long cost = config.getLong("join-reroll.cost-packages", 0);
        if (cost > 0) {
            if (data.packages < cost) {
                if (announce) Text.msg(player, "&7Join reroll skipped - it costs &e" + cost + " Packages&7.");
                return;
            }
        }

        // A null result means the filtered pool was empty; returning here leaves the Packages,
        // timestamp and first-join flag untouched.
        Distro result = roll(config);
        if (result == null) return;

        // The check above guarantees packages is at least cost when cost is positive, and with
        // cost 0 this subtraction changes nothing.
        data.packages -= cost;
        data.lastJoinReroll = now;
        data.joinRerolled = true;

        // Optionally wipe the slate so every join is a true re-roll.
        if (!config.getBoolean("join-reroll.keep-unlocked", true)) {
            data.unlocked.clear();
            data.active = null;
            data.mixedBuild = false;
        }

        // When keep-unlocked is false the set was just cleared, so no roll counts as a duplicate.
        boolean duplicate = data.unlocked.contains(result.id());
        long refund = 0;
        if (duplicate) {
            if (config.getBoolean("join-reroll.duplicate-refund", true)) {
                // The refund is looked up per rarity name under roll.duplicate-refund and defaults
                // to 25 Packages.
                refund = config.getLong("roll.duplicate-refund." + result.rarity().name(), 25);
                data.packages += refund;
            }
        } else {
            data.unlocked.add(result.id());
            // A fresh unlock also clears any permanent brick on that distro.
            data.permaBricked.remove(result.id());
        }

        // Install it. A duplicate roll never hijacks an existing active distro.
        if (!duplicate && (config.getBoolean("join-reroll.set-active", true) || data.active == null)) {
            // With set-active off, the new distro is still installed when the player has nothing
            // active. lastMaintenance is reset so the maintenance timer starts fresh, and
            // PassiveTask.onSwitch runs after the fields are updated.
            data.active = result.id();
            data.lastMaintenance = now;
            data.mixedBuild = false;
            PassiveTask.onSwitch(plugin, player, data);
        }

        // The animation receives the duplicate flag and refund itself; the chat line is the
        // fallback, sent only when the animation is off and announce is on.
        if (config.getBoolean("join-reroll.animation", true)) {
            new RollAnimation(plugin, player, result, duplicate, refund).start();
        } else if (announce) {
            Text.msg(player, "&7Boot roll: " + result.displayName()
                    + " &8[" + result.rarity().color + result.rarity() + "&8]"
                    + (duplicate ? " &7(duplicate, +&e" + refund + " Packages&7)" : ""));
        }
    }

    /** Rolls a rarity, then a distro of that rarity, within the allowed/excluded pool. */
    private Distro roll(FileConfiguration config) {
        // An empty set means no rarity filter. Unknown names are logged and skipped, so a list
        // with only bad names also allows every rarity.
        Set<Rarity> allowed = EnumSet.noneOf(Rarity.class);
        for (String s : config.getStringList("join-reroll.allowed-rarities")) {
            try {
                allowed.add(Rarity.valueOf(s.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("join-reroll: unknown rarity '" + s + "' ignored.");
            }
        }
        Set<String> excluded = new HashSet<>(config.getStringList("join-reroll.excluded-distros"));

        List<Distro> pool = plugin.getDistroManager().all().values().stream()
                .filter(d -> allowed.isEmpty() || allowed.contains(d.rarity()))
                .filter(d -> !excluded.contains(d.id()))
                .toList();
        if (pool.isEmpty()) return null;

        // Premium weights skip zero or negative entries. A missing premium section leaves the map
        // empty, which makes the final pick uniform over the pool.
        Map<Rarity, Integer> weights = new EnumMap<>(Rarity.class);
        if (config.getBoolean("join-reroll.premium-weights", false)) {
            ConfigurationSection sec = config.getConfigurationSection("premium-rarity-weights");
            if (sec != null) {
                for (Rarity r : Rarity.values()) {
                    int w = sec.getInt(r.name(), 0);
                    if (w > 0) weights.put(r, w);
                }
            }
        } else {
            weights.putAll(plugin.getDistroManager().rarityWeights());
        }
        // Drop any weighted rarity that has no distros left in the pool.
        weights.keySet().retainAll(pool.stream().map(Distro::rarity).collect(Collectors.toSet()));

        // A null rarity means no weight is left, and then every distro in the pool is a candidate.
        Rarity rarity = rollRarity(weights);
        List<Distro> ofRarity = new ArrayList<>();
        for (Distro d : pool) if (rarity == null || d.rarity() == rarity) ofRarity.add(d);
        // This keeps the list non-empty before nextInt, which needs a positive bound.
        if (ofRarity.isEmpty()) ofRarity = pool;
        return ofRarity.get(ThreadLocalRandom.current().nextInt(ofRarity.size()));
    }

    /**
     * Draws in [0, total) and subtracts each weight in EnumMap order, which is enum declaration
     * order. Example: weights A=70, B=25, C=5 and a draw of 80 give 80-70=10, then 10-25=-15, so B
     * is returned. A total of zero or less returns null.
     */
    private Rarity rollRarity(Map<Rarity, Integer> weights) {
        int total = weights.values().stream().mapToInt(Integer::intValue).sum();
        if (total <= 0) return null;
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (Map.Entry<Rarity, Integer> e : weights.entrySet()) {
            roll -= e.getValue();
            if (roll < 0) return e.getKey();
        }
        return null;
    }
}
