// Stand-in for a Vault economy plug-in (stubs/): balances kept in memory while the server runs.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/** Every player starts at 0; a withdrawal larger than the balance fails and moves nothing. */
public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public String getName() { return "MemoryEconomy"; }

    @Override
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) return new EconomyResponse(0, getBalance(player), false);
        return move(player, -amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), false);
        return move(player, amount);
    }

    private EconomyResponse move(OfflinePlayer player, double amount) {
        // A player enters the map on the first move; getBalance gives 0.0 for a player never seen,
        // and the response reports the amount without its sign.
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(Math.abs(amount), balance, true);
    }

    @Override
    public String format(double amount) { return String.format("$%.2f", amount); }
}
