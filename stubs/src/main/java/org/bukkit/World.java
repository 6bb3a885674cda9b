// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z)); }
    public List<Entity> getEntities() { return entities; }
    /**
     * Ignores the location, which Bukkit uses to place the drop.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) { Item item = new Item(stack); entities.add(item); return item; }
    /**
     * Particle and sound calls are empty here, unlike Bukkit, which shows them to players.
     */
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double speed) {}
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {}
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
