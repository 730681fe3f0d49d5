// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** An entity with health, attributes, potion effects and equipment, which can take damage and die. */
public class LivingEntity extends Entity implements ProjectileSource {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    private boolean dead;
    private Player killer;

    protected LivingEntity() { this(UUID.randomUUID()); }

    protected LivingEntity(UUID id) {
        super(id);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.SCALE, new AttributeInstance(1));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max);
        this.health = health;
        if (health == 0 && !dead) die();
    }

    public boolean isDead() { return dead; }

    public Player getKiller() { return killer; }

    public EntityEquipment getEquipment() { return equipment; }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    // -- potion effects -------------------------------------------------------

    /** Vanilla's rule: a weaker effect, or an equal one that runs out sooner, doesn't replace one in place. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean addPotionEffects(Collection<PotionEffect> list) {
        boolean all = true;
        for (PotionEffect e : list) all &= addPotionEffect(e);
        return all;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    // -- damage ---------------------------------------------------------------

    public void damage(double amount) {
        if (dead || isInvulnerable() || amount <= 0) return;
        health = Math.max(0, health - amount);
        if (health == 0) die();
    }

    /** Damage from an entity fires EntityDamageByEntityEvent first; a player who kills gets the kill. */
    public void damage(double amount, Entity source) {
        if (source == null) {
            damage(amount);
            return;
        }
        if (dead || isInvulnerable()) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof Player p) killer = p;
        damage(event.getDamage());
    }

    /** Death: the event (whose handlers may add drops), the drops fall, then the body goes. */
    protected void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        Bukkit.getServer().getPluginManager().callEvent(this instanceof Player p
                ? new PlayerDeathEvent(p, drops) : new EntityDeathEvent(this, drops));
        for (ItemStack drop : drops) getWorld().dropItemNaturally(getLocation(), drop);
        afterDeath();
    }

    protected void afterDeath() { remove(); }

    protected void revive() {
        dead = false;
        killer = null;
        effects.clear();
        setFireTicks(0);
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    // -- aim ------------------------------------------------------------------

    /** The first other entity on the line of sight within the distance, before any solid block. */
    public RayTraceResult rayTraceEntities(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.2);
        Location at = eye.clone();
        for (double d = 0; d <= maxDistance; d += 0.2, at.add(step)) {
            if (at.getBlock().getType().isSolid()) return null;
            for (Entity e : getWorld().getEntities()) {
                Location l = e.getLocation();
                if (e != this && e.isValid() && Math.abs(l.getX() - at.getX()) <= 0.4
                        && Math.abs(l.getZ() - at.getZ()) <= 0.4 && at.getY() >= l.getY() && at.getY() <= l.getY() + 1.8) {
                    return new RayTraceResult(at.toVector(), e);
                }
            }
        }
        return null;
    }

    /** The first block that isn't air on the line of sight within the distance. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.2);
        for (double d = 0; d <= maxDistance; d += 0.2, eye.add(step)) {
            if (!eye.getBlock().getType().isAir()) return eye.getBlock();
        }
        return null;
    }

    /** One tick: fire burns down and potion effects run out. */
    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, e) -> e.getDuration() > 0 ? e.withDuration(e.getDuration() - 1) : e);
        effects.values().removeIf(e -> e.getDuration() == 0);
    }
}
