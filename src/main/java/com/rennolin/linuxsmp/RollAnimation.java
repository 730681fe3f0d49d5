/*
 * Plays a timed reveal around a player after a distro roll: random distro tokens circle the player
 * on item displays, and a mound of block displays rises under the spot where the animation began.
 * At tick 70 the orbiters are removed and the title and chat lines for the rolled result are
 * shown. A single one-tick timer drives every phase from its tick counter. Each spawned display
 * goes into one of two lists, so cleanup can remove them all at tick 90 or as soon as the player
 * is offline. The result's rarity picks the mound colour, helix colour, title gradient and reveal
 * sound.
 */
package com.rennolin.linuxsmp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The gacha reveal: 5 floating ItemDisplays orbit the player, a small mound of
 * rarity-coloured concrete topped with moss rises beneath them, the icons pop
 * into End Rod particles with a firework sound and a rarity-gradient title,
 * and everything is cleaned up after ~4.5 seconds.
 *
 * Every spawned display is tracked so it can be removed on completion or when
 * the player goes offline.
 */
public class RollAnimation {

    private static final int ORBIT_COUNT = 5;
    private static final int REVEAL_TICK = 70;   // 3.5s of spinning
    private static final int END_TICK = 90;      // 4.5s total

    private final LinuxSMPPlugin plugin;
    private final Player player;
    private final Distro result;
    private final boolean duplicate;
    /**
     * Set by the caller and only read at reveal, to pick the final chat line and show the refunded
     * amount.
     */
    private final long refund;

    private final List<ItemDisplay> orbiters = new ArrayList<>();
    private final List<BlockDisplay> mound = new ArrayList<>();
    /**
     * Fixed at construction, so the mound stays where the player stood while the orbiters follow
     * the player's live position.
     */
    private final Location center;

    public RollAnimation(LinuxSMPPlugin plugin, Player player, Distro result, boolean duplicate, long refund) {
        this.plugin = plugin;
        this.player = player;
        this.result = result;
        this.duplicate = duplicate;
        this.refund = refund;
        this.center = player.getLocation().clone();
    }

