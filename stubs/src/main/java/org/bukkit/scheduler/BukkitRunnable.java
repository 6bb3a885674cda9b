// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    /**
     * The plugin is ignored; Bukkit ties tasks to it.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { Bukkit.getServer().schedule(this, delay, period); }
    public void runTaskLater(JavaPlugin plugin, long delay) { Bukkit.getServer().schedule(this, delay, 0); }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
