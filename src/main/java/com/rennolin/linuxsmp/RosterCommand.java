/*
 * Opens a new RosterGUI for the player who ran the command; the console gets a refusal.
 */
package com.rennolin.linuxsmp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /distros - opens the roster GUI. */
public class RosterCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public RosterCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }
        // A fresh GUI is built on every call, so it reflects current data.
        new RosterGUI(plugin, player).open(player);
        return true;
    }
}
