/*
 * Runs the ability of the distro whose id matches the invoked command's name, for player senders
 * only. Both execution and tab completion look up the distro through the plugin's DistroManager,
 * and execution hands off to the plugin's ability listener.
 */
package com.rennolin.linuxsmp;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The per-distro commands. The command name is the distro id; running it
 * activates that distro's ability for the player.
 */
public class DistroAbilityCommand implements CommandExecutor, TabCompleter {

    private final LinuxSMPPlugin plugin;

    public DistroAbilityCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }
        // The id is the command's own registered name, lowercased, so aliases reach the same
        // distro; the label and args are not used.
        Distro distro = plugin.getDistroManager().get(command.getName().toLowerCase());
        if (distro == null) {
            player.sendMessage(Text.c("&cUnknown distro command."));
            return true;
        }
        plugin.getAbilityListener().activateAs(player, distro);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Distro distro = plugin.getDistroManager().get(command.getName().toLowerCase());
        if (distro == null || args.length != 1) return List.of();
        // Suggests one word, the ability name lowercased with spaces turned into hyphens ("Foo
        // Bar" becomes "foo-bar"), and only while it starts with what the player has typed so far.
        String keyword = Abilities.of(distro.ability()).name().toLowerCase().replace(' ', '-');
        String prefix = args[0].toLowerCase();
        return keyword.startsWith(prefix) ? List.of(keyword) : List.of();
    }
}
