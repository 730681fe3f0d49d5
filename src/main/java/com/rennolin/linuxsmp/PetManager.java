/*
 * Keeps one ItemDisplay entity per online player who has an active distro, showing that distro's
 * token and following the player every run. Each run first removes pets whose owner left, lost
 * their active distro or whose entity is gone, then creates, retextures and moves pets for the
 * players online now. The pets map and the run counter are shared by run, spawn and beside;
 * stopAll empties the map and removes every entity.
 */
package com.rennolin.linuxsmp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** A small floating token of the active distro beside each player, following them on every run. */
public class PetManager extends BukkitRunnable {

    /**
     * The distro id is kept beside the entity so a run can tell when the player's active distro
     * has changed.
     */
    private record Pet(ItemDisplay display, String distroId) {}

    private final LinuxSMPPlugin plugin;
    private final Map<UUID, Pet> pets = new HashMap<>();
    /**
     * Counts runs; beside uses it as the phase of the bobbing motion.
     */
    private long ticks;

    public PetManager(LinuxSMPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        ticks++;
        // Pets of players who left, or who have no active distro now, go first.
        for (Iterator<Map.Entry<UUID, Pet>> it = pets.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Pet> e = it.next();
            Player owner = Bukkit.getPlayer(e.getKey());
            // isValid is false once the entity has been removed or has died, so a pet lost by
            // other means is dropped and respawned in the next loop.
            if (owner == null || activeDistro(owner) == null || !e.getValue().display().isValid()) {
                e.getValue().display().remove();
                it.remove();
            }
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            Distro distro = activeDistro(player);
            if (distro == null) continue;
            Pet pet = pets.get(player.getUniqueId());
            if (pet == null) {
                pet = new Pet(spawn(player, distro), distro.id());
            } else if (!pet.distroId().equals(distro.id())) {
                pet.display().setItemStack(plugin.getItemFactory().token(distro));
                pet = new Pet(pet.display(), distro.id());
            }
            // Stored on every pass, which covers new pets and rebuilt records alike.
            pets.put(player.getUniqueId(), pet);
            pet.display().teleport(beside(player));
        }
    }

    /** Removes every pet. */
    public void stopAll() {
        pets.values().forEach(pet -> pet.display().remove());
        pets.clear();
    }

    private Distro activeDistro(Player player) {
        // Returns whatever DistroManager.get gives for the stored active id; both loops treat null
        // as "no pet".
        return plugin.getDistroManager().get(plugin.getPlayerDataManager().get(player).active);
    }

    private ItemDisplay spawn(Player player, Distro distro) {
        // The consumer configures the display before it enters the world. Non-persistent means it
        // is not saved with the chunk, and CENTER billboard keeps it facing the viewer at 0.4
        // scale.
        return player.getWorld().spawn(beside(player), ItemDisplay.class, d -> {
            d.setItemStack(plugin.getItemFactory().token(distro));
            d.setPersistent(false);
            d.setBillboard(Display.Billboard.CENTER);
            d.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                    new Vector3f(0.4f, 0.4f, 0.4f), new AxisAngle4f()));
        });
    }

    /** Just over the player's right shoulder, bobbing gently. */
    private Location beside(Player player) {
        Location at = player.getLocation();
        // With yaw 0 the offset is (-0.8, y, 0), which is the player's right side when facing +Z.
        // The height swings between 1.8 and 2.0, one cycle about every 31 runs (2π / 0.2).
        double yaw = Math.toRadians(at.getYaw());
        return at.add(-Math.cos(yaw) * 0.8, 1.9 + Math.sin(ticks * 0.2) * 0.1, -Math.sin(yaw) * 0.8);
    }
}
