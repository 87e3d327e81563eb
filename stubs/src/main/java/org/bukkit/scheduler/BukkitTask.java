// Stand-in for the Minecraft server's API: only what DarkTPA calls, written from its callers.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable runnable;
    final long period;
    long dueTick;
    boolean cancelled;

    BukkitTask(Runnable runnable, long dueTick, long period) {
        this.runnable = runnable;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
