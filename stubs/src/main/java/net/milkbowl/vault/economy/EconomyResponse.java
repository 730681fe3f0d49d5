// Stand-in for Vault's economy service (stubs/): only the members LinuxSMP and the stand-in server use.
package net.milkbowl.vault.economy;

/** The outcome of a withdrawal or deposit: the amount moved and the balance after it. */
public record EconomyResponse(double amount, double balance, boolean transactionSuccess) {
}
