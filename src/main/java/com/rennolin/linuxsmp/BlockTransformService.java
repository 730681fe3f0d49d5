package com.rennolin.linuxsmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Temporary block changes: each change puts the original blocks back after its ticks. A block
 * changed again while still changed keeps its first original and goes back when its last change
 * runs out.
 */
public class BlockTransformService {

    /** The block as it was before its first change, and how many changes still hold it. */
    private static final class Change {
        final BlockData original;
        int pending;

        Change(BlockData original) {
            this.original = original;
        }
    }

    private final LinuxSMPPlugin plugin;
    private final Map<Block, Change> changed = new HashMap<>();

    public BlockTransformService(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    /** The layer under the location, within the radius, becomes the material. */
    public void platform(Location at, int radius, Material material, long ticks) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= radius * radius) blocks.add(block(at, dx, -1, dz));
            }
        }
        apply(blocks, material, ticks);
    }

    /** A hollow dome of the radius around the location, built in air blocks only. */
    public void encase(Location at, int radius, Material material, long ticks) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = 0; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // A shell one block thick: distances that round to the radius.
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    Block b = block(at, dx, dy, dz);
                    if (Math.abs(dist - radius) < 0.5 && b.getType().isAir()) blocks.add(b);
                }
            }
        }
        apply(blocks, material, ticks);
    }

    /** Every solid block within the radius becomes the material. */
    public void fillSolid(Location at, int radius, Material material, long ticks) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Block b = block(at, dx, dy, dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && b.getType().isSolid()) blocks.add(b);
                }
            }
        }
        apply(blocks, material, ticks);
    }

    private static Block block(Location at, int dx, int dy, int dz) {
        World w = at.getWorld();
        return w.getBlockAt(at.getBlockX() + dx, at.getBlockY() + dy, at.getBlockZ() + dz);
    }

    private void apply(List<Block> blocks, Material material, long ticks) {
        for (Block b : blocks) {
            changed.computeIfAbsent(b, k -> new Change(k.getBlockData())).pending++;
            b.setType(material);
        }
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            for (Block b : blocks) {
                Change c = changed.get(b);
                if (c != null && --c.pending == 0) {
                    changed.remove(b);
                    b.setBlockData(c.original);
                }
            }
        }, ticks);
    }
}
