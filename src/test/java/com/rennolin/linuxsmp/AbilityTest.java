/*
 * Server-level tests that cast distro abilities through commands, hand swaps and events, then tick
 * the server to check messages, player data and world blocks. Block assertions follow
 * BlockTransformService: changed blocks are reverted once their ticks pass, and a block changed
 * twice keeps its first original until the last change expires.
 */
package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Casting, skill checks and bricks, and what the abilities do to the world. */
class AbilityTest extends ServerTest {

    @Test
    void distroCommandBootsAndCastsThenTheCooldownHolds() {
        // The first /popos both boots and casts; the second one is refused while the ability
        // cooldown is running.
        Player p = join("alice");
        own(p, "mint", "popos");
        checks(true);
        cmd(p, "/popos");
        assertEquals("popos", data(p).active);
        assertSaw(p, "Booted Pop!_OS.");
        assertSaw(p, ":: auto-tiling");
        assertSaw(p, "bossbar+: Ability cooldown");
        cmd(p, "/popos");
        assertSaw(p, "Ability on cooldown: ");

        // An unowned distro is refused before any cast.
        cmd(p, "/kali");
        assertSaw(p, "Kali Linux is not installed");
    }

    @Test
    void everyAbilityCastsAmongPlayersAndMobs() {
        Player p = join("alice");
        Player bob = join("bob");
        // Bob and a monster are placed near the caster so abilities aimed at players or mobs have
        // targets.
        bob.teleport(p.getLocation().add(2, 0, 0));
        own(bob, "mint");
        p.getWorld().spawn(p.getLocation().add(0, 0, 2), org.bukkit.entity.Monster.class, null);
        checks(true);
        for (String id : plugin.getDistroManager().all().keySet()) {
            own(p, id);
            // The cooldown is cleared each time so every distro in turn can cast; the 400 ticks
            // let delayed effects finish.
            data(p).abilityCooldownUntil = 0;
            int seen = p.received().size();
            cmd(p, "/" + id);
            tick(400);
            assertTrue(p.received().size() > seen, id + " showed nothing");
        }
    }

