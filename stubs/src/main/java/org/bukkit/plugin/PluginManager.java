// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Plug-ins by name, and the event handlers they registered. */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    /** Registers every @EventHandler method (one event parameter) of the listener. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, m, info));
        }
        // Stable: handlers of one priority keep the order they were registered in.
        handlers.sort(Comparator.comparing((Handler h) -> h.info().priority()));
    }

    public void unregister(Plugin plugin) { handlers.removeIf(h -> h.plugin() == plugin); }

    /**
     * Runs the handlers whose parameter type the event is, LOWEST priority first and MONITOR
     * last, skipping ignoreCancelled ones once it is cancelled. A handler's exception is logged.
     */
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[" + h.plugin().getName() + "] SEVERE: Could not pass "
                        + event.getClass().getSimpleName() + " to " + h.method().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
