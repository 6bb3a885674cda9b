// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new HashMap<>();
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private long time;

    public PluginManager getPluginManager() { return pluginManager; }
    public World createWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
    public World getWorld(String name) { return worlds.get(name); }
    public void addRecipe(ShapedRecipe recipe) { recipes.put(recipe.getKey(), recipe); }
    public ShapedRecipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    /**
     * Rescheduling a runnable replaces its entry; Bukkit throws instead.
     */
    public void schedule(BukkitRunnable task, long delay, long period) { tasks.put(task, new long[] {time + delay, period}); }

    /**
     * Time advances only through these calls, not by itself as on a live server.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            time++;
            for (BukkitRunnable task : new ArrayList<>(tasks.keySet())) {
                long[] due = tasks.get(task);
                if (task.isCancelled()) tasks.remove(task);
                else if (due[0] <= time) {
                    task.run();
                    if (due[1] > 0) due[0] += due[1];
                    else tasks.remove(task);
                }
            }
        }
    }
}
