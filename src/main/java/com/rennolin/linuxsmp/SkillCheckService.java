/*
 * Decides skill-check outcomes and applies the penalties for failing one. failChance combines the
 * distro's base risk, its learning curve scaled per check type, and the player's skill, all
 * weighted from config. check rolls against that chance and raises skill on success. Callers run
 * brick on failure, which bricks the distro temporarily or permanently and clears it if it was
 * active. kernelPanic is the shared alert that brick uses for both outcomes.
 */
package com.rennolin.linuxsmp;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.title.Title;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class SkillCheckService {

    public enum CheckType { MAINTENANCE, SWAP, FUSION, ABILITY }

    private final LinuxSMPPlugin plugin;

    public SkillCheckService(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    /** Fail chance for a distro + player + context, clamped to config min/max. */
    public double failChance(PlayerDistroData data, Distro distro, CheckType type) {
        FileConfiguration cfg = plugin.getConfig();
        // A check type with no configured modifier uses 1.0; the key is, for example,
        // skill-check.modifiers.swap.
        double modifier = cfg.getDouble("skill-check.modifiers." + type.name().toLowerCase(Locale.ROOT), 1.0);
        // Worked example with the default factors: a base of 0.05 and a curve of 8 at modifier 1.0
        // give 0.05 + 0.08. Skill 50 × 0.001 then subtracts 0.05, for 0.08.
        double fail = distro.brickRisk().baseFailChance()
                + distro.learningCurve() * modifier * cfg.getDouble("skill-check.learning-curve-factor", 0.01)
                - data.skillLevel * cfg.getDouble("skill-check.skill-factor", 0.001);
        double min = cfg.getDouble("skill-check.min-fail-chance", 0.01);
        double max = cfg.getDouble("skill-check.max-fail-chance", 0.60);
        // Math.clamp throws if min is greater than max, so min-fail-chance must stay at or below
        // max-fail-chance.
        return Math.clamp(fail, min, max);
    }

    /** Roll a skill check. Returns true on success; increases skillLevel on success. */
    public boolean check(PlayerDistroData data, Distro distro, CheckType type) {
        double fail = failChance(data, distro, type);
        // nextDouble returns a value in [0,1), so a fail chance of 0.08 succeeds 92% of the time.
        boolean success = ThreadLocalRandom.current().nextDouble() >= fail;
        if (success) {
            FileConfiguration cfg = plugin.getConfig();
            int gain = cfg.getInt("skill-check.skill-gain-per-success", 1);
            int max = cfg.getInt("skill-check.max-skill", 200);
            // Skill is capped at max-skill, and a failed check never lowers it.
            data.skillLevel = Math.min(max, data.skillLevel + gain);
        }
        return success;
    }

    /** Apply the bricking effects for a failed check on a distro. */
    public void brick(Player player, PlayerDistroData data, Distro distro) {
        // The animation starts before any state changes and runs for both kinds of brick.
        new BrickAnimation(plugin, player, distro).start();
        if (distro.brickRisk().permaBrick()) {
            // A perma-brick moves the id from unlocked to permaBricked. The distro then stops
            // counting toward sets and cannot be swapped to.
            data.unlocked.remove(distro.id());
            data.permaBricked.add(distro.id());
            kernelPanic(player, distro.displayName() + " &4is PERMANENTLY bricked!");
            player.sendMessage(Text.c("&7A &bRecovery ISO &7and &f/distrorepair " + distro.id() + " &7can restore it."));
        } else {
            // For example, a 30-second brick stores now + 30000 ms. The long literal keeps the
            // multiplication out of int range.
            long durationMs = distro.brickRisk().tempBrickDurationSeconds() * 1000L;
            data.tempBrickedUntil.put(distro.id(), System.currentTimeMillis() + durationMs);
            kernelPanic(player, distro.displayName() + " &cis bricked for " + distro.brickRisk().tempBrickDurationSeconds() + "s");
            player.sendMessage(Text.c("&7Repair early: &f/distrorepair " + distro.id()
                    + " &7(&e" + distro.brickRisk().repairCostSoft() + " Packages&7)"));
            // Bossbar countdown for the length of the brick.
            plugin.getBossBars().countdown(player, "brick",
                    "<red>Bricked: " + distro.displayName().replaceAll("&[0-9a-fk-or]", "") + "</red>",
                    BossBar.Color.RED, durationMs);
        }
        // This check runs after either kind of brick, so bricking the active distro always leaves
        // the player with none.
        if (distro.id().equals(data.active)) {
            // The active distro is gone - clear it so nothing keeps ticking on a dead distro.
            data.active = null;
            data.mixedBuild = false;
            PassiveTask.onSwitch(plugin, player, data);
        }
    }

    /** Big readable red "kernel panic" moment — full-screen title plus alert sounds. */
    public void kernelPanic(Player player, String subtitle) {
        // The title has no fade-in, stays for three seconds and fades out over one second.
        player.showTitle(Title.title(
                Text.c("&4&lKERNEL PANIC"),
                Text.c("&csystem halted"),
                Title.Times.times(Duration.ZERO,
                        Duration.ofSeconds(3), Duration.ofSeconds(1))));
        player.sendMessage(Text.c("&4&l[KERNEL PANIC] &c" + subtitle));
        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 0.7f);
        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 1f, 0.5f);
    }
}
