// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    protected final ItemStack[] slots;

    public Inventory(int size) { slots = new ItemStack[size]; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Takes the first empty slot; Bukkit merges into matching stacks first.
            int slot = Arrays.asList(slots).indexOf(null);
            if (slot < 0) leftover.put(i, items[i]);
            else slots[slot] = items[i];
        }
        return leftover;
    }
}
