// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Tasks run on the server's ticks; a delay under one tick means the next tick. */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(new BukkitTask(plugin, task, tick + Math.max(1, delay), 0));
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    private BukkitTask schedule(BukkitTask t) {
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** One tick: every due task runs, in the order it was scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.isCancelled() || t.due > tick) continue;
            t.task.run();
            if (t.period > 0) t.due += t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
