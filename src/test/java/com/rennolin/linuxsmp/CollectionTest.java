/*
 * Drives the distro collection features through the test server and checks the player data they
 * change: /distroswap, the /distros roster inventory, /distrotoken with the token's right-click
 * install, token crafting into fusions, and /distrorepair for temporary and permanent bricks. Each
 * test joins fresh players and grants distros with own, whose first id becomes active. It pins
 * every skill check to pass or fail with checks, then dispatches commands or fires events. Finally
 * it asserts on data(p) fields, inventory slots and the messages the player received.
 */
package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Swapping, the roster, tokens, fusion and repairs. */
class CollectionTest extends ServerTest {

    @Test
    void swapBootsTheTargetWithSlownessThenWaitsOutItsCooldown() {
        Player p = join("alice");
        own(p, "mint", "debian", "arch");
        // checks(true) sets both fail chances to 0, so the swap's skill check passes and debian is
        // booted rather than bricked.
        checks(true);
        cmd(p, "/distroswap");
        assertSaw(p, "Usage: /distroswap <distro>");
        // kali is a configured distro (the Debian + Ubuntu fusion result below) but alice doesn't
        // own it, so the swap is refused.
        cmd(p, "/distroswap kali");
        assertSaw(p, "You don't have that distro.");

        // The capitalised argument still resolves to the id "debian".
        cmd(p, "/distroswap Debian");
        assertEquals("debian", data(p).active);
        assertNotNull(p.getPotionEffect(PotionEffectType.SLOWNESS));
        // The swap just made started the cooldown, so this second swap is refused and debian stays
        // active.
        cmd(p, "/distroswap arch");
        assertSaw(p, "Reconfiguring on cooldown: ");
        assertEquals("debian", data(p).active);
    }

    @Test
    void swapMidFightMakesAMixedBuild() {
        Player p = join("alice");
        Player bob = join("bob");
        own(p, "mint", "debian");
        checks(true);
        // bob taking damage from alice puts the pair in a fight, so the swap that follows is
        // flagged as a mixed build instead of being refused.
        bob.damage(1, p);
        cmd(p, "/distroswap debian");
        assertTrue(data(p).mixedBuild);
        assertSaw(p, "your build is now mixed");
    }

    @Test
    void rosterClickBootsAnInstalledDistroAndTheIconStays() {
        Player p = join("alice");
        own(p, "ubuntu", "mint");
        cmd(p, "/distros");
        var roster = p.getOpenInventory();
        assertTrue(roster.getHolder() instanceof RosterGUI);
        // Slot 11 holds the second distro of distros.yml, mint.
        server.click(p, 11);
        // The click boots mint, yet slot 11 still shows its PAPER icon and slot 0 of the player's
        // own inventory stays empty, so the roster item never moves.
        assertEquals("mint", data(p).active);
        assertSaw(p, "Booted Linux Mint.");
        assertEquals(Material.PAPER, roster.getItem(11).getType());
        assertTrue(p.getInventory().getItem(0) == null, "nothing left the roster");

        server.click(p, 13); // debian, not installed
        // Clicking a distro that isn't installed leaves the active distro unchanged.
        assertEquals("mint", data(p).active);
    }

    @Test
    void tokenEjectsAndRightClickInstallsIt() {
        Player p = join("alice");
        own(p, "arch", "mint");
        // Ejecting the active arch removes it from unlocked and leaves no active distro; mint is
        // not booted in its place.
        cmd(p, "/distrotoken arch");
        assertFalse(data(p).unlocked.contains("arch"));
        assertNull(data(p).active);
        // The inventory started empty, so the new token sits in slot 0.
        ItemStack token = p.getInventory().getItem(0);
        assertEquals("arch", plugin.getItemFactory().tokenDistroId(token));

        // An expiry one minute ahead marks mint temporarily bricked, which blocks ejecting it.
        data(p).tempBrickedUntil.put("mint", System.currentTimeMillis() + 60_000);
        cmd(p, "/distrotoken mint");
        assertSaw(p, "Can't eject a bricked distro.");

        // The right-click uses the arch token in the main hand: arch goes back into unlocked, is
        // booted, and the single token is consumed.
        rightClick(p);
        assertTrue(data(p).unlocked.contains("arch"));
        assertEquals("arch", data(p).active);
        assertNull(p.getInventory().getItem(0), "the token is used up");
    }

    @Test
    void aDuplicateTokenIsKept() {
        Player p = join("alice");
        own(p, "arch");
        // The console gives alice a token for arch, which she already owns.
        cmd(server.getConsoleSender(), "/linuxsmp token alice arch");
        rightClick(p);
        assertSaw(p, "You already have Arch Linux installed.");
        // The duplicate install is refused and the token stack stays at amount 1.
        assertEquals(1, p.getInventory().getItem(0).getAmount());
    }

