// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

/**
 * An online player. Everything the player is shown (chat, action bar, title, boss bars) is
 * printed as plain text with the player's name and kept in received(). A dead player respawns
 * at the world spawn 40 ticks later, as if the respawn button were pressed.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private static final int RESPAWN_TICKS = 40;

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final List<String> received = new ArrayList<>();
    private Inventory openInventory;
    private boolean online = true, op, sneaking, sprinting;
    private int foodLevel = 20, respawnIn;
    private float saturation = 5f;

    public Player(Server server, String name, UUID id) {
        super(id);
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }

    /** An op has every permission; nobody else has any. */
    @Override public boolean hasPermission(String permission) { return op; }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setSaturation(float value) { saturation = value; }

    @Override public PlayerInventory getInventory() { return inventory; }

    /**
     * Null until openInventory is called; Paper answers an InventoryView, which falls back to the
     * player's own crafting view.
     */
    public Inventory getOpenInventory() { return openInventory; }

    public void openInventory(Inventory inv) {
        openInventory = inv;
        show("inventory", "opened " + plain(inv.title()) + " (" + inv.getSize() + " slots)");
    }

    /**
     * Empty here; in Paper it resends the whole inventory to the client.
     */
    public void updateInventory() {}

    /**
     * Plays nothing and records nothing, so sounds never reach received(); Paper plays the sound
     * to this player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {}

    /**
     * Ignores the plugin: one showPlayer call from any plugin undoes it, whereas Bukkit keeps the
     * player hidden until every plugin that hid them shows them again.
     */
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }

    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    // -- what the player is shown -----------------------------------------------

    @Override public void sendMessage(Component message) { show("chat", plain(message)); }

    @Override public void sendActionBar(Component message) { show("actionbar", plain(message)); }

    @Override
    public void showTitle(Title title) { show("title", plain(title.title()) + " | " + plain(title.subtitle())); }

    @Override
    public void showBossBar(BossBar bar) {
        if (bossBars.add(bar)) show("bossbar+", plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) show("bossbar-", plain(bar.name()));
    }

    public Set<BossBar> getBossBars() { return bossBars; }

    /** Every line the player was shown, as "kind: text", oldest first. */
    public List<String> received() { return received; }

    public void show(String kind, String text) {
        received.add(kind + ": " + text);
        server.print("[" + name + "] " + kind + ": " + text);
    }

    public static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    // -- death ----------------------------------------------------------------

    @Override
    protected void afterDeath() {
        show("death", "you died");
        respawnIn = RESPAWN_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        if (isDead() && --respawnIn <= 0) {
            revive();
            teleport(getWorld().getSpawnLocation());
            show("respawn", "at " + getLocation());
        }
    }
}
