// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack offHand;

    public PlayerInventory() { super(36); }

    /**
     * Always slot 0; Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() { return slots[0]; }
    public void setItemInMainHand(ItemStack item) { slots[0] = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
