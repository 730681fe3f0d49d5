// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.util;

import org.bukkit.entity.Entity;

/** Where a ray trace hit, and the entity it hit. */
public record RayTraceResult(Vector hitPosition, Entity hitEntity) {

    public Entity getHitEntity() { return hitEntity; }
}
