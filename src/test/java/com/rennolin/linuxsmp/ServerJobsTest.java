/*
 * Covers server-wide features: distro duels and their payouts, the /distrotop leaderboard, the
 * permission-gated /linuxsmp admin subcommands, the Vault currency exchange, tab completion, and
 * player data written to disk. Persistence is checked with restart, which stops the server and
 * starts a new one on the same data folder. The fields read back after a rejoin must match what
 * was set before. The exchange is tested both with the Vault economy service registered and with a
 * server started without it.
 */
package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Duels, the leaderboard, the admin command, tab completion and saved data. */
class ServerJobsTest extends ServerTest {

    @Test
    void aDuelIsChallengedAcceptedAndPaidOnDeath() {
        Player alice = join("alice");
        Player bob = join("bob");
        cmd(alice, "/distroduel");
        assertSaw(alice, "Usage: /distroduel <player|accept|deny>");
        // alice has no active distro yet, so the challenge is refused.
        cmd(alice, "/distroduel bob");
        assertSaw(alice, "You need an active distro to duel.");
        Player carol = join("carol");
        own(alice, "arch");
        own(bob, "mint");
        own(carol, "mint");
        cmd(alice, "/distroduel bob");
        assertSaw(bob, "alice challenges you to a distro duel!");
        // alice also challenges carol, but bob accepts first and the alice-bob duel begins.
        cmd(alice, "/distroduel carol");
        cmd(bob, "/distroduel accept");
        assertSaw(alice, "title: DISTRO DUEL | alice vs bob");
        // carol's accept fails because alice is already in the duel with bob.
        cmd(carol, "/distroduel accept");
        assertSaw(carol, "One of you is already in a duel.");
        // bob's death ends the duel: alice gets 150 and bob 25. carol's death pays nothing because
        // her duel never started.
        bob.setHealth(0);
        carol.setHealth(0);
        assertEquals(150, data(alice).packages, "only the duel that began pays");
        assertEquals(25, data(bob).packages);
        assertEquals(0, data(carol).packages);
        assertSaw(alice, "Duel won! +150 Packages");
    }

    @Test
    void quittingADuelForfeitsAndTheForfeitIsSaved() throws Exception {
        Player alice = join("alice");
        Player bob = join("bob");
        own(alice, "arch");
        own(bob, "mint");
        cmd(alice, "/distroduel bob");
        cmd(bob, "/distroduel accept");
        // bob quitting mid-duel forfeits it and pays alice 150. The restart shows bob's 25
        // Packages were saved.
        server.quit(bob);
        assertEquals(150, data(alice).packages);
        restart();
        assertEquals(25, data(join("bob")).packages);
    }

    @Test
    void distroTopRanksByRarityPointsWithOfflinePlayersByName() throws Exception {
        Player alice = join("alice");
        Player bob = join("bob");
        own(alice, "ubuntu", "mint", "popos");
        own(bob, "lfs");
        // bob goes offline before /distrotop, yet he is still ranked and listed by name.
        server.quit(bob);
        CommandSender console = server.getConsoleSender();
        cmd(console, "/distrotop");
        List<String> lines = server.getConsoleSender().received();
        assertEquals("#1 bob - 50 pts (1 distros)", lines.get(1));
        assertEquals("#2 alice - 3 pts (3 distros)", lines.get(2));
    }

    @Test
    void adminToolsNeedThePermission() {
        Player alice = join("alice");
        // Without op the command stops at the permission check.
        cmd(alice, "/linuxsmp give alice packages 5");
        assertSaw(alice, "No permission.");
        alice.setOp(true);
        cmd(alice, "/linuxsmp give alice packages");
        assertSaw(alice, "Usage: /linuxsmp give <player> <packages|repotokens|dotfiles> <amount>");
        cmd(alice, "/linuxsmp give alice packages 5");
        cmd(alice, "/linuxsmp give alice dotfiles 2");
        // gold is rejected. The two valid gives leave 5 Packages and 2 dotfiles.
        cmd(alice, "/linuxsmp give alice gold 2");
        assertSaw(alice, "Unknown currency.");
        assertEquals(5, data(alice).packages);
        assertEquals(2, data(alice).dotfiles);
        cmd(alice, "/linuxsmp iso alice");
        assertTrue(plugin.getItemFactory().isRecoveryIso(alice.getInventory().getItem(0)));
        cmd(alice, "/linuxsmp token alice gentoo");
        assertEquals("gentoo", plugin.getItemFactory().tokenDistroId(alice.getInventory().getItem(1)));
        // Slots 2 to 35 get full dirt stacks. With the ISO and token already in slots 0 and 1, the
        // 36 main slots are full and the next two items must drop.
        for (int slot = 2; slot < 36; slot++) alice.getInventory().setItem(slot, new ItemStack(Material.DIRT, 64));
        cmd(alice, "/linuxsmp iso alice");
        cmd(alice, "/linuxsmp token alice arch");
        // Collects the item entities in the world; the test expects the ISO first and the arch
        // token second.
        List<ItemStack> dropped = alice.getWorld().getEntities().stream()
                .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList();
        assertEquals(2, dropped.size(), "what a full inventory can't take drops");
        assertTrue(plugin.getItemFactory().isRecoveryIso(dropped.get(0)));
        assertEquals("arch", plugin.getItemFactory().tokenDistroId(dropped.get(1)));
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        Player alice = join("alice");
        own(alice, "arch");
        Path config = plugin.getDataFolder().toPath().resolve("config.yml");
        // Lowers the roll cost in config.yml on disk from 100 to 7. Because alice owns arch, her
        // roll isn't the free first one, so the new cost is quoted.
        Files.writeString(config, Files.readString(config).replace("cost-packages: 100", "cost-packages: 7"));
        cmd(server.getConsoleSender(), "/linuxsmp reload");
        assertTrue(server.getConsoleSender().received().contains("LinuxSMP reloaded."));
        cmd(alice, "/distroroll");
        assertSaw(alice, "A roll costs 7 Packages. You have 0.");
    }

