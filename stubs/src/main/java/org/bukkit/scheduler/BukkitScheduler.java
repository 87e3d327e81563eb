// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks by game tick, on the thread that calls tick(). A delay below one tick is one tick.
 */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 1L, 0L);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0L);
    }

    /**
     * A period of zero or less runs the task once.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    public long currentTick() {
        return currentTick;
    }

    /**
     * Advances one tick and runs the tasks due, oldest first. Tasks scheduled meanwhile wait for a
     * later tick.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.dueTick > currentTick) {
                continue;
            }
            if (task.period > 0L) {
                task.dueTick += task.period;
            } else {
                task.cancel();
            }
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
