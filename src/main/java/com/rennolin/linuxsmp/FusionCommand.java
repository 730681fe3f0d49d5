/*
 * Lists every fusion recipe from DistroManager as "input + input -> result" display names, then
 * tells the sender how to fuse. Console senders can use it too, since no Player is needed.
 */
package com.rennolin.linuxsmp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** /distrofuse - lists the fusion recipes and how to fuse. */
public class FusionCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public FusionCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        DistroManager distros = plugin.getDistroManager();
        // With no recipes, only the notice is sent, not the heading or the how-to line.
        if (distros.fusions().isEmpty()) {
            Text.msg(sender, "&7No fusion recipes are configured.");
            return true;
        }
        Text.msg(sender, "&dFusion recipes:");
        for (DistroManager.Fusion f : distros.fusions()) {
            // Each line resolves the fusion's three distro ids to display names through
            // DistroManager.get.
            sender.sendMessage(Text.c("&8- " + distros.get(f.inputA()).displayName() + " &7+ "
                    + distros.get(f.inputB()).displayName() + " &7-> " + distros.get(f.result()).displayName()));
        }
        sender.sendMessage(Text.c("&7Eject both with &f/distrotoken <distro>&7, then craft the two tokens together."));
        return true;
    }
}
