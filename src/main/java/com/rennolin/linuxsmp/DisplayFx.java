/*
 * Short-lived display-entity animations, each run by its own Bukkit timer task. Every public
 * helper spawns non-persistent display entities and keeps them only in a list or variable captured
 * by its BukkitRunnable. That runnable moves or adds entities on each run. When its counter runs
 * out, or its subject goes offline or becomes invalid, it removes what it spawned and cancels
 * itself. ringWave, drop and tower share spawnBlock for their block visuals.
 */
package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Reusable DisplayEntity effects. All helpers clean up their
 * entities themselves.
 */
public final class DisplayFx {

    private DisplayFx() {}

    /** Spawns a non-persistent BlockDisplay that scales around its own center. */
    private static BlockDisplay spawnBlock(Location loc, Material mat, float scale) {
        // Setting things inside the spawn consumer applies the block, persistence and transform
        // before the entity enters the world, and non-persistent entities are not saved with the
        // chunk. The translation of minus half the scale on x and z centres the block horizontally
        // over loc, while y stays 0, so the bottom face sits at loc. For example, scale 0.5 spans
        // x-0.25 to x+0.25.
        return loc.getWorld().spawn(loc, BlockDisplay.class, d -> {
            d.setBlock(mat.createBlockData());
            d.setPersistent(false);
            d.setTransformation(new Transformation(
                    new Vector3f(-scale / 2, 0, -scale / 2), new AxisAngle4f(),
                    new Vector3f(scale, scale, scale), new AxisAngle4f()));
        });
    }

