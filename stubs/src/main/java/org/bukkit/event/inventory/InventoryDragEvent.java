// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.event.inventory;

import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {
    private final Map<Integer, ItemStack> newItems;

    /**
     * Bukkit also takes a view and both cursors.
     */
    public InventoryDragEvent(Map<Integer, ItemStack> newItems) { this.newItems = newItems; }

    public Map<Integer, ItemStack> getNewItems() { return newItems; }
}
