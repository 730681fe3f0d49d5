/*
 * Handles /distrorepair for players only. It resolves the named distro, then takes one of two
 * repair paths by the kind of brick: a perma-brick consumes one Recovery ISO from the inventory
 * and moves the id back to unlocked; a temporary brick is cleared early by paying Packages.
 */
package com.rennolin.linuxsmp;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /distrorepair <distro> - a perma-bricked distro is restored with a Recovery ISO from the
 * inventory; a temporary brick is lifted early for the distro's repair cost in Packages.
 */
public class RepairCommand implements CommandExecutor {

    private final LinuxSMPPlugin plugin;

    public RepairCommand(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Text.c("Players only."));
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(Text.c("&7Usage: &f/distrorepair <distro>"));
            return true;
        }
        // Ids are looked up in lower case, so "/distrorepair Arch" finds "arch".
        Distro distro = plugin.getDistroManager().get(args[0].toLowerCase());
        if (distro == null) {
            player.sendMessage(Text.c("&cUnknown distro."));
            return true;
        }
        PlayerDistroData data = plugin.getPlayerDataManager().get(player);
        String id = distro.id();

        // The perma-brick path is checked first, so a distro that is also temp-bricked is handled
        // as perma-bricked.
        if (data.permaBricked.contains(id)) {
            // One ISO is used up, whichever slot it sits in.
            for (ItemStack item : player.getInventory().getContents()) {
                if (!plugin.getItemFactory().isRecoveryIso(item)) continue;
                item.setAmount(item.getAmount() - 1);
                // Reverses the perma-brick: the id leaves permaBricked and goes back into
                // unlocked.
                data.permaBricked.remove(id);
                data.unlocked.add(id);
                player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.2f);
                Text.msg(player, "&aRestored " + distro.displayName() + " &afrom a &bRecovery ISO&a.");
                return true;
            }
            Text.msg(player, "&c" + distro.displayName() + " &cis permanently bricked - it needs a &bRecovery ISO&c.");
            return true;
        }

        if (data.isTempBricked(id)) {
            // The price comes from the distro's brick risk.
            long cost = distro.brickRisk().repairCostSoft();
            // Having exactly the cost is enough: cost 40 with 40 Packages passes and leaves 0.
            if (data.packages < cost) {
                Text.msg(player, "&cRepairing costs &e" + cost + " Packages&c. You have " + data.packages + ".");
                return true;
            }
            data.packages -= cost;
            // Dropping the entry makes isTempBricked false at once.
            data.tempBrickedUntil.remove(id);
            // The brick countdown bar is cleared along with the brick itself.
            plugin.getBossBars().clear(player, "brick");
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1f, 1.4f);
            Text.msg(player, "&aRepaired " + distro.displayName() + " &afor &e" + cost + " Packages&a.");
            return true;
        }

        // This is reached when the distro is neither perma-bricked nor still inside a temporary
        // brick.
        Text.msg(player, "&7" + distro.displayName() + " &7isn't bricked.");
        return true;
    }
}