    @Test
    void sneakAndSwapHandsCastsTheActiveDistro() {
        Player p = join("alice");
        own(p, "mint");
        checks(true);
        // Without sneaking, the swap event is left alone.
        PlayerSwapHandItemsEvent plain = new PlayerSwapHandItemsEvent(p);
        server.getPluginManager().callEvent(plain);
        assertFalse(plain.isCancelled(), "without sneaking F still swaps hands");

        // Sneaking turns the swap into a cast of the active distro, here mint; its cleanse shows
        // up as the wither being removed.
        p.setSneaking(true);
        p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 200, 0));
        PlayerSwapHandItemsEvent cast = new PlayerSwapHandItemsEvent(p);
        server.getPluginManager().callEvent(cast);
        assertTrue(cast.isCancelled());
        assertNull(p.getPotionEffect(PotionEffectType.WITHER), "fresh_start cleanses");
    }

    @Test
    void failChanceAddsTheCurveTakesTheSkillAndIsClamped() {
        Player p = join("alice");
        Distro arch = plugin.getDistroManager().get("arch");
        SkillCheckService checks = plugin.getSkillCheckService();
        PlayerDistroData d = data(p);
        // 0.08 base + curve 8 x 0.01.
        assertEquals(0.16, checks.failChance(d, arch, SkillCheckService.CheckType.ABILITY), 1e-9);
        d.skillLevel = 50;
        // Fifty levels take 0.05 off the 0.16. At 200 the same rate would drop below zero, so the
        // expected 0.01 is the clamp.
        assertEquals(0.11, checks.failChance(d, arch, SkillCheckService.CheckType.ABILITY), 1e-9);
        d.skillLevel = 200;
        assertEquals(0.01, checks.failChance(d, arch, SkillCheckService.CheckType.ABILITY), 1e-9);
        d.skillLevel = 0;
        set("skill-check.modifiers.swap", 10.0);
        // The SWAP check with its modifier set to 10.0 is expected at 0.60.
        assertEquals(0.60, checks.failChance(d, arch, SkillCheckService.CheckType.SWAP), 1e-9);
    }

    @Test
    void aPassedCheckRaisesSkillUpToTheCap() {
        Player p = join("alice");
        own(p, "mint");
        checks(true);
        set("skill-check.max-skill", 1);
        cmd(p, "/pacman-syu");
        cmd(p, "/pacman-syu");
        assertEquals(1, data(p).skillLevel);
        assertSaw(p, ":: System is up to date.");
    }

    @Test
    void aFailedCastBricksTemporarilyOrForGood() {
        Player p = join("alice");
        own(p, "debian", "slackware");
        checks(false);
        // A failed temporary brick keeps the distro in unlocked but leaves nothing active.
        cmd(p, "/debian");
        assertTrue(data(p).isTempBricked("debian"));
        assertTrue(data(p).unlocked.contains("debian"));
        assertNull(data(p).active);
        assertSaw(p, "Debian is bricked for 90s");
        cmd(p, "/debian");
        assertSaw(p, "Debian is bricked.");

        // The cooldown is cleared so nothing but the failed check decides the slackware cast.
        data(p).abilityCooldownUntil = 0;
        cmd(p, "/slackware");
        // A perma-brick moves the id out of unlocked into permaBricked.
        assertTrue(data(p).permaBricked.contains("slackware"));
        assertFalse(data(p).unlocked.contains("slackware"));
        assertSaw(p, "Slackware is PERMANENTLY bricked!");
    }

    @Test
    void stableFortressDomeComesDownWhenItsTimeIsUp() {
        Player p = join("alice");
        own(p, "debian");
        checks(true);
        cmd(p, "/debian");
        World w = p.getWorld();
        // Four blocks straight above the caster is on the dome's shell.
        assertEquals(Material.RED_STAINED_GLASS, w.getType(0, 68, 0));
        // By 121 ticks the dome's scheduled revert has put the air back.
        tick(121);
        assertEquals(Material.AIR, w.getType(0, 68, 0));
    }

    @Test
    void freshStartMossGoesBackToGrass() {
        Player p = join("alice");
        own(p, "mint");
        checks(true);
        cmd(p, "/mint");
        // The moss is expected one block below and three along x from the caster; 201 ticks later
        // the grass is back.
        assertEquals(Material.MOSS_BLOCK, p.getWorld().getType(3, 63, 0));
        tick(201);
        assertEquals(Material.GRASS_BLOCK, p.getWorld().getType(3, 63, 0));
    }

    @Test
    void compileLayersBookshelvesAndPutsTheFirstOriginalBackAfterTheLastChange() {
        Player p = join("alice");
        own(p, "gentoo");
        checks(true);
        cmd(p, "/gentoo");
        World w = p.getWorld();
        // The pearl is thrown 20 ticks after the cast; the platform block under the caster turns
        // to bookshelf at once.
        tick(20);
        p.getInventory().setItem(0, new ItemStack(Material.ENDER_PEARL));
        PlayerInteractEvent throwPearl = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR,
                p.getInventory().getItemInMainHand(), EquipmentSlot.HAND);
        server.getPluginManager().callEvent(throwPearl);
        assertSaw(p, "make -j$(nproc) is holding every core");
        assertEquals(Material.BOOKSHELF, w.getType(0, 63, 0));
        tick(165);
        assertSaw(p, "Emerged @world");
        // fillSolid turned solid ground within 5 blocks, the platform's bookshelves among it.
        assertEquals(Material.BOOKSHELF, w.getType(0, 60, 0));
        // At 455 ticks after the pearl, (0,63,0) is still bookshelf because the later fillSolid
        // change still holds it. At 465 it reverts to its first original, grass, and the deeper
        // block to dirt.
        tick(290);
        assertEquals(Material.BOOKSHELF, w.getType(0, 63, 0));
        tick(10);
        assertEquals(Material.GRASS_BLOCK, w.getType(0, 63, 0));
        assertEquals(Material.DIRT, w.getType(0, 60, 0));
    }

    @Test
    void rollbackRewindsPlaceHealthAndEffectsAndKeepsTheSetBonus() {
        Player p = join("alice");
        own(p, "nixos", "ubuntu", "mint", "popos");
        Location start = p.getLocation();
        cmd(p, "/nixos");
        // The first /nixos has nothing to rewind to; the 40 ticks let a generation be recorded at
        // the start position.
        assertSaw(p, "No generations recorded yet");
        tick(40);

        p.teleport(start.clone().add(30, 0, 0));
        p.damage(10);
        p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 600, 0));
        tick(20);
        cmd(p, "/nixos");
        tick(60);
        // Position, full 20 health and the removed wither show the rollback restored the recorded
        // state.
        assertEquals(start.getX(), p.getLocation().getX(), 1e-9);
        assertEquals(20.0, p.getHealth(), 1e-9);
        assertNull(p.getPotionEffect(PotionEffectType.WITHER));
        // The health boost comes from the owned set's bonus going back on right after the rollback
        // clears effects.
        assertNotNull(p.getPotionEffect(PotionEffectType.HEALTH_BOOST), "Common Collector is back at once");
        assertSaw(p, "rolled back to the previous generation");
        cmd(p, "/nixos");
        assertSaw(p, "Rollback recharging: ");

        // The cooldown is cleared so a third rollback can start, leaving the player invulnerable
        // while it runs.
        data(p).rollbackCooldownUntil = 0;
        tick(20);
        cmd(p, "/nixos");
        assertTrue(p.isInvulnerable());
        // Quitting runs PlayerDataManager.onQuit, which releases the rewind before saving.
        server.quit(p);
        assertFalse(p.isInvulnerable(), "a rollback cut short by quitting is not saved invulnerable");
        Player back = join("alice");
        data(back).rollbackCooldownUntil = 0;
        tick(20);
        cmd(back, "/nixos");
        // Stopping the server must release a running rollback the same way.
        server.stop();
        assertFalse(back.isInvulnerable(), "nor one cut short by the server stopping");
    }
}
