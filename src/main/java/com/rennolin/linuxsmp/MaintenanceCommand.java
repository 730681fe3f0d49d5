/*
 * Handles the player command for maintenance on the active distro. The player must pass a
 * SkillCheckService maintenance check. Success resets the lastMaintenance time that
 * MaintenanceTask compares against. Failure hands the distro to brick instead and leaves the timer
 * unchanged.
 */
package com.rennolin.linuxsmp;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /pacman-syu - runs maintenance on the active distro, with a skill check. */
public class MaintenanceCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public MaintenanceCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        // get receives data.active, which may be null; a null distro means there is nothing to
        // maintain.
        Distro distro = plugin.getDistroManager().get(data.active);
        if (distro == null) {
            player.sendMessage(Text.c("&cNo active distro. Roll one with &f/distroroll"));
            return true;
        }

        SkillCheckService checks = plugin.getSkillCheckService();
        // On a failed check the command returns without updating lastMaintenance, so the upkeep
        // debuff keeps applying.
        if (!checks.check(data, distro, SkillCheckService.CheckType.MAINTENANCE)) {
            checks.brick(player, data, distro);
            return true;
        }
        // Setting this to now restarts the interval that MaintenanceTask measures for
        // upkeep-hungry distros and mixed builds.
        data.lastMaintenance = System.currentTimeMillis();
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.6f);
        player.sendMessage(Text.c("&a:: System is up to date. &7(" + distro.displayName() + "&7)"));
        return true;
    }
}
