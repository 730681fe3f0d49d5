// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.plugin;

/** A service a plug-in put into the ServicesManager. */
public class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(T provider) { this.provider = provider; }

    public T getProvider() { return provider; }
}