    @Test
    void exchangeTradesPackagesAndRepoTokensForMoney() {
        Player alice = join("alice");
        // The default start registers Vault, so an Economy provider is found here.
        Economy eco = server.getServicesManager().getRegistration(Economy.class).getProvider();
        eco.depositPlayer(alice, 1000);
        // 10 Packages cost 100 money (1000 -> 900), 10 each. Selling 4 returns 20 (900 -> 920), 5
        // each.
        cmd(alice, "/linuxsmp exchange buy packages 10");
        assertEquals(10, data(alice).packages);
        assertEquals(900, eco.getBalance(alice), 1e-9);
        cmd(alice, "/linuxsmp exchange sell packages 4");
        assertEquals(6, data(alice).packages);
        assertEquals(920, eco.getBalance(alice), 1e-9);
        // Two RepoTokens would cost 1000 against a 920 balance. One, at 500, is affordable.
        cmd(alice, "/linuxsmp exchange buy repotokens 2");
        assertSaw(alice, "Not enough money: costs $1000.00.");
        cmd(alice, "/linuxsmp exchange buy repotokens 1");
        assertEquals(1, data(alice).repoTokens);
        cmd(alice, "/linuxsmp exchange sell packages 7");
        assertSaw(alice, "You only have 6 Packages.");
        cmd(alice, "/linuxsmp exchange buy packages 0");
        assertSaw(alice, "Amount must be positive.");
        // Selling RepoTokens isn't one of the three allowed trades.
        cmd(alice, "/linuxsmp exchange sell repotokens 1");
        assertSaw(alice, "Only: buy packages, buy repotokens, sell packages.");
        // An unknown action word moves no Packages.
        cmd(alice, "/linuxsmp exchange bye packages 6");
        assertEquals(6, data(alice).packages, "a mistyped action word trades nothing");
    }

    @Test
    void exchangeIsOffWithoutVault() throws Exception {
        // Restarts without Vault, so no Economy is registered.
        server.stop();
        start(false);
        Player alice = join("alice");
        cmd(alice, "/linuxsmp exchange buy packages 1");
        assertSaw(alice, "Currency exchange is disabled (Vault not found).");
    }

    @Test
    void tabCompletesEachCommandsArguments() {
        Player alice = join("alice");
        join("bob");
        own(alice, "arch", "alpine", "mint");
        // Completions are filtered by prefix: alpine comes before arch though arch was owned
        // first, and mint is left out.
        assertEquals(List.of("alpine", "arch"), server.tabComplete(alice, "/distroswap a"));
        assertEquals(List.of("premium"), server.tabComplete(alice, "/distroroll "));
        assertEquals(List.of("bob"), server.tabComplete(alice, "/distroduel b"));
        assertEquals(List.of("give"), server.tabComplete(alice, "/linuxsmp g"));
        assertEquals(List.of("repotokens"), server.tabComplete(alice, "/linuxsmp give bob r"));
        assertEquals(List.of("i-use-arch,-btw"), server.tabComplete(alice, "/arch i"));
        // Repair completes from bricked distros, here the permanent brick lfs, which alice doesn't
        // own.
        data(alice).permaBricked.add("lfs");
        assertEquals(List.of("lfs"), server.tabComplete(alice, "/distrorepair "));
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        Player alice = join("alice");
        own(alice, "arch", "mint");
        PlayerDistroData d = data(alice);
        d.permaBricked.add("lfs");
        // The expiry lies far ahead, so mint is still temporarily bricked after the restart.
        d.tempBrickedUntil.put("mint", 4_000_000_000_000L);
        d.packages = 12;
        d.repoTokens = 3;
        d.skillLevel = 9;
        d.mixedBuild = true;
        restart();
        PlayerDistroData back = data(join("alice"));
        // unlocked reloads in insertion order, arch then mint.
        assertEquals(List.of("arch", "mint"), List.copyOf(back.unlocked));
        assertEquals("arch", back.active);
        assertTrue(back.permaBricked.contains("lfs"));
        assertTrue(back.isTempBricked("mint"));
        assertEquals(12, back.packages);
        assertEquals(3, back.repoTokens);
        assertEquals(9, back.skillLevel);
        assertTrue(back.mixedBuild);
    }
}
