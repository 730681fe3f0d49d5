// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners that handle its type. */
public abstract class Event {

    private boolean cancelled;

    /** For the events that are Cancellable: a cancelled event doesn't take effect. */
    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
