// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {

    private boolean arms;

    public void setArms(boolean arms) { this.arms = arms; }
}
