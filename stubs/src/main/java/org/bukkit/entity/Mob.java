// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

/** A living entity that can pursue a target. */
public class Mob extends LivingEntity {

    private LivingEntity target;

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }
}
