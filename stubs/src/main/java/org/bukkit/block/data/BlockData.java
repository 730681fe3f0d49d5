// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block; here only its material. */
public record BlockData(Material material) {

    public Material getMaterial() { return material; }
}
