// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world: bedrock at Y -64, stone up to 59, dirt to 62 and grass at 63, air above. Changed
 * blocks are kept by position; the day clock runs one step a tick.
 */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int GROUND = 63;
    private static final int MIN_Y = -64, MAX_Y = 319;

    private final Server server;
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long time = 1000;
    private boolean storm, thundering;

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }

    // -- blocks ---------------------------------------------------------------

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return getBlockData(x, y, z).getMaterial(); }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData set = blocks.get(List.of(x, y, z));
        if (set != null) return set;
        Material natural = y < MIN_Y || y > GROUND ? Material.AIR : y == MIN_Y ? Material.BEDROCK
                : y < 60 ? Material.STONE : y < GROUND ? Material.DIRT : Material.GRASS_BLOCK;
        return natural.createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) { blocks.put(List.of(x, y, z), data); }

    /** Y of the highest block in the column that isn't air. */
    public int getHighestBlockYAt(Location at) {
        int y = MAX_Y;
        while (y > MIN_Y && getType(at.getBlockX(), y, at.getBlockZ()).isAir()) y--;
        return y;
    }

    /** Sky light only: 15 by day and 4 by night under the open sky, 0 beneath a block. */
    public int lightAt(int x, int y, int z) {
        if (getType(x, y, z).isSolid() || getHighestBlockYAt(new Location(this, x, y, z)) >= y) return 0;
        return time % 24000 >= 13000 && time % 24000 <= 23000 ? 4 : 15;
    }

    // -- time and weather -------------------------------------------------------

    public long getTime() { return time % 24000; }
    public void setTime(long time) { this.time = time; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public Environment getEnvironment() { return Environment.NORMAL; }

    // -- entities -------------------------------------------------------------

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Makes the entity, lets the function set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> function) {
        T entity;
        try {
            Constructor<T> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            entity = make.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(at);
        if (function != null) function.accept(entity);
        addEntity(entity);
        return entity;
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Entities whose position lies in the box reaching x, y and z each way from the point. */
    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y
                    && Math.abs(l.getZ() - at.getZ()) <= z) out.add(e);
        }
        return out;
    }

    public Item dropItem(Location at, ItemStack stack) {
        Item item = spawn(at, Item.class, i -> i.setItemStack(stack.clone()));
        server.print("drop at " + at + ": " + stack);
        return item;
    }

    public Item dropItemNaturally(Location at, ItemStack stack) { return dropItem(at, stack); }

    /** A bolt: 5 damage and 8 seconds of fire to living things within 3 blocks. */
    public LightningStrike strikeLightning(Location at) {
        LightningStrike bolt = spawn(at, LightningStrike.class, null);
        for (Entity e : getNearbyEntities(at, 3, 3, 3)) {
            if (e instanceof LivingEntity living) {
                living.damage(5.0);
                living.setFireTicks(Math.max(living.getFireTicks(), 160));
            }
        }
        bolt.remove();
        return bolt;
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
                              double extra) {}

    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
                                  double extra, T data) {}

    public void playSound(Location at, Sound sound, float volume, float pitch) {}

    /** One server tick: the clock moves and every entity ticks. */
    void tick() {
        time++;
        for (Entity e : getEntities()) e.tick();
    }
}
