// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

/** The server console: has every permission; what it is sent is printed and kept. */
public class ConsoleCommandSender implements CommandSender {

    private final Server server;
    private final List<String> received = new ArrayList<>();

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received.add(text);
        server.print("[console] " + text);
    }

    public List<String> received() { return received; }
}
