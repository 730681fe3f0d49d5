/*
 * Supplies tab completions for the core commands. onTabComplete picks a candidate list by command
 * name and argument position, then filter keeps the candidates that start with the argument being
 * typed and sorts them case-insensitively. Player senders get suggestions from their own
 * PlayerDistroData. Console senders get every distro id instead.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/** Tab completion for the core (non per-distro) commands. */
public class LinuxTab implements TabCompleter {

    private final LinuxSMPPlugin plugin;

    public LinuxTab(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Most commands complete only their first argument. Later positions give an empty list,
        // which filter returns at once.
        List<String> pool = switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "distroroll" -> args.length == 1 ? List.of("premium") : List.of();
            case "distroswap" -> args.length == 1 ? unlockedDistros(sender) : List.of();
            case "distrorepair" -> args.length == 1 ? brickedDistros(sender) : List.of();
            case "distrotoken" -> args.length == 1 ? unlockedDistros(sender) : List.of();
            case "distroduel" -> duel(args);
            case "linuxsmp" -> admin(args);
            default -> List.<String>of();
        };
        return filter(pool, args);
    }

    private List<String> duel(String[] args) {
        if (args.length == 1) {
            List<String> out = new ArrayList<>(List.of("accept", "deny"));
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            return out;
        }
        return List.of();
    }

    private List<String> admin(String[] args) {
        // Example: "/linuxsmp give <player> pa" has three arguments with sub "give", so the pool
        // is packages, repotokens and dotfiles, and filter keeps only "packages".
        if (args.length == 1) return List.of("reload", "give", "iso", "token", "exchange");
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2 && (sub.equals("give") || sub.equals("iso") || sub.equals("token"))) {
            return onlineNames();
        }
        if (sub.equals("give") && args.length == 3) {
            return List.of("packages", "repotokens", "dotfiles");
        }
        if (sub.equals("token") && args.length == 3) {
            return allDistros();
        }
        if (sub.equals("exchange")) {
            if (args.length == 2) return List.of("buy", "sell");
            if (args.length == 3) return List.of("packages", "repotokens");
        }
        return List.of();
    }

    private List<String> allDistros() {
        return new ArrayList<>(plugin.getDistroManager().all().keySet());
    }

    private List<String> unlockedDistros(CommandSender sender) {
        // A console sender has no data of its own, so it is offered every distro id.
        if (sender instanceof Player p) {
            return new ArrayList<>(plugin.getPlayerDataManager().get(p).unlocked);
        }
        return allDistros();
    }

    private List<String> brickedDistros(CommandSender sender) {
        if (sender instanceof Player p) {
            PlayerDistroData data = plugin.getPlayerDataManager().get(p);
            List<String> out = new ArrayList<>(data.permaBricked);
            // Temporary bricks are listed only while isTempBricked still holds for that id;
            // perma-bricked ids come first.
            data.tempBrickedUntil.keySet().stream().filter(data::isTempBricked).forEach(out::add);
            return out;
        }
        return allDistros();
    }

    private List<String> onlineNames() {
        List<String> out = new ArrayList<>();
        Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
        return out;
    }

    private List<String> filter(List<String> pool, String[] args) {
        // An empty pool is returned as is, and only a non-empty pool reads the last argument.
        if (pool.isEmpty()) return pool;
        List<String> out = new ArrayList<>();
        // copyPartialMatches keeps entries that start with the last argument, ignoring case, so an
        // empty last argument keeps the whole pool.
        StringUtil.copyPartialMatches(args[args.length - 1], pool, out);
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }
}
