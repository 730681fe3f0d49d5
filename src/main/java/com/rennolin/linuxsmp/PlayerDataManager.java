/*
 * Loads and saves each player's PlayerDistroData as players/<uuid>.yml. The in-memory map is
 * filled lazily by get and emptied for a player on quit, when their data is written. saveAll
 * writes everything still held, and collectionSnapshot merges the files on disk with memory for
 * leaderboard-style reads.
 */
package com.rennolin.linuxsmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Player data, one YAML file per player under players/ in the data folder. Data is loaded on
 * first use and kept in memory until the player quits; players paid while offline are loaded by
 * UUID the same way.
 */
public class PlayerDataManager implements Listener {

    private final LinuxSMPPlugin plugin;
    /**
     * Player files are named by UUID plus ".yml"; file() builds the path.
     */
    private final File folder;
    /**
     * Holds only players touched since their last quit; get adds to it and onQuit removes from it.
     */
    private final Map<UUID, PlayerDistroData> loaded = new HashMap<>();

    public PlayerDataManager(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "players");
    }

    public PlayerDistroData get(Player player) {
        return get(player.getUniqueId());
    }

    public PlayerDistroData get(UUID id) {
        // A UUID with no file yet loads as an empty config, so it comes back as data with every
        // default.
        return loaded.computeIfAbsent(id, this::load);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        get(event.getPlayer());
    }

    /** MONITOR runs after every other quit handler, so a duel forfeit paid on quit is saved too. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Rewind is released before the data is written. AbilityTest expects a player who quits
        // mid-rollback not to stay invulnerable.
        plugin.getRewind().release(event.getPlayer());
        // Only data loaded since the last quit is written; a player never loaded leaves their file
        // untouched.
        PlayerDistroData data = loaded.remove(id);
        if (data != null) save(id, data);
    }

    /** Writes every player held in memory. */
    public void saveAll() {
        // The data stays in memory afterwards.
        loaded.forEach(this::save);
    }

    /** Every known player, saved or in memory, with their unlocked distro ids. */
    public Map<UUID, List<String>> collectionSnapshot() {
        Map<UUID, List<String>> out = new HashMap<>();
        // listFiles returns null when the folder does not exist yet, which yields a map built from
        // memory alone.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File f : files) {
                try {
                    // Cuts the four characters of ".yml". Any name that is not a UUID makes
                    // fromString throw IllegalArgumentException and is skipped.
                    UUID id = UUID.fromString(f.getName().substring(0, f.getName().length() - 4));
                    out.put(id, YamlConfiguration.loadConfiguration(f).getStringList("unlocked"));
                } catch (IllegalArgumentException notAPlayerFile) {
                    // Some other file in the folder; skipped.
                }
            }
        }
        // Memory is newer than the files.
        loaded.forEach((id, data) -> out.put(id, new ArrayList<>(data.unlocked)));
        return out;
    }

    private File file(UUID id) {
        return new File(folder, id + ".yml");
    }

    private PlayerDistroData load(UUID id) {
        // Every key has a default here, so a partial or missing file still loads.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file(id));
        PlayerDistroData d = new PlayerDistroData();
        d.unlocked.addAll(cfg.getStringList("unlocked"));
        d.permaBricked.addAll(cfg.getStringList("perma-bricked"));
        ConfigurationSection temp = cfg.getConfigurationSection("temp-bricked-until");
        if (temp != null) {
            // Each key of the section is a distro id; its value is the end of the brick.
            for (String distro : temp.getKeys(false)) d.tempBrickedUntil.put(distro, temp.getLong(distro, 0L));
        }
        // A missing key leaves active null, meaning no distro is booted.
        d.active = cfg.getString("active", null);
        d.packages = cfg.getLong("packages", 0L);
        d.repoTokens = cfg.getLong("repo-tokens", 0L);
        d.dotfiles = cfg.getLong("dotfiles", 0L);
        d.skillLevel = cfg.getInt("skill-level", 0);
        d.lastMaintenance = cfg.getLong("last-maintenance", 0L);
        d.swapCooldownUntil = cfg.getLong("swap-cooldown-until", 0L);
        d.abilityCooldownUntil = cfg.getLong("ability-cooldown-until", 0L);
        d.rollbackCooldownUntil = cfg.getLong("rollback-cooldown-until", 0L);
        d.lastJoinReroll = cfg.getLong("last-join-reroll", 0L);
        d.mixedBuild = cfg.getBoolean("mixed-build", false);
        d.joinRerolled = cfg.getBoolean("join-rerolled", false);
        return d;
    }

    private void save(UUID id, PlayerDistroData d) {
        // A fresh config is built each time, so the file holds exactly these keys after a save.
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("unlocked", new ArrayList<>(d.unlocked));
        cfg.set("perma-bricked", new ArrayList<>(d.permaBricked));
        // The map is written as a section, which load reads back through temp-bricked-until's
        // keys.
        cfg.set("temp-bricked-until", d.tempBrickedUntil);
        cfg.set("active", d.active);
        cfg.set("packages", d.packages);
        cfg.set("repo-tokens", d.repoTokens);
        cfg.set("dotfiles", d.dotfiles);
        cfg.set("skill-level", d.skillLevel);
        cfg.set("last-maintenance", d.lastMaintenance);
        cfg.set("swap-cooldown-until", d.swapCooldownUntil);
        cfg.set("ability-cooldown-until", d.abilityCooldownUntil);
        cfg.set("rollback-cooldown-until", d.rollbackCooldownUntil);
        cfg.set("last-join-reroll", d.lastJoinReroll);
        cfg.set("mixed-build", d.mixedBuild);
        cfg.set("join-rerolled", d.joinRerolled);
        try {
            cfg.save(file(id));
        } catch (IOException e) {
            // A failed write is only logged; the method does not throw.
            plugin.getLogger().warning("Could not save player data " + id + ": " + e.getMessage());
        }
    }
}
