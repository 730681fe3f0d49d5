/*
 * Exercises the periodic tasks by advancing ticks: maintenance and piloting debuffs, set bonuses,
 * location-based synergies, floating distro pets, monster loot, and the reroll on join. Each test
 * changes player data or live config first, then runs enough ticks for the task to act, and reads
 * potion effects, world entities or messages. Loot and reroll outcomes are pinned by setting
 * chances to 1.0, a single allowed rarity, or an empty pool.
 */
package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The recurring tasks, loot and the join reroll. */
class TaskTest extends ServerTest {

    @Test
    void pilotingAndMaintenanceDebuffsUntilPacmanSyu() {
        Player p = join("alice");
        own(p, "arch");
        // Backdates the last maintenance by 301,000 ms, leaving arch overdue.
        data(p).lastMaintenance = System.currentTimeMillis() - 301_000;
        tick(100);
        PotionEffect slow = p.getPotionEffect(PotionEffectType.SLOWNESS);
        // The slowness must be ambient, and mining fatigue and weakness are added as well.
        assertTrue(slow != null && slow.isAmbient());
        assertNotNull(p.getPotionEffect(PotionEffectType.MINING_FATIGUE));
        assertNotNull(p.getPotionEffect(PotionEffectType.WEAKNESS));
        assertSaw(p, "System degraded - run /pacman-syu");

        checks(true);
        // A passing /pacman-syu clears the upkeep debt. After the skill raise and clearing every
        // effect, 100 more ticks bring back neither weakness nor fatigue.
        cmd(p, "/pacman-syu");
        data(p).skillLevel = 64; // curve 8 x 8: out of the piloting tax
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
        tick(100);
        assertNull(p.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNull(p.getPotionEffect(PotionEffectType.MINING_FATIGUE));
    }

    @Test
    void aLowMaintenanceDistroNeedsNoUpkeep() {
        Player p = join("alice");
        own(p, "mint");
        // mint gets none of the upkeep debuffs, though its maintenance time was never set.
        tick(100);
        assertNull(p.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNull(p.getPotionEffect(PotionEffectType.MINING_FATIGUE));
    }

    @Test
    void aWholeSetGivesItsBonusAndABrokenSetDoesNot() {
        Player p = join("alice");
        own(p, "arch", "manjaro", "gentoo", "lfs");
        data(p).skillLevel = 200;
        tick(100);
        // All four owned Arch-family distros give strength, while the Source Masters set, lacking
        // slackware, gives no haste.
        assertNotNull(p.getPotionEffect(PotionEffectType.STRENGTH), "Arch Family");
        assertNull(p.getPotionEffect(PotionEffectType.HASTE), "Source Masters lacks slackware");
    }

    @Test
    void synergyHoldsWhereItsConditionDoesAndASwapTakesItOff() {
        Player p = join("alice");
        own(p, "debian", "mint");
        checks(true);
        // A villager 3 blocks away meets debian's community synergy, and after 80 ticks ambient
        // regeneration is on.
        p.getWorld().spawn(p.getLocation().add(3, 0, 0), Villager.class, null);
        tick(80);
        assertSaw(p, "Synergy: Among the community");
        PotionEffect regen = p.getPotionEffect(PotionEffectType.REGENERATION);
        assertTrue(regen != null && regen.isAmbient());

        // Swapping to mint removes the regeneration at once.
        cmd(p, "/distroswap mint");
        assertNull(p.getPotionEffect(PotionEffectType.REGENERATION));
        // Mint's own synergy wants daylight under the sky: night turns it off.
        p.getWorld().setTime(18000);
        // After 20 night ticks there is still no regeneration, and the faded message has been
        // shown.
        tick(20);
        assertNull(p.getPotionEffect(PotionEffectType.REGENERATION));
        assertSaw(p, "Synergy faded: Among the community");
    }

    @Test
    void aPetFollowsItsPlayerAndGoesWhenTheyLeave() {
        Player p = join("alice");
        own(p, "arch");
        tick(20);
        // The pet is an ItemDisplay holding arch's token item. After a 50-block teleport, 3 ticks
        // bring it within 3 blocks.
        ItemDisplay pet = pets().getFirst();
        assertEquals("arch", plugin.getItemFactory().tokenDistroId(pet.getItemStack()));
        p.teleport(p.getLocation().add(50, 0, 0));
        tick(3);
        assertTrue(pet.getLocation().distance(p.getLocation()) < 3);

        // Setting active directly, without a command, changes the pet's item within 3 ticks.
        data(p).active = "mint";
        tick(3);
        assertEquals("mint", plugin.getItemFactory().tokenDistroId(pets().getFirst().getItemStack()));
        server.quit(p);
        tick(3);
        assertTrue(pets().isEmpty());

        Player bob = join("bob");
        own(bob, "arch");
        tick(3);
        assertEquals(1, pets().size());
        // Stopping the server removes bob's pet as well.
        server.stop();
        assertTrue(pets().isEmpty());
    }

    @Test
    void monsterKillsDropCurrencyAndIsos() {
        Player p = join("alice");
        set("loot.packages-chance", 1.0);
        set("loot.packages-min", 2);
        set("loot.packages-max", 2);
        set("loot.repotoken-chance", 1.0);
        set("loot.dotfile-chance", 1.0);
        set("loot.recovery-iso-chance", 1.0);
        // Every loot chance is 1.0 and the Packages range is 2 to 2, so one kill gives exactly 2
        // Packages, 1 RepoToken and 1 dotfile, and drops a Recovery ISO.
        Monster mob = p.getWorld().spawn(p.getLocation(), Monster.class, null);
        mob.damage(100, p);
        assertEquals(2, data(p).packages);
        assertEquals(1, data(p).repoTokens);
        assertEquals(1, data(p).dotfiles);
        assertTrue(p.getWorld().getEntities().stream().anyMatch(e -> e instanceof Item i
                && plugin.getItemFactory().isRecoveryIso(i.getItemStack())));

        Villager villager = p.getWorld().spawn(p.getLocation(), Villager.class, null);
        // Killing a villager adds nothing: Packages stay at 2.
        villager.damage(100, p);
        assertEquals(2, data(p).packages, "only monsters drop loot");
    }

    @Test
    void joinRerollRollsFromItsPoolWhenEnabled() {
        set("join-reroll.enabled", true);
        set("join-reroll.delay-ticks", 1);
        set("join-reroll.animation", false);
        set("join-reroll.allowed-rarities", List.of("mythic"));
        // The reroll waits one tick, so nothing is unlocked at join. After that tick the pool,
        // limited by the lower-case "mythic", yields lfs.
        Player p = join("alice");
        assertTrue(data(p).unlocked.isEmpty());
        tick(1);
        assertEquals("lfs", data(p).active);
        assertSaw(p, "Boot roll: Linux From Scratch");

        set("join-reroll.mode", "FIRST_JOIN_ONLY");
        // In FIRST_JOIN_ONLY mode the rejoin isn't rerolled, so alice still has one distro and no
        // new boot-roll message.
        server.quit(p);
        Player again = join("alice");
        tick(1);
        assertEquals(1, data(again).unlocked.size());
        assertFalse(saw(again, "Boot roll"));
    }

    @Test
    void joinRerollIsSkippedWhenShortOrWithAnEmptyPool() {
        set("join-reroll.enabled", true);
        set("join-reroll.delay-ticks", 1);
        set("join-reroll.cost-packages", 50);
        Player p = join("alice");
        // A cost of 50 against 0 Packages skips the reroll.
        tick(1);
        assertSaw(p, "Join reroll skipped - it costs 50 Packages.");

        set("join-reroll.cost-packages", 0);
        set("join-reroll.excluded-distros", List.copyOf(plugin.getDistroManager().all().keySet()));
        // Excluding every configured distro empties the pool, so bob's reroll unlocks nothing.
        Player bob = join("bob");
        tick(1);
        assertTrue(data(bob).unlocked.isEmpty());
    }

    /**
     * Collects every ItemDisplay in the world, the entity type the pets use.
     */
    private List<ItemDisplay> pets() {
        return server.getWorld().getEntities().stream().filter(e -> e instanceof ItemDisplay)
                .map(e -> (ItemDisplay) e).toList();
    }
}
