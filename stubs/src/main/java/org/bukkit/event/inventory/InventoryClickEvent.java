// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final ItemStack cursor, current;

    /**
     * Bukkit derives both stacks from an inventory view instead.
     */
    public InventoryClickEvent(ItemStack cursor, ItemStack current) { this.cursor = cursor; this.current = current; }

    public ItemStack getCursor() { return cursor; }
    public ItemStack getCurrentItem() { return current; }
}
