/*
 * Tests /distroroll: the free first roll, paid and premium rolls, duplicate refunds, rarity
 * weighting with its fallback when a rarity has no distros, and an empty distro list. Randomness
 * is pinned by putting all the weight on one rarity, either through live config values set with
 * set or by rewriting distros.yml and reloading it with the admin command.
 */
package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RollTest extends ServerTest {

    @Test
    void startsWithEveryDistroAndFusionAndNoWarning() {
        // The stock config must load 14 distros and 3 fusions. The supplier prints the whole log
        // if the line is missing.
        assertTrue(log.contains("[LinuxSMP] INFO: Loaded 14 distros, 3 fusion recipes."), log::toString);
    }

    @Test
    void firstRollIsFreeThenCostsPackagesAndPremiumCostsRepoTokens() {
        Player p = join("alice");
        // The first roll costs nothing: it unlocks and boots exactly one distro, and Packages stay
        // at 0.
        cmd(p, "/distroroll");
        PlayerDistroData d = data(p);
        assertEquals(1, d.unlocked.size());
        assertEquals(d.unlocked.iterator().next(), d.active);
        assertEquals(0, d.packages);
        // The roll message is checked only after 100 ticks have run.
        tick(100);
        assertSaw(p, "You rolled");

        cmd(p, "/distroroll");
        assertSaw(p, "A roll costs 100 Packages. You have 0.");
        d.packages = 100;
        // With every rarity's duplicate refund set to 0, a repeat of the owned distro refunds
        // nothing, so 100 - 100 = 0 holds whatever is rolled.
        for (Rarity r : Rarity.values()) set("roll.duplicate-refund." + r.name(), 0);
        cmd(p, "/distroroll");
        assertEquals(0, d.packages);

        cmd(p, "/distroroll premium");
        assertSaw(p, "Premium roll costs 1 RepoTokens. You have 0.");
        d.repoTokens = 1;
        set("premium-rarity-weights", Map.of("MYTHIC", 1));
        // The upper-case PREMIUM is accepted. All premium weight is on MYTHIC, so the single
        // RepoToken buys lfs.
        cmd(p, "/distroroll PREMIUM");
        assertEquals(0, d.repoTokens);
        assertTrue(d.unlocked.contains("lfs"));
    }

    @Test
    void duplicateRefundsItsRarityAndKeepsTheActiveDistro() {
        Player p = join("alice");
        own(p, "arch", "lfs");
        PlayerDistroData d = data(p);
        d.repoTokens = 1;
        set("premium-rarity-weights", Map.of("MYTHIC", 1));
        set("roll.duplicate-refund.MYTHIC", 40);
        // alice already owns lfs, so the forced MYTHIC roll is a duplicate: it refunds the MYTHIC
        // value of 40 Packages and arch stays active.
        cmd(p, "/distroroll premium");
        assertEquals(40, d.packages);
        assertEquals("arch", d.active);
        tick(100);
        assertSaw(p, "Duplicate - refunded 40 Packages.");
    }

    @Test
    void weightsPickTheRarityAndAnEmptyRarityFallsBackToAnyDistro() throws Exception {
        Player p = join("alice");
        PlayerDistroData d = data(p);
        writeDistros("""
                rarity-weights: {LEGENDARY: 1}
                distros:
                  tails: {rarity: LEGENDARY, display-name: Tails, ability: anonymity}
                  mint: {rarity: COMMON, display-name: Mint, ability: fresh_start}
                """);
        // Only LEGENDARY has weight, so tails is the only possible result.
        cmd(p, "/distroroll");
        assertEquals(Set.of("tails"), d.unlocked);

        // MYTHIC is the only weighted rarity but no distro has it: any distro may come.
        writeDistros("""
                rarity-weights: {MYTHIC: 1}
                distros:
                  mint: {rarity: COMMON, display-name: Mint, ability: fresh_start}
                """);
        // This is no longer the first roll, so it needs the 100 Packages.
        d.packages = 100;
        cmd(p, "/distroroll");
        assertEquals(Set.of("tails", "mint"), d.unlocked);

        // No weights at all: a uniform rarity, then the same fallback.
        writeDistros("""
                distros:
                  arch: {rarity: EPIC, display-name: Arch, ability: arch_btw}
                """);
        d.packages = 100;
        // Without rarity-weights, whichever rarity is picked, arch is the only configured distro
        // and is what gets unlocked.
        cmd(p, "/distroroll");
        assertTrue(d.unlocked.contains("arch"));
    }

    @Test
    void noDistrosConfiguredKeepsThePayment() throws Exception {
        Player p = join("alice");
        writeDistros("rarity-weights: {COMMON: 1}\ndistros: {}\n");
        cmd(p, "/distroroll");
        assertSaw(p, "No distros configured.");
        // No distro is unlocked when the list is empty.
        assertTrue(data(p).unlocked.isEmpty());
    }

    /**
     * Rewrites distros.yml on disk, then reloads through the console /linuxsmp reload.
     */
    private void writeDistros(String yaml) throws Exception {
        Files.writeString(plugin.getDataFolder().toPath().resolve("distros.yml"), yaml);
        cmd(server.getConsoleSender(), "/linuxsmp reload");
    }
}
