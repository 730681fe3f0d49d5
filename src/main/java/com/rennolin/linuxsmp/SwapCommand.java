/*
 * Handles /distroswap for players. It first validates the argument and the target distro. If
 * nothing is active it boots the target at once; otherwise it enforces the swap cooldown and runs
 * a SWAP skill check that bricks the target on failure. On success it switches and applies a
 * Slowness penalty. Whether the player was in combat at the moment of the switch decides the
 * mixed-build flag.
 */
package com.rennolin.linuxsmp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * {@code /distroswap <distro>} - swap with a cooldown, a SWAP skill check (a failure
 * bricks the distro you tried to swap to), and a temporary Slowness "reconfiguring" penalty.
 */
public class SwapCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public SwapCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused. Returning true marks the command as handled, so Bukkit
        // prints no usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(Text.c("&7Usage: &f/distroswap <distro>"));
            return true;
        }

        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        // Ids are matched in lower case, so "Arch" finds "arch".
        Distro target = plugin.getDistroManager().get(args[0].toLowerCase());
        // A perma-bricked distro is not in unlocked, so it is stopped here with the ownership
        // message.
        if (target == null || !data.unlocked.contains(target.id())) {
            player.sendMessage(Text.c("&cYou don't have that distro. See &f/distros"));
            return true;
        }
        if (target.id().equals(data.active)) {
            player.sendMessage(Text.c("&7" + target.displayName() + " &7is already active."));
            return true;
        }
        if (data.isTempBricked(target.id())) {
            player.sendMessage(Text.c("&c" + target.displayName() + " &cis bricked for another "
                    + data.tempBrickSecondsLeft(target.id()) + "s."));
            return true;
        }

        long now = System.currentTimeMillis();
        FileConfiguration cfg = plugin.getConfig();

        /* No active distro yet (e.g. cleared by a brick): the first boot is instant, no
         * skill check. */
        if (data.active == null) {
            // The first boot skips the cooldown, the skill check and Slowness, and leaves
            // swapCooldownUntil unchanged.
            data.active = target.id();
            data.lastMaintenance = now;
            PassiveTask.onSwitch(plugin, player, data);
            player.sendMessage(Text.c("&aBooted " + target.displayName() + "&a."));
            return true;
        }

        // The remaining time is truncated to whole seconds, so 14.9 s left shows as 14s.
        if (now < data.swapCooldownUntil) {
            player.sendMessage(Text.c("&cReconfiguring on cooldown: &f"
                    + ((data.swapCooldownUntil - now) / 1000) + "s"));
            return true;
        }
        // The cooldown starts before the skill check, so a failed swap that bricks the target
        // still costs the full cooldown, 15 s by default.
        data.swapCooldownUntil = now + cfg.getInt("swap.cooldown-seconds", 15) * 1000L;

        SkillCheckService checks = plugin.getSkillCheckService();
        if (!checks.check(data, target, SkillCheckService.CheckType.SWAP)) {
            // The current distro stays active after a failure, because brick clears active only
            // when the bricked id is the active one.
            checks.brick(player, data, target);
            return true;
        }

        /* Did swapping go down mid-fight? Then your setup is now mixed. */
        boolean inCombat = plugin.getCombatTracker().inCombat(player, cfg.getInt("swap.combat-window-seconds", 10));
        data.active = target.id();
        data.lastMaintenance = now;
        data.mixedBuild = inCombat;
        PassiveTask.onSwitch(plugin, player, data);

        int penalty = cfg.getInt("swap.penalty-slowness-seconds", 5);
        // Seconds are converted to ticks at 20 per second, so the default 5 s is 100 ticks.
        // Amplifier 1 is Slowness II.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, penalty * 20, 1));
        player.sendMessage(Text.c("&aSwapped to " + target.displayName() + "&a. &7Reconfiguring penalty: Slowness " + penalty + "s."));

        if (inCombat) {
            player.sendMessage(Text.c("&eMid-battle respec - your build is now &6mixed&e: it needs regular &f/pacman-syu &eupkeep."));
        }
        return true;
    }
}
