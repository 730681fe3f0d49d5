/*
 * A player names one of their unlocked distros, which is removed from their unlocked set and given
 * back as a token item.
 */
package com.rennolin.linuxsmp;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /distrotoken <distro> — eject an installed distro as a fusable Distro Token. */
public class TokenCommand implements CommandExecutor {
    private final LinuxSMPPlugin plugin;
    public TokenCommand(LinuxSMPPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(Text.c("Players only.")); return true; }
        if (args.length != 1) {
            p.sendMessage(Text.c("&7Usage: &f/distrotoken <distro> &7- eject a distro as a fusable token"));
            return true;
        }
        PlayerDistroData d = plugin.getPlayerDataManager().get(p);
        // The argument is lowercased before lookup, so mixed-case input finds the same distro.
        Distro distro = plugin.getDistroManager().get(args[0].toLowerCase());
        if (distro == null || !d.unlocked.contains(distro.id())) {
            p.sendMessage(Text.c("&cYou don't have that distro.")); return true;
        }
        // All refusals come before any state change, so a refused eject leaves the player's data
        // untouched.
        if (d.isTempBricked(distro.id())) { p.sendMessage(Text.c("&cCan't eject a bricked distro.")); return true; }

        d.unlocked.remove(distro.id());
        // Ejecting the active distro clears it and the mixed-build flag, then calls
        // PassiveTask.onSwitch with that cleared state.
        if (distro.id().equals(d.active)) {
            d.active = null;
            d.mixedBuild = false;
            PassiveTask.onSwitch(plugin, p, d);
        }
        plugin.getItemFactory().give(p, plugin.getItemFactory().token(distro));
        p.sendMessage(Text.c("&aEjected " + distro.displayName()
                + " &aas a token. &7Craft two tokens together to fuse, or right-click to reinstall."));
        return true;
    }
}
