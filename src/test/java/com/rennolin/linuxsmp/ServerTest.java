package com.rennolin.linuxsmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server as the host does: plugin.yml read from the classpath,
 * onEnable, players joined, commands dispatched and ticks advanced. Randomness is pinned through
 * the live config.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    Server server;
    LinuxSMPPlugin plugin;
    final List<String> log = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        start(true);
    }

    void start(boolean vault) throws Exception {
        server = new Server(dir.toFile(), log::add, vault);
        plugin = (LinuxSMPPlugin) server.load(getClass().getClassLoader());
        server.enable(plugin);
    }

    /** A fresh server on the same folder, as after a restart. */
    void restart() throws Exception {
        server.stop();
        start(true);
    }

    @AfterEach
    void noErrors() {
        assertTrue(log.stream().noneMatch(l -> l.contains("SEVERE") || l.contains("WARNING")), () -> String.join("\n", log));
    }

    Player join(String name) {
        return server.join(name);
    }

    void cmd(CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    void tick(int n) {
        server.tick(n);
    }

    void set(String path, Object value) {
        plugin.getConfig().set(path, value);
    }

    /** Every skill check passes (true) or fails (false). */
    void checks(boolean pass) {
        set("skill-check.min-fail-chance", pass ? 0.0 : 1.0);
        set("skill-check.max-fail-chance", pass ? 0.0 : 1.0);
    }

    PlayerDistroData data(Player p) {
        return plugin.getPlayerDataManager().get(p);
    }

    /** Gives the distros as installed; the first becomes active. */
    void own(Player p, String... ids) {
        PlayerDistroData d = data(p);
        for (String id : ids) d.unlocked.add(id);
        if (d.active == null) d.active = ids[0];
    }

    boolean saw(Player p, String text) {
        return p.received().stream().anyMatch(l -> l.contains(text));
    }

    void assertSaw(Player p, String text) {
        assertTrue(saw(p, text), () -> p.getName() + " never saw \"" + text + "\" in " + p.received());
    }
}
