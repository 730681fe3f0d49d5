// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task: it runs when its tick is due, and again each period unless it has none. */
public class BukkitTask {

    final Plugin owner;
    final Runnable task;
    final long period;
    long due;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long due, long period) {
        this.owner = owner;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }
}
