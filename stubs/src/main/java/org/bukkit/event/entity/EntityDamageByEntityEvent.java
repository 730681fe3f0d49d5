// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** One entity about to damage another; handlers may change the damage or cancel it. */
public class EntityDamageByEntityEvent extends Event implements Cancellable {

    private final Entity damager;
    private final Entity entity;
    private double damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() { return damager; }

    public Entity getEntity() { return entity; }

    public double getDamage() { return damage; }

    public void setDamage(double damage) { this.damage = damage; }
}