    public void start() {
        World w = player.getWorld();
        // Spawn the 5 orbiters immediately so the player sees *something* at tick 0.
        List<Distro> pool = new ArrayList<>(plugin.getDistroManager().all().values());
        for (int i = 0; i < ORBIT_COUNT; i++) {
            Distro shown = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
            // The consumer configures the display before Bukkit adds it to the world, so it never
            // appears without its item.
            ItemDisplay disp = w.spawn(center.clone().add(0, 1.2, 0), ItemDisplay.class, d -> {
                d.setItemStack(plugin.getItemFactory().token(shown));
                d.setBillboard(Display.Billboard.CENTER);
                // Keep the icons readable even in shadowy caves.
                d.setBrightness(new Display.Brightness(15, 15));
            });
            orbiters.add(disp);
        }
        // Lift the player during the spin.
        player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 60, 1, false, false, false));
        player.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.8f);

        final Material moundMat = moundMaterial(result.rarity());
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                if (!player.isOnline()) { cleanup(); cancel(); return; }

                // Mound: one layer every few ticks, rising out of the ground.
                if (t == 2) placeLayer(moundMat, -1.0, 1);
                if (t == 8) placeLayer(moundMat, 0.0, 1);
                if (t == 14) placeLayer(Material.MOSS_BLOCK, 1.0, 0);

                if (t < REVEAL_TICK) {
                    double progress = t / (double) REVEAL_TICK;
                    // Shrinks linearly from 2.6 blocks at tick 0 to about 0.63 at tick 69 (2.6 −
                    // 69/70 × 2).
                    double radius = 2.6 - progress * 2.0;        // orbit tightens
                    // At 0.35 rad per tick the ring turns once about every 18 ticks, with the five
                    // orbiters 72 degrees apart on it.
                    double phase = t * 0.35;
                    Location around = player.getLocation().add(0, 1.1, 0);
                    for (int i = 0; i < orbiters.size(); i++) {
                        double a = phase + (2 * Math.PI * i / orbiters.size());
                        Location p = around.clone().add(
                                Math.cos(a) * radius, Math.sin(t * 0.2 + i) * 0.3, Math.sin(a) * radius);
                        orbiters.get(i).teleport(p);
                    }
                    Fx.helix(player, Fx.rarityColor(result.rarity()), phase);
                    // Clicks every 6 ticks, with pitch rising from 1.0 toward 2.0 as progress
                    // nears 1.
                    if (t % 6 == 0) player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f + (float) progress);
                } else if (t == REVEAL_TICK) {
                    reveal();
                } else if (t >= END_TICK) {
                    cleanup();
                    cancel();
                    return;
                }
                t++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void reveal() {
        // Pop each orbiter with a puff of End Rod particles.
        for (ItemDisplay d : orbiters) {
            d.getWorld().spawnParticle(Particle.END_ROD, d.getLocation(), 6, 0.1, 0.1, 0.1, 0.02);
            d.remove();
        }
        // After a normal reveal this leaves cleanup no orbiters to remove.
        orbiters.clear();
        Fx.burst(player, result.rarity());
        boolean topTier = result.rarity() == Rarity.LEGENDARY || result.rarity() == Rarity.MYTHIC;
        player.playSound(player.getLocation(),
                topTier ? Sound.UI_TOAST_CHALLENGE_COMPLETE : Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.2f);
        // Slow falling for 60 ticks eases the player down after levitation runs out.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 60, 0, false, false, false));

        Component top = Text.c(result.displayName());
        Component sub = Text.mm(rarityGradient(result.rarity()));
        // Fade in 150 ms, hold 2 s, fade out 600 ms.
        player.showTitle(Title.title(top, sub, Title.Times.times(
                Duration.ofMillis(150), Duration.ofSeconds(2), Duration.ofMillis(600))));
        Text.msg(player, "&7You rolled " + result.displayName()
                + " &8[" + result.rarity().color + result.rarity() + "&8]");
        Text.msg(player, "&8\"" + result.lore() + "\"");
        if (duplicate) {
            Text.msg(player, "&7Duplicate - refunded &e" + refund + " Packages&7.");
        } else {
            Text.msg(player, "&aUnlocked! &7Set active with &f/distroswap " + result.id());
        }
    }

    /** Spawns a square layer of block displays around the center at the given height offset. */
    private void placeLayer(Material material, double dy, int radius) {
        World w = player.getWorld();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                Location loc = center.clone().add(dx, dy, dz);
                BlockDisplay bd = w.spawn(loc, BlockDisplay.class,
                        d -> d.setBlock(material.createBlockData()));
                mound.add(bd);
            }
        }
        // The cloud's spread equals the radius, so a single-block layer puffs in one column.
        w.spawnParticle(Particle.CLOUD, center.clone().add(0, dy + 0.5, 0), 20, radius, 0.2, radius, 0.02);
        player.playSound(center, Sound.BLOCK_ROOTED_DIRT_PLACE, 1f, 0.8f);
    }

    private void cleanup() {
        for (ItemDisplay d : orbiters) d.remove();
        orbiters.clear();
        for (BlockDisplay d : mound) {
            // Block displays draw the block from their location as its corner, so 0.5 is added to
            // burst at each block's middle; every display bursts as moss, whatever its material.
            d.getWorld().spawnParticle(Particle.BLOCK, d.getLocation().add(0.5, 0.5, 0.5), 8,
                    0.3, 0.3, 0.3, 0, Material.MOSS_BLOCK.createBlockData());
            d.remove();
        }
        mound.clear();
    }

    /**
     * Concrete colour for the two lower mound layers; the top layer is moss for every rarity.
     */
    private Material moundMaterial(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> Material.LIGHT_GRAY_CONCRETE;
            case RARE -> Material.CYAN_CONCRETE;
            case EPIC -> Material.PURPLE_CONCRETE;
            case LEGENDARY -> Material.ORANGE_CONCRETE;
            case MYTHIC -> Material.RED_CONCRETE;
        };
    }

    /**
     * Subtitle markup with gradient and bold tags, passed to Text.mm at reveal.
     */
    private String rarityGradient(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> "<gradient:#c0c0c0:#8a8a8a><bold>COMMON</bold></gradient>";
            case RARE -> "<gradient:#3fc7eb:#2f80ed><bold>RARE</bold></gradient>";
            case EPIC -> "<gradient:#b14bff:#7f5af0><bold>EPIC</bold></gradient>";
            case LEGENDARY -> "<gradient:#ffd200:#ff8a00><bold>LEGENDARY</bold></gradient>";
            case MYTHIC -> "<gradient:#ff3355:#ff00aa:#ffd200><bold>MYTHIC</bold></gradient>";
        };
    }
}
