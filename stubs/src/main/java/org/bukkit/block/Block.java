// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** The block at a position of a world; two blocks at one position are equal. */
public record Block(World world, int x, int y, int z) {

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.getType(x, y, z); }

    public void setType(Material type) { setBlockData(type.createBlockData()); }

    public BlockData getBlockData() { return world.getBlockData(x, y, z); }

    public void setBlockData(BlockData data) { world.setBlockData(x, y, z, data); }

    public byte getLightLevel() { return (byte) world.lightAt(x, y, z); }
}
