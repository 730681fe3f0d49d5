// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Something in the world with a position; removed entities are no longer valid. */
public class Entity {

    private final UUID id;
    private Location location;
    private Vector velocity = new Vector();
    private boolean valid = true, persistent = true, invulnerable, customNameVisible;
    private Component customName;
    private int fireTicks;
    private float fallDistance;

    protected Entity() { this(UUID.randomUUID()); }

    protected Entity(UUID id) { this.id = id; }

    public UUID getUniqueId() { return id; }

    public String getName() { return getClass().getSimpleName().toLowerCase(Locale.ROOT); }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    public boolean isValid() { return valid; }

    /** The other entities in the box reaching x, y and z each way from this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        out.remove(this);
        return out;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }

    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }

    /** One server tick; fire burns down. */
    public void tick() {
        if (fireTicks > 0) fireTicks--;
    }
}
