// Stand-in server console (stubs/): starts the stand-in server with a plug-in jar and reads
// lines on standard input, so that a person, or a piped file, can act as players.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Console {

    static final String HELP = """
            join <p> | quit <p> | op <p>       a player joins, leaves, becomes an op
            cmd <p|console> <command line>     run a command: cmd alice /distroroll
            tab <p|console> <partial line>     tab completions: tab alice /distroswap a
            f <p>                              sneak + F (swap hands while sneaking)
            use <p>                            right-click with the held item
            hold <p> <0-8>                     choose the held hotbar slot
            click <p> <raw slot>               click a slot of the open inventory
            craft <p> <slot> [slot...]         craft from these inventory slots
            kill <p>                           the player kills a monster beside them
            hit <p> <player|villager|monster> [damage]   hit the nearest such target
            die <p>                            the player dies
            move <p> <x> <y> <z> | tp <p> <x> <y> <z>    walk (a move event) or teleport
            spawn <p> <villager|monster>       spawn a mob beside the player
            time <ticks> | weather <clear|storm|thunder>
            money <p> <amount>                 put money into the player's balance
            tick [n]                           advance n ticks (default 1), 20 a second
            show <p>                           the player's state
            stop                               disable the plug-in and end""";

    private final Server server;

    private Console(Server server) { this.server = server; }

    /** Arguments: the plug-in jar, then --dir <working folder> (default: server) and --no-vault. */
    public static void main(String[] args) throws Exception {
        List<String> opts = Arrays.asList(args);
        if (args.length == 0) {
            System.out.println("usage: java -jar <stand-in server jar> <plug-in jar> [--dir <folder>] [--no-vault]");
            return;
        }
        int dir = opts.indexOf("--dir");
        File folder = new File(dir >= 0 ? args[dir + 1] : "server");
        Server server = new Server(folder, System.out::println, !opts.contains("--no-vault"));
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader());
        server.enable(server.load(loader));
        System.out.println("Stand-in server ready; type help for the verbs.");
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.strip());
            try {
                console.run(line.strip().split(" +"), line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        server.stop();
        System.out.println("Stopped.");
    }

    private void run(String[] w, String line) {
        switch (w[0]) {
            case "help" -> System.out.println(HELP);
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "cmd" -> server.dispatch(sender(w[1]), rest(line, 2));
            case "tab" -> System.out.println("completions: " + server.tabComplete(sender(w[1]), rest(line, 2)));
            // Sneaking is forced on only while the swap event is delivered and is then restored,
            // so listeners see sneak + F; unless a listener cancelled the event, the hands are
            // then swapped using the inventory as it stands.
            case "f" -> {
                Player p = player(w[1]);
                boolean was = p.isSneaking();
                p.setSneaking(true);
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p);
                server.getPluginManager().callEvent(event);
                p.setSneaking(was);
                if (!event.isCancelled()) {
                    PlayerInventory inv = p.getInventory();
                    ItemStack main = inv.getItemInMainHand();
                    inv.setItem(inv.getHeldItemSlot(), inv.getItem(PlayerInventory.OFF_HAND));
                    inv.setItem(PlayerInventory.OFF_HAND, main);
                }
            }
            // Always reports a right click in the air with the main hand; block clicks and the off
            // hand are never simulated.
            case "use" -> {
                Player p = player(w[1]);
                server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR,
                        p.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
            }
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "click" -> server.click(player(w[1]), Integer.parseInt(w[2]));
            case "craft" -> server.craft(player(w[1]),
                    Arrays.stream(w, 2, w.length).mapToInt(Integer::parseInt).toArray());
            // No real fight takes place: a new monster is spawned 1.5 blocks along x from the
            // player and given 1000 damage credited to the player.
            case "kill" -> {
                Player p = player(w[1]);
                Monster mob = spawn(p, Monster.class);
                mob.damage(1000, p);
                System.out.println(p.getName() + " killed a monster");
            }
            case "hit" -> {
                Player p = player(w[1]);
                double damage = w.length > 3 ? Double.parseDouble(w[3]) : 2;
                Entity target = server.getPlayerExact(w[2]) != null ? server.getPlayerExact(w[2])
                        : p.getNearbyEntities(16, 16, 16).stream()
                                .filter(e -> e instanceof LivingEntity && e.getName().equals(w[2]))
                                .min(Comparator.comparingDouble(e -> e.getLocation().distance(p.getLocation())))
                                .orElseThrow(() -> new IllegalArgumentException("no " + w[2] + " within 16 blocks"));
                ((LivingEntity) target).damage(damage, p);
                System.out.printf("%s hit %s: %.1f health left%n", p.getName(), target.getName(),
                        ((LivingEntity) target).getHealth());
            }
            case "die" -> player(w[1]).setHealth(0);
            // move fires PlayerMoveEvent first and honours a cancellation or a changed
            // destination, while tp skips the event and teleports directly; both keep the player's
            // yaw and pitch.
            case "move", "tp" -> {
                Player p = player(w[1]);
                Location to = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4]), p.getLocation().getYaw(), p.getLocation().getPitch());
                if (w[0].equals("move")) {
                    PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
                    server.getPluginManager().callEvent(event);
                    if (event.isCancelled()) return;
                    to = event.getTo();
                }
                p.teleport(to);
                System.out.println(p.getName() + " is at " + p.getLocation());
            }
            case "spawn" -> {
                Class<? extends Entity> kind = w[2].equals("villager") ? Villager.class : Monster.class;
                Entity e = spawn(player(w[1]), kind);
                System.out.println("spawned a " + e.getName() + " at " + e.getLocation());
            }
            case "time" -> server.getWorld().setTime(Long.parseLong(w[1]));
            case "weather" -> {
                server.getWorld().setStorm(!w[1].equals("clear"));
                server.getWorld().setThundering(w[1].equals("thunder"));
            }
            case "money" -> {
                Player p = player(w[1]);
                if (economy() == null) throw new IllegalStateException("no economy: started with --no-vault");
                economy().depositPlayer(p, Double.parseDouble(w[2]));
                System.out.println(p.getName() + " has " + economy().format(economy().getBalance(p)));
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "show" -> show(player(w[1]));
            default -> System.out.println("unknown verb " + w[0] + "; type help");
        }
    }

    /** Ticks at the real server's pace, 20 a second, so the plug-in's clock-time timers keep step. */
    private void tick(int n) {
        // Each tick's deadline is measured from the start, so when ticks run late the later ones
        // skip the sleep and catch up; for example, tick 3 is due 150 ms after the start.
        long start = System.currentTimeMillis();
        for (int i = 1; i <= n; i++) {
            server.tick(1);
            long wait = start + i * 50L - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void show(Player p) {
        World world = p.getWorld();
        System.out.printf("%s at %s, health %.1f, food %d%s%n", p.getName(), p.getLocation(), p.getHealth(),
                p.getFoodLevel(), economy() == null ? "" : ", money " + economy().format(economy().getBalance(p)));
        p.getActivePotionEffects().forEach(e -> System.out.println("  effect " + e));
        server.getOnlinePlayers().stream().filter(o -> !o.canSee(p))
                .forEach(o -> System.out.println("  hidden from " + o.getName()));
        printSlots("inventory", p.getInventory());
        if (p.getOpenInventory() != null) printSlots("open " + Player.plain(p.getOpenInventory().title()),
                p.getOpenInventory());
        for (Entity e : p.getNearbyEntities(4, 4, 4)) {
            System.out.println("  near: " + e.getName() + (e instanceof ItemDisplay d ? " showing " + d.getItemStack() : "")
                    + " at " + e.getLocation());
        }
        for (BossBar bar : p.getBossBars()) {
            System.out.printf("  bossbar %s (%.0f%%)%n", Player.plain(bar.name()), bar.progress() * 100);
        }
        System.out.println("  time " + world.getTime() + (world.hasStorm() ? ", storm" : "")
                + (world.isThundering() ? ", thunder" : ""));
    }

    /** The slots that hold a named item, or any item without a name; blank fillers are left out. */
    private static void printSlots(String label, Inventory inv) {
        System.out.println("  " + label + ":");
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it != null && !it.toString().startsWith(" x")) System.out.println("    " + i + ": " + it);
        }
    }

    private <T extends Entity> T spawn(Player p, Class<T> type) {
        return p.getWorld().spawn(p.getLocation().add(1.5, 0, 0), type, null);
    }

    private Economy economy() {
        RegisteredServiceProvider<Economy> rsp = server.getServicesManager().getRegistration(Economy.class);
        return rsp == null ? null : rsp.getProvider();
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? server.getConsoleSender() : player(name);
    }

    /** The line from its n-th word on. */
    private static String rest(String line, int n) {
        String[] parts = line.split(" +", n + 1);
        return parts.length > n ? parts[n] : "";
    }
}
