/*
 * Builds a leaderboard from the player data manager's collection snapshot. Each listed id is
 * resolved against the currently loaded distros and scored by its rarity's points. The top ten are
 * printed with rank colours, and a player ranked lower also sees their own line.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /distrotop — ranks collectors by Collection Points (sum of owned rarity
 * points) across all players in the collection snapshot.
 */
public class DistroTopCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public DistroTopCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    private record Entry(UUID uuid, int count, int points) {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        List<Entry> board = new ArrayList<>();
        // Ids that no longer match a loaded distro add neither points nor count, and players left
        // with zero known distros are not ranked.
        for (Map.Entry<UUID, List<String>> e : plugin.getPlayerDataManager().collectionSnapshot().entrySet()) {
            int points = 0;
            int count = 0;
            for (String id : e.getValue()) {
                Distro d = plugin.getDistroManager().get(id);
                if (d != null) {
                    points += d.rarity().points;
                    count++;
                }
            }
            if (count > 0) board.add(new Entry(e.getKey(), count, points));
        }
        // Points descending, then count descending: 12 pts from 3 distros ranks above 12 pts from
        // 2.
        board.sort(Comparator.comparingInt(Entry::points).reversed()
                .thenComparing(Comparator.comparingInt(Entry::count).reversed()));

        sender.sendMessage(Text.mm("<gradient:#7f5af0:#2cb67d><bold>Distro Top</bold></gradient> "
                + "<dark_gray>- by collection points</dark_gray>"));
        if (board.isEmpty()) {
            sender.sendMessage(Text.c("&7No collections yet. Be the first: &f/distroroll"));
            return true;
        }

        int shown = Math.min(10, board.size());
        for (int i = 0; i < shown; i++) {
            Entry entry = board.get(i);
            sender.sendMessage(Text.c(rankColor(i) + "#" + (i + 1) + " &f" + name(entry.uuid())
                    + " &8- &e" + entry.points() + " pts &7(" + entry.count() + " distros)"));
        }
        if (sender instanceof Player player) {
            int myIndex = indexOf(board, player.getUniqueId());
            // indexOf returns -1 for a player with no ranked collection, which fails this check,
            // so nothing extra is printed.
            if (myIndex >= shown) {
                Entry mine = board.get(myIndex);
                sender.sendMessage(Text.c("&8..."));
                sender.sendMessage(Text.c("&7#" + (myIndex + 1) + " &f" + name(mine.uuid())
                        + " &8- &e" + mine.points() + " pts &7(" + mine.count() + " distros)"));
            }
        }
        return true;
    }

    private int indexOf(List<Entry> board, UUID uuid) {
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).uuid().equals(uuid)) return i;
        }
        return -1;
    }

    private String name(UUID uuid) {
        String n = Bukkit.getOfflinePlayer(uuid).getName();
        // Players the server has no name for are shown by the first 8 characters of their UUID.
        return n != null ? n : uuid.toString().substring(0, 8);
    }

    private String rankColor(int index) {
        return switch (index) {
            // Legacy colour codes: gold, grey and red for the top three, dark grey for everyone
            // else.
            case 0 -> "&6";
            case 1 -> "&7";
            case 2 -> "&c";
            default -> "&8";
        };
    }
}
