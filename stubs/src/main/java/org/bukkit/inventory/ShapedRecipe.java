// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result; }

    public ShapedRecipe shape(String... rows) { shape = rows; return this; }
    public ShapedRecipe setIngredient(char symbol, Material material) { ingredients.put(symbol, material); return this; }
    public NamespacedKey getKey() { return key; }
    /**
     * Gives the stored stack, not a copy as Bukkit does.
     */
    public ItemStack getResult() { return result; }
    public String[] getShape() { return shape; }
    public Map<Character, Material> getIngredientMap() { return ingredients; }
}