    @Test
    void craftingTwoTokensFusesThemOrBurnsThemOnAFailedCheck() {
        Player p = join("alice");
        // /distrofuse lists the recipes read from distros.yml.
        cmd(p, "/distrofuse");
        assertSaw(p, "Debian + Ubuntu -> Kali Linux");
        giveTokens(p, "ubuntu", "debian");
        checks(true);
        // The two tokens were given in order into slots 0 and 1. With every check passing, the
        // craft consumes both and kali is the only token left.
        server.craft(p, 0, 1);
        assertEquals(List.of("kali"), tokensHeld(p));

        giveTokens(p, "arch", "gentoo");
        // With kali in slot 0, arch and gentoo sit in slots 1 and 2. A failed check burns both:
        // only kali remains and a KERNEL PANIC title appears.
        checks(false);
        server.craft(p, 1, 2);
        assertEquals(List.of("kali"), tokensHeld(p));
        assertSaw(p, "title: KERNEL PANIC");
    }

    @Test
    void noFusionsConfigured() throws Exception {
        // The file is replaced with a single distro and no fusions section, and reloadAll rereads
        // it.
        java.nio.file.Files.writeString(plugin.getDataFolder().toPath().resolve("distros.yml"),
                "distros:\n  arch: {rarity: EPIC}\n");
        plugin.reloadAll();
        Player p = join("alice");
        cmd(p, "/distrofuse");
        assertSaw(p, "No fusion recipes are configured.");
        cmd(server.getConsoleSender(), "/linuxsmp token alice arch");
        cmd(server.getConsoleSender(), "/linuxsmp token alice arch");
        // Two identical arch tokens crafted with no recipes only report that nothing matches. The
        // @AfterEach check also requires that no SEVERE or WARNING line was logged.
        server.craft(p, 0, 1);
        assertSaw(p, "no recipe matches");
    }

    @Test
    void repairLiftsATemporaryBrickForPackages() {
        Player p = join("alice");
        own(p, "mint", "debian");
        cmd(p, "/distrorepair");
        assertSaw(p, "Usage: /distrorepair <distro>");
        cmd(p, "/distrorepair windows");
        assertSaw(p, "Unknown distro.");
        // debian is owned but healthy, so the repair stops before any cost is checked.
        cmd(p, "/distrorepair debian");
        assertSaw(p, "Debian isn't bricked.");

        // With every check failing, the swap bricks debian temporarily and adds a "Bricked" boss
        // bar.
        checks(false);
        cmd(p, "/distroswap debian");
        assertTrue(data(p).isTempBricked("debian"));
        assertTrue(saw(p, "bossbar+: Bricked: Debian"));
        cmd(p, "/distrorepair debian");
        // A repair costs 300 Packages. With 350 it goes through, leaving 350 - 300 = 50, and it
        // removes the boss bar.
        assertSaw(p, "Repairing costs 300 Packages. You have 0.");
        data(p).packages = 350;
        cmd(p, "/distrorepair debian");
        assertFalse(data(p).isTempBricked("debian"));
        assertEquals(50, data(p).packages);
        assertSaw(p, "bossbar-: Bricked: Debian");
    }

    @Test
    void repairRestoresAPermanentBrickWithARecoveryIso() {
        Player p = join("alice");
        own(p, "slackware");
        checks(false);
        // A failed /pacman-syu check bricks the active slackware permanently.
        cmd(p, "/pacman-syu");
        assertTrue(data(p).permaBricked.contains("slackware"));
        // Even 10,000 Packages can't repair a permanent brick without a Recovery ISO.
        data(p).packages = 10_000;
        cmd(p, "/distrorepair slackware");
        assertSaw(p, "it needs a Recovery ISO");
        assertTrue(data(p).permaBricked.contains("slackware"));

        cmd(server.getConsoleSender(), "/linuxsmp iso alice");
        // With the ISO in slot 0, the repair reinstalls slackware and uses up the ISO. The
        // Packages balance stays at 10,000.
        cmd(p, "/distrorepair slackware");
        assertTrue(data(p).unlocked.contains("slackware"));
        assertFalse(data(p).permaBricked.contains("slackware"));
        assertNull(p.getInventory().getItem(0), "the ISO is used up");
        assertEquals(10_000, data(p).packages);
    }

    /**
     * Fires the interact event straight through the plugin manager as a right-click in air with
     * the current main-hand item.
     */
    private void rightClick(Player p) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR,
                p.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
    }

    /**
     * Each token comes from the console admin command, so the tokens arrive in the order given.
     */
    private void giveTokens(Player p, String... ids) {
        for (String id : ids) cmd(server.getConsoleSender(), "/linuxsmp token " + p.getName() + " " + id);
    }

    /**
     * Walks the inventory slots in order and keeps only entries whose tokenDistroId isn't null, so
     * the list holds token ids in slot order.
     */
    private List<String> tokensHeld(Player p) {
        return java.util.Arrays.stream(p.getInventory().getContents())
                .map(plugin.getItemFactory()::tokenDistroId).filter(java.util.Objects::nonNull).toList();
    }
}
