// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Something shot, such as an arrow, by whoever shot it; the stand-in server shoots nothing. */
public class Projectile extends Entity {

    private ProjectileSource shooter;

    public ProjectileSource getShooter() { return shooter; }
}
