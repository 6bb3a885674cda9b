// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer container = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = new ArrayList<>(lore); }
    /**
     * Returns the live map; Bukkit hands out an unmodifiable copy.
     */
    public Map<Enchantment, Integer> getEnchants() { return enchants; }
    /**
     * Stores any level and ignores the flag; Bukkit rejects levels over the maximum when the flag
     * is false.
     */
    public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) { enchants.put(enchantment, level); }
    public Set<ItemFlag> getItemFlags() { return itemFlags; }
    public void addItemFlags(ItemFlag... flags) { itemFlags.addAll(Arrays.asList(flags)); }
    public PersistentDataContainer getPersistentDataContainer() { return container; }

    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.enchants = new HashMap<>(enchants);
        copy.itemFlags = EnumSet.copyOf(itemFlags);
        copy.container = container.clone();
        return copy;
    }
}
