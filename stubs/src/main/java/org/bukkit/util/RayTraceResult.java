// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** Where a ray trace hit, and the entity or block it hit. */
public record RayTraceResult(Vector hitPosition, Entity hitEntity, Block hitBlock) {

    public Entity getHitEntity() { return hitEntity; }

    public Block getHitBlock() { return hitBlock; }
}
