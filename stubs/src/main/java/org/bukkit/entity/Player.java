// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Player extends Entity {
    private Location location;
    private final UUID uniqueId = UUID.randomUUID();
    private boolean sneaking;
    private boolean online = true;
    private float exp;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27);
    private Inventory openInventory;
    private final List<String> messages = new ArrayList<>();

    public Player(Location location) { this.location = location; }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public Location getLocation() { return location.clone(); }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public World getWorld() { return location.getWorld(); }
    public void teleport(Location target) { location = target.clone(); }
    public UUID getUniqueId() { return uniqueId; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    /**
     * Only records the text for getMessages, a getter Bukkit's Player does not have.
     */
    public void sendMessage(String message) { messages.add(message); }
    public List<String> getMessages() { return messages; }
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public void openInventory(Inventory inventory) { openInventory = inventory; }
    /**
     * Null when nothing is open; Bukkit returns an InventoryView instead.
     */
    public Inventory getOpenInventory() { return openInventory; }

    /**
     * Steps 0.05 blocks at a time and returns the first non-air block or null; Bukkit traces block
     * shapes exactly.
     */
    public RayTraceResult rayTraceBlocks(double max) {
        Location point = getEyeLocation();
        Vector step = point.getDirection().multiply(0.05);
        for (double travelled = 0; travelled <= max; travelled += 0.05, point.add(step))
            if (point.getBlock().getType() != Material.AIR) return new RayTraceResult(point.getBlock());
        return null;
    }
}
