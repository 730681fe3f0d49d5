/*
 * Parses distros.yml into three in-memory tables: distros by id, positive rarity weights, and
 * validated fusion recipes. load() clears and rebuilds all three, and everything else reads them
 * through read-only views or rolls from them. Rolling is two-stage: a weighted pick of a rarity,
 * then a uniform pick among distros of that rarity.
 */
package com.rennolin.linuxsmp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads distros.yml; falls back to defaults if a field is missing.
 * A reload is just a re-run of load().
 */
public class DistroManager {

    /** A recipe: two input distros collapse into one result distro. */
    public record Fusion(String inputA, String inputB, String result) {}

    private final LinuxSMPPlugin plugin;
    private final Map<String, Distro> distros = new LinkedHashMap<>();
    /**
     * EnumMap iterates in the enum's declaration order, which fixes the order of the cumulative
     * walk in rollRarity.
     */
    private final Map<Rarity, Integer> rarityWeights = new EnumMap<>(Rarity.class);
    private final List<Fusion> fusions = new ArrayList<>();

    public DistroManager(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * All three tables are cleared first, so entries that were removed from the file do not
     * survive a reload.
     */
    public void load() {
        distros.clear();
        rarityWeights.clear();
        fusions.clear();
        File file = new File(plugin.getDataFolder(), "distros.yml");
        if (!file.exists()) {
            // A missing file is replaced by the copy bundled in the plugin jar, without
            // overwriting an existing one.
            plugin.saveResource("distros.yml", false);
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        // A rarity is only rollable when it's explicitly given a positive weight
        // in distros.yml. Rarities not listed default to 0 (off).
        ConfigurationSection weights = cfg.getConfigurationSection("rarity-weights");
        for (Rarity r : Rarity.values()) {
            int w = weights != null ? weights.getInt(r.name(), 0) : 0;
            if (w > 0) rarityWeights.put(r, w);
        }

        ConfigurationSection list = cfg.getConfigurationSection("distros");
        if (list == null) {
            plugin.getLogger().warning("distros.yml has no 'distros' section.");
            return;
        }

        for (String id : list.getKeys(false)) {
            ConfigurationSection s = list.getConfigurationSection(id);
            if (s == null) continue;

            Rarity rarity;
            try {
                // A missing rarity becomes "" and fails valueOf just like a misspelled one, so
                // that distro is skipped.
                rarity = Rarity.valueOf(s.getString("rarity", "").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Distro '" + id + "': unknown rarity, skipped.");
                continue;
            }

            Map<String, Integer> stats = new LinkedHashMap<>();
            ConfigurationSection st = s.getConfigurationSection("stats");
            if (st != null) {
                for (String key : st.getKeys(false)) {
                    // getInt yields 0 for values that are not integers.
                    stats.put(key, st.getInt(key));
                }
            }

            BrickRisk risk = BrickRisk.DEFAULT;
            ConfigurationSection br = s.getConfigurationSection("brick-risk");
            if (br != null) {
                // Only "PERMA", in any case, marks the bricking as permanent; a missing or other
                // brick-type means temporary.
                risk = new BrickRisk(
                        br.getDouble("base-fail-chance", BrickRisk.DEFAULT.baseFailChance()),
                        "PERMA".equalsIgnoreCase(br.getString("brick-type", "TEMP")),
                        br.getInt("temp-brick-duration-seconds", BrickRisk.DEFAULT.tempBrickDurationSeconds()),
                        br.getInt("repair-cost-soft-currency", BrickRisk.DEFAULT.repairCostSoft()));
            }

            // Item model: a per-distro override wins; otherwise fall back to
            // the per-rarity value from config.
            int modelData = s.getInt("custom-model-data",
                    plugin.getConfig().getInt("custom-model-data." + rarity.name(), 1001));

            distros.put(id, new Distro(
                    id,
                    rarity,
                    s.getString("display-name", id),
                    Collections.unmodifiableMap(stats),
                    s.getString("ability", ""),
                    s.getString("lore", ""),
                    List.copyOf(s.getStringList("description")),
                    s.getBoolean("high-maintenance", false),
                    risk,
                    modelData));
        }

        // Fusion recipes — parsed after all distros so references validate.
        for (Map<?, ?> rawRecipe : cfg.getMapList("fusions")) {
            Object inputs = rawRecipe.get("inputs");
            Object result = rawRecipe.get("result");
            // An entry needs an inputs list of exactly two items and a result, or it is logged and
            // skipped.
            if (!(inputs instanceof List<?> in) || in.size() != 2 || result == null) {
                plugin.getLogger().warning("Invalid fusion entry skipped: " + rawRecipe);
                continue;
            }
            String a = String.valueOf(in.get(0));
            String b = String.valueOf(in.get(1));
            String out = String.valueOf(result);
            // All three ids must name distros loaded above, so a recipe never points at a missing
            // distro.
            if (!distros.containsKey(a) || !distros.containsKey(b) || !distros.containsKey(out)) {
                plugin.getLogger().warning("Fusion references unknown distro, skipped: "
                        + a + " + " + b + " -> " + out);
                continue;
            }
            fusions.add(new Fusion(a, b, out));
        }

        plugin.getLogger().info("Loaded " + distros.size() + " distros, " + fusions.size() + " fusion recipes.");
    }

    public Distro get(String id) {
        return id == null ? null : distros.get(id);
    }

    public Map<String, Distro> all() {
        // This is a read-only view, not a copy: it keeps load order and shows the new contents
        // after a reload.
        return Collections.unmodifiableMap(distros);
    }

    public List<Fusion> fusions() {
        return Collections.unmodifiableList(fusions);
    }

    /** The configured rarity drop weights. */
    public Map<Rarity, Integer> rarityWeights() {
        return Collections.unmodifiableMap(rarityWeights);
    }

    /** Rolls a distro using the configured rarity weights. */
    public Distro roll() {
        return roll(rarityWeights);
    }

    /** Rolls a distro using a caller-supplied weight table. */
    public Distro roll(Map<Rarity, Integer> weights) {
        // This returns null when no distros are loaded, so callers must handle an empty file.
        if (distros.isEmpty()) return null;

        Rarity rarity = rollRarity(weights);
        List<Distro> pool = new ArrayList<>();
        for (Distro d : distros.values()) {
            if (d.rarity() == rarity) pool.add(d);
        }
        // For example, if the rolled rarity has a weight but no distro uses it, the roll falls
        // back to a uniform pick over every distro.
        if (pool.isEmpty()) pool.addAll(distros.values()); // no distro of that rarity: pick from all
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    private Rarity rollRarity(Map<Rarity, Integer> weights) {
        int total = 0;
        for (int w : weights.values()) total += w;
        // An empty or all-zero table makes every Rarity equally likely, including ones that no
        // distro uses.
        if (total <= 0) {
            // No table at all -> plain uniform roll.
            Rarity[] values = Rarity.values();
            return values[ThreadLocalRandom.current().nextInt(values.length)];
        }
        // Cumulative walk: with weights 60, 30, 10 in iteration order, a roll of 75 gives
        // 75-60=15, then 15-30=-15, so the second rarity is chosen. COMMON is returned only if the
        // walk never drops below zero.
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (var entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) return entry.getKey();
        }
        return Rarity.COMMON;
    }
}
