// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A key named by its plug-in: "linuxsmp:distro_token". */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() { return namespace + ":" + key; }
}