    /**
     * Expanding horizontal ring of blocks around a point.
     * points = number of blocks; duration in ticks.
     */
    public static void ringWave(LinuxSMPPlugin plugin, Location center, Material mat,
                                double maxRadius, int points, int durationTicks) {
        // Every ring block spawns stacked at this point, 0.1 above center, and the first run
        // spreads them out.
        final Location base = center.clone().add(0, 0.1, 0);
        final List<BlockDisplay> ring = new ArrayList<>();
        for (int i = 0; i < points; i++) ring.add(spawnBlock(base, mat, 0.35f));
        new BukkitRunnable() {
            int tick = 0;
            @Override public void run() {
                // This check comes before any move, so blocks are placed for ticks 0 to
                // durationTicks-1, and the following run only cleans up; durationTicks 0 removes
                // them on the first run.
                if (tick >= durationTicks) {
                    ring.forEach(Entity::remove);
                    cancel();
                    return;
                }
                // The radius grows linearly from 0.5 towards maxRadius: maxRadius 3.5, duration
                // 30, tick 15 gives 0.5 + 3*15/30 = 2.0, and the last drawn tick stays just short
                // of maxRadius.
                double r = 0.5 + (maxRadius - 0.5) * tick / durationTicks;
                for (int i = 0; i < ring.size(); i++) {
                    // The blocks are spaced evenly by angle, 2π/n apart, so 8 points sit 45
                    // degrees from each other.
                    double a = 2 * Math.PI * i / ring.size();
                    ring.get(i).teleport(base.clone().add(Math.cos(a) * r, 0, Math.sin(a) * r));
                }
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Orbiting items around a player's head.
     * Removed after durationTicks or when the player leaves.
     */
    public static void orbitItems(LinuxSMPPlugin plugin, Player player, List<ItemStack> items,
                                  double radius, int durationTicks) {
        final List<ItemDisplay> orbs = new ArrayList<>();
        for (ItemStack it : items) {
            orbs.add(player.getWorld().spawn(player.getLocation(), ItemDisplay.class, d -> {
                d.setItemStack(it);
                d.setPersistent(false);
                d.setBillboard(Display.Billboard.CENTER);
                d.setTransformation(new Transformation(
                        new Vector3f(), new AxisAngle4f(),
                        new Vector3f(0.6f, 0.6f, 0.6f), new AxisAngle4f()));
            }));
        }
        new BukkitRunnable() {
            int tick = 0;
            @Override public void run() {
                // Going offline ends the effect early, so the orbs do not stay hanging where the
                // player last stood.
                if (tick >= durationTicks || !player.isOnline()) {
                    orbs.forEach(Entity::remove);
                    cancel();
                    return;
                }
                // The centre is re-read from the player every tick, so the orbit follows the
                // player as they move.
                Location base = player.getLocation().add(0, 1.2, 0);
                // The phase advances 0.25 rad per tick, one full turn about every 25 ticks.
                double phase = tick * 0.25;
                for (int i = 0; i < orbs.size(); i++) {
                    double a = phase + 2 * Math.PI * i / orbs.size();
                    // The vertical bob of ±0.25 is offset by the index i, so neighbouring orbs
                    // rise and fall out of step.
                    orbs.get(i).teleport(base.clone().add(
                            Math.cos(a) * radius,
                            Math.sin(tick * 0.15 + i) * 0.25,
                            Math.sin(a) * radius));
                }
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** A block smashing down from the sky, onLand fires on impact. */
    public static void drop(LinuxSMPPlugin plugin, Location target, Material mat,
                            double height, int fallTicks, Runnable onLand) {
        final Location start = target.clone().add(0, height, 0);
        final BlockDisplay box = spawnBlock(start, mat, 0.9f);
        new BukkitRunnable() {
            int tick = 0;
            @Override public void run() {
                // On the run after the last frame, the box is removed before onLand runs, so the
                // callback fires with the falling block already gone.
                if (tick >= fallTicks) {
                    box.remove();
                    onLand.run();
                    cancel();
                    return;
                }
                // Using tick+1 makes the last frame (tick fallTicks-1) reach p = 1, the target
                // itself. The drop is height*p², so with height 10 and fallTicks 10 the box is 0.1
                // down after the first frame and 2.5 down at the fifth.
                double p = (double) (tick + 1) / fallTicks;
                // ease-in (accelerating) fall
                box.teleport(start.clone().add(0, -height * p * p, 0));
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Layer-by-layer tower growth; the finished tower then gets removed
     * after a short hold with a soft END_ROD puff.
     */
    public static void tower(LinuxSMPPlugin plugin, Location center, List<Material> layers,
                             int ticksPerLayer, int holdTicks) {
        final List<BlockDisplay> parts = new ArrayList<>();
        new BukkitRunnable() {
            // layer counts the layers built so far; hold counts the runs spent waiting after the
            // last layer.
            int layer = 0, hold = 0;
            @Override public void run() {
                if (layer < layers.size()) {
                    // Layers sit 0.9 apart, starting 0.2 above center, so layer 2 is at 2.0.
                    double y = 0.2 + layer * 0.9;
                    Material mat = layers.get(layer);
                    // ring of 6 blocks per layer, slightly alternating rotation
                    for (int i = 0; i < 6; i++) {
                        // Six blocks on a radius of 1.6, each layer turned 0.4 rad further than
                        // the one below it.
                        double a = 2 * Math.PI * i / 6.0 + layer * 0.4;
                        parts.add(spawnBlock(center.clone().add(Math.cos(a) * 1.6, y,
                                Math.sin(a) * 1.6), mat, 0.5f));
                    }
                    center.getWorld().playSound(center, Sound.BLOCK_STONE_PLACE, 1f, 0.7f + layer * 0.15f);
                    layer++;
                    // One layer per run, and the timer period is ticksPerLayer.
                    return;
                }
                // The hold is turned from ticks into timer runs: holdTicks 40 with ticksPerLayer 5
                // allows 8 waiting runs (hold 0 to 7), and the ninth run after the last layer
                // clears the tower. max(1, …) keeps the division away from zero.
                if (hold++ < holdTicks / Math.max(1, ticksPerLayer)) return;
                parts.forEach(e -> {
                    e.getWorld().spawnParticle(Particle.END_ROD, e.getLocation(), 3, 0.1, 0.1, 0.1, 0.15);
                    e.remove();
                });
                cancel();
            }
        }.runTaskTimer(plugin, 0L, ticksPerLayer);
    }

    /**
     * A floating TextDisplay label above an entity.
     * Removed after the given ticks, or earlier if the entity vanishes.
     */
    public static void tag(LinuxSMPPlugin plugin, LivingEntity target, String legacyText,
                           int ticks) {
        final TextDisplay td = target.getWorld().spawn(target.getLocation().add(0, 2.3, 0),
                TextDisplay.class, d -> {
            d.text(Text.c(legacyText));
            d.setPersistent(false);
            d.setBillboard(Display.Billboard.CENTER);
            d.setDefaultBackground(false);
        });
        new BukkitRunnable() {
            int tick = 0;
            @Override public void run() {
                // tick++ counts this run before the comparison, so the label follows the target
                // `ticks` times and is removed on the next run; isValid turns false once the
                // target dies or is removed.
                if (tick++ >= ticks || !target.isValid()) {
                    td.remove();
                    cancel();
                    return;
                }
                td.teleport(target.getLocation().add(0, 2.3, 0));
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
