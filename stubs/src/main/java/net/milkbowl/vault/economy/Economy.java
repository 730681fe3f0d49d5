// Stand-in for Vault's economy service (stubs/): only the members LinuxSMP and the stand-in server use.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** A server economy: a money balance per player. */
public interface Economy {
    String getName();

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    String format(double amount);
}
