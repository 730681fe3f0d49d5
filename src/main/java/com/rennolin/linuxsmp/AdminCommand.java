/*
 * Handles the /linuxsmp command by dispatching on its first argument to a reload, a currency
 * grant, an item grant or a Vault currency exchange. The reload, give, iso and token branches each
 * check the linuxsmp.admin permission first, then validate the argument count and look up the
 * named online player. Exchange instead requires the sender to be a player and the economy hook to
 * be available. Every path returns true, so bad input is always answered with the plugin's own
 * message rather than the server's default usage text.
 */
package com.rennolin.linuxsmp;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Admin tools: /linuxsmp reload | give | iso | token | exchange. */
public class AdminCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public AdminCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            usage(sender);
            return true;
        }
        // Locale.ROOT keeps case-folding independent of the server's locale, so "RELOAD" and
        // "Reload" both reach the reload branch.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                if (!sender.hasPermission("linuxsmp.admin")) {
                    sender.sendMessage(Text.c("&cNo permission."));
                    return true;
                }
                plugin.reloadAll();
                sender.sendMessage(Text.c("&aLinuxSMP reloaded."));
            }
            case "give" -> {
                if (!sender.hasPermission("linuxsmp.admin")) {
                    sender.sendMessage(Text.c("&cNo permission."));
                    return true;
                }
                if (args.length != 4) {
                    sender.sendMessage(Text.c("&7Usage: &f/linuxsmp give <player> <packages|repotokens|dotfiles> <amount>"));
                    return true;
                }
                // getPlayerExact matches only an online player whose full name equals the
                // argument, ignoring case, so offline or partially named players get the not-found
                // message.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage(Text.c("&cPlayer not found."));
                    return true;
                }
                long amount;
                try {
                    // Non-numeric text, or a number outside the long range, throws
                    // NumberFormatException and ends the command with a message before any data is
                    // touched.
                    amount = Long.parseLong(args[3]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(Text.c("&cInvalid amount."));
                    return true;
                }
                // The matching case changes the player's data object in place, while the default
                // case returns before the success message, so an unknown currency changes nothing.
                PlayerDistroData data = plugin.getPlayerDataManager().get(target);
                switch (args[2].toLowerCase(Locale.ROOT)) {
                    case "packages" -> data.packages += amount;
                    case "repotokens" -> data.repoTokens += amount;
                    case "dotfiles" -> data.dotfiles += amount;
                    default -> {
                        sender.sendMessage(Text.c("&cUnknown currency."));
                        return true;
                    }
                }
                sender.sendMessage(Text.c("&aGave &f" + amount + " " + args[2] + " &ato " + target.getName() + "."));
            }
            case "iso" -> {
                if (!sender.hasPermission("linuxsmp.admin")) {
                    sender.sendMessage(Text.c("&cNo permission."));
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(Text.c("&7Usage: &f/linuxsmp iso <player>"));
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage(Text.c("&cPlayer not found."));
                    return true;
                }
                // The Recovery ISO item is built by the item factory and handed to the target
                // through the factory's give helper.
                plugin.getItemFactory().give(target, plugin.getItemFactory().recoveryIso());
                sender.sendMessage(Text.c("&aGave a Recovery ISO to " + target.getName() + "."));
            }
            case "token" -> {
                if (!sender.hasPermission("linuxsmp.admin")) {
                    sender.sendMessage(Text.c("&cNo permission."));
                    return true;
                }
                if (args.length != 3) {
                    sender.sendMessage(Text.c("&7Usage: &f/linuxsmp token <player> <distro>"));
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                // The distro id is lowercased before lookup, and the target and distro are checked
                // together, so if either is missing the sender gets one combined error.
                Distro distro = plugin.getDistroManager().get(args[2].toLowerCase(Locale.ROOT));
                if (target == null || distro == null) {
                    sender.sendMessage(Text.c("&cPlayer or distro not found."));
                    return true;
                }
                plugin.getItemFactory().give(target, plugin.getItemFactory().token(distro));
                sender.sendMessage(Text.c("&aGave a " + distro.displayName() + " &atoken to " + target.getName() + "."));
            }
            case "exchange" -> {
                // Exchange trades on the sender's own data and balance, so any sender that is not
                // a player, such as the console, is turned away.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(Text.c("Players only."));
                    return true;
                }
                if (!plugin.getEconomyHook().isAvailable()) {
                    player.sendMessage(Text.c("&cCurrency exchange is disabled (Vault not found)."));
                    return true;
                }
                if (args.length != 4) {
                    player.sendMessage(Text.c("&7Usage: &f/linuxsmp exchange <buy|sell> <packages|repotokens> <amount>"));
                    return true;
                }
                long amount;
                try {
                    amount = Long.parseLong(args[3]);
                } catch (NumberFormatException e) {
                    player.sendMessage(Text.c("&cInvalid amount."));
                    return true;
                }
                // Zero and negative amounts are refused here, so the economy calls only ever
                // receive a positive count.
                if (amount <= 0) {
                    player.sendMessage(Text.c("&cAmount must be positive."));
                    return true;
                }
                PlayerDistroData data = plugin.getPlayerDataManager().get(player);
                EconomyHook eco = plugin.getEconomyHook();
                // Only "buy" and "sell" name a trade, and only "sell packages" on the sell side;
                // any other word, typos included, falls to the error message.
                boolean buy = args[1].equalsIgnoreCase("buy");
                String what = args[2].toLowerCase(Locale.ROOT);
                // Case is ignored for both words, so "SELL Packages 5" reaches sellPackages with
                // an amount of 5.
                if (buy && what.equals("packages")) eco.buyPackages(player, data, amount);
                else if (buy && what.equals("repotokens")) eco.buyRepoTokens(player, data, amount);
                else if (args[1].equalsIgnoreCase("sell") && what.equals("packages")) eco.sellPackages(player, data, amount);
                else player.sendMessage(Text.c("&cOnly: buy packages, buy repotokens, sell packages."));
            }
            // An unrecognised subcommand shows the usage line without any permission check.
            default -> usage(sender);
        }
        return true;
    }

    /**
     * Lists every subcommand on one line and is used both for an empty argument list and for
     * unknown subcommands.
     */
    private void usage(CommandSender sender) {
        sender.sendMessage(Text.c("&7/linuxsmp reload &8| &7give <player> <currency> <amount> &8| &7iso <player> &8| &7token <player> <distro> &8| &7exchange <buy|sell> <what> <amount>"));
    }
}
