/*
 * Converts between the Vault economy's money and the Packages and RepoTokens counters in a
 * player's PlayerDistroData. setup() must run first, because it resolves the Vault provider into
 * economy, and the buy and sell methods call that provider directly, so they rely on isAvailable()
 * being true. Each method prices per unit from config, changes the balance and the counter, then
 * messages the player.
 */
package com.rennolin.linuxsmp;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault-backed currency exchange. Package and RepoToken prices are
 * configurable.
 */
public class EconomyHook {

    private final LinuxSMPPlugin plugin;
    /**
     * This stays null when Vault is absent or no economy provider is registered.
     */
    private Economy economy;

    public EconomyHook(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().info("Vault not found - currency exchange disabled.");
            return;
        }
        RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager()
                .getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
            plugin.getLogger().info("Hooked into Vault economy: " + economy.getName());
        }
    }

    public boolean isAvailable() {
        return economy != null;
    }

    // -- Packages -----------------------------------------------------------

    public boolean buyPackages(Player player, PlayerDistroData data, long amount) {
        // The unit price times the amount: 3 packages at the default 10.0 costs 30.0.
        double total = amount * plugin.getConfig().getDouble("economy.package-buy-price", 10.0);
        if (!economy.has(player, total)) {
            player.sendMessage(Text.c("&cNot enough money: costs " + economy.format(total) + "."));
            return false;
        }
        // The money is withdrawn before the packages are credited, and the method returns false
        // without changing anything when the balance check fails.
        economy.withdrawPlayer(player, total);
        data.packages += amount;
        player.sendMessage(Text.c("&aBought &e" + amount + " Packages &afor " + economy.format(total) + "."));
        return true;
    }

    public boolean sellPackages(Player player, PlayerDistroData data, long amount) {
        // The package count is checked first, so a player cannot sell more than they hold.
        if (data.packages < amount) {
            player.sendMessage(Text.c("&cYou only have &e" + data.packages + " Packages&c."));
            return false;
        }
        double total = amount * plugin.getConfig().getDouble("economy.package-sell-price", 5.0);
        data.packages -= amount;
        economy.depositPlayer(player, total);
        player.sendMessage(Text.c("&aSold &e" + amount + " Packages &afor " + economy.format(total) + "."));
        return true;
    }

    // -- RepoTokens ---------------------------------------------------------

    public boolean buyRepoTokens(Player player, PlayerDistroData data, long amount) {
        // The default RepoToken price is 500.0 each; there is no matching sell method for
        // RepoTokens.
        double total = amount * plugin.getConfig().getDouble("economy.repotoken-buy-price", 500.0);
        if (!economy.has(player, total)) {
            player.sendMessage(Text.c("&cNot enough money: costs " + economy.format(total) + "."));
            return false;
        }
        economy.withdrawPlayer(player, total);
        data.repoTokens += amount;
        player.sendMessage(Text.c("&aBought &b" + amount + " RepoTokens &afor " + economy.format(total) + "."));
        return true;
    }

}
