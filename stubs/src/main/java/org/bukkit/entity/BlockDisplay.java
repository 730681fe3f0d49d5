// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {

    private BlockData block;

    public BlockData getBlock() { return block; }

    public void setBlock(BlockData block) { this.block = block; }
}
