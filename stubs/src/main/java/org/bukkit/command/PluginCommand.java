// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

/** A command declared in a plug-in's plugin.yml, run by the executor the plug-in sets. */
public class PluginCommand extends Command {

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; when there is none, or it answers false, the sender gets the usage. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        for (String line : getUsage().replace("<command>", label).split("\n")) {
            sender.sendMessage(Component.text(line));
        }
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
