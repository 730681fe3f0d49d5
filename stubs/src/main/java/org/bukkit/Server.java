// Stand-in for the Paper server API (stubs/): the server the plug-in talks to, and the host part
// that the real server does for it: loading a plug-in from its plugin.yml, players joining and
// acting, commands, crafting and the tick loop.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import standin.MemoryEconomy;

public class Server {

    private final File folder;
    private final Consumer<String> out;
    private final World world = new World(this, "world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final YamlConfiguration userCache;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /**
     * A server in the working folder (plug-in data under plugins/), printing what players are
     * shown, and logs, to out. With vault, a plug-in named Vault serves a small economy.
     */
    public Server(File folder, Consumer<String> out, boolean vault) {
        this.folder = folder;
        this.out = out;
        this.userCache = YamlConfiguration.loadConfiguration(new File(folder, "usercache.yml"));
        Bukkit.setServer(this);
        if (vault) {
            pluginManager.addPlugin(() -> "Vault");
            servicesManager.register(Economy.class, new MemoryEconomy(), pluginManager.getPlugin("Vault"));
        }
    }

    public void print(String line) { out.accept(line); }

    // -- the API the plug-in calls ----------------------------------------------

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld() { return world; }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        String name = userCache.getString(id.toString(), null);
        return new OfflinePlayer() {
            @Override public String getName() { return name; }
            @Override public UUID getUniqueId() { return id; }
        };
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((Keyed) recipe).getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    // -- plug-ins -------------------------------------------------------------

    /** Loads the plug-in whose plugin.yml the loader holds: main class, data folder, commands. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        YamlConfiguration yml = new YamlConfiguration();
        try (Reader in = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            yml.load(in);
        }
        String name = yml.getString("name", null);
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main", null), true, loader)
                .getDeclaredConstructor().newInstance();
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[" + name + "] " + r.getLevel() + ": " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, logger);
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        if (cmds != null) {
            for (String cmd : cmds.getKeys(false)) {
                commands.put(cmd.toLowerCase(Locale.ROOT),
                        new PluginCommand(cmd, cmds.getString(cmd + ".usage", "/" + cmd), plugin));
            }
        }
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    public void enable(JavaPlugin plugin) {
        print("[" + plugin.getName() + "] Enabling " + plugin.getName());
        plugin.onEnable();
    }

    public PluginCommand getPluginCommand(JavaPlugin plugin, String name) {
        PluginCommand cmd = commands.get(name.toLowerCase(Locale.ROOT));
        return cmd != null && cmd.getPlugin() == plugin ? cmd : null;
    }

    /**
     * Disables every plug-in (onDisable, then its tasks and listeners go), then the players leave,
     * with no plug-in left to hear it, and keeps the user cache.
     */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            scheduler.cancelTasks(plugin);
            pluginManager.unregister(plugin);
        }
        plugins.clear();
        for (Player p : getOnlinePlayers()) quit(p);
        try {
            userCache.save(new File(folder, "usercache.yml"));
        } catch (IOException e) {
            print("could not save usercache.yml: " + e.getMessage());
        }
    }

    // -- players --------------------------------------------------------------

    /** A player joins at spawn; the UUID comes from the name, as on a server in offline mode. */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(this, name, id);
        player.teleport(world.getSpawnLocation());
        world.addEntity(player);
        online.put(id, player);
        userCache.set(id.toString(), name);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
        player.remove();
    }

    /** Runs n server ticks: tasks that are due, then the world and its entities. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    // -- commands -------------------------------------------------------------

    /** Runs a command line ("/distroroll premium") as the sender; false if no such command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        PluginCommand cmd = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions for a partly typed line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand cmd = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (cmd == null || words.length < 2) return List.of();
        return cmd.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // -- inventories ----------------------------------------------------------

    /**
     * A click on a raw slot of the player's open view: the open inventory's slots first, then the
     * player's storage (9-35) and hotbar (0-8). Unless a listener cancels it, the item moves to
     * the other inventory.
     */
    public void click(Player player, int rawSlot) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            player.show("inventory", "no inventory open");
            return;
        }
        boolean inTop = rawSlot < top.getSize();
        int slot = inTop ? rawSlot : rawSlot - top.getSize() < 27 ? rawSlot - top.getSize() + 9 : rawSlot - top.getSize() - 27;
        Inventory clicked = inTop ? top : player.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(player, top, rawSlot);
        pluginManager.callEvent(event);
        ItemStack item = clicked.getItem(slot);
        if (event.isCancelled() || item == null) return;
        clicked.setItem(slot, null);
        (inTop ? player.getInventory() : top).addItem(item).values().forEach(clicked::addItem);
    }

    /**
     * Puts the stacks of the given inventory slots into a crafting grid and crafts once: a recipe
     * whose ingredients match the grid exactly gives its result, one of each stack is used up,
     * and whatever is left goes back. A listener may cancel the craft.
     */
    public void craft(Player player, int... slots) {
        CraftingInventory grid = new CraftingInventory(player);
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < slots.length && i < 9; i++) {
            matrix[i] = player.getInventory().getItem(slots[i]);
            player.getInventory().setItem(slots[i], null);
        }
        grid.setMatrix(matrix);
        Recipe recipe = recipes.values().stream().filter(r -> matches(r, matrix)).findFirst().orElse(null);
        if (recipe == null) {
            player.show("craft", "no recipe matches");
        } else {
            CraftItemEvent event = new CraftItemEvent(recipe, grid, player);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                ItemStack[] used = grid.getMatrix();
                for (ItemStack it : used) if (it != null) it.setAmount(it.getAmount() - 1);
                grid.setMatrix(used);
                give(player, recipe.getResult());
            }
        }
        for (ItemStack left : grid.getMatrix()) {
            if (left != null) give(player, left);
        }
    }

    /** Into the player's inventory; what does not fit drops at their feet. */
    private void give(Player player, ItemStack item) {
        player.getInventory().addItem(item).values().forEach(left -> world.dropItem(player.getLocation(), left));
    }

    private static boolean matches(Recipe recipe, ItemStack[] matrix) {
        if (!(recipe instanceof ShapelessRecipe shapeless)) return false;
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack it : matrix) if (it != null) items.add(it);
        return items.size() == shapeless.getChoiceList().size() && assign(shapeless.getChoiceList(), items, 0);
    }

    /** Whether every choice from index i on can take an item of its own. */
    private static boolean assign(List<RecipeChoice> choices, List<ItemStack> items, int i) {
        if (i == choices.size()) return true;
        for (int j = 0; j < items.size(); j++) {
            ItemStack it = items.get(j);
            if (it == null || !choices.get(i).test(it)) continue;
            items.set(j, null);
            if (assign(choices, items, i + 1)) return true;
            items.set(j, it);
        }
        return false;
    }
}
