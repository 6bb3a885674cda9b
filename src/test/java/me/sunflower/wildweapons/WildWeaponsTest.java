/*
 * Checks what enabling the plugin registers, and how the Ender Vaults Blessing is used.
 * assertRecipe compares each shaped recipe's grid and ingredient map. It then checks the result's
 * material, its display name and a byte marker of 1 stored under the item's own key.
 */
package me.sunflower.wildweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class WildWeaponsTest extends ServerTest {

    @Test
    void enablingRegistersTheThreeRecipes() {
        // T and P both map to PISTON, and the marker key tech_item differs from the recipe key.
        assertRecipe("technicians_intellect", "tech_item", Material.TRIPWIRE_HOOK, "§c§l🛠 Technicians Intellect 🛠",
                Map.of('R', Material.REDSTONE_TORCH, 'T', Material.PISTON, 'P', Material.PISTON, 'B', Material.REDSTONE_BLOCK),
                "RTR", "PBP", "RTR");
        assertRecipe("witches_backup_plan", "witches_backup_plan", Material.AMETHYST_SHARD, "§d§l🧙 Witches Backup Plan 🧙",
                Map.of('A', Material.AMETHYST_SHARD, 'E', Material.ENDER_EYE), "AAA", "AEA", "AAA");
        assertRecipe("ender_vaults_blessing", "ender_vaults_blessing", Material.SHULKER_SHELL, "§5§l✦ Ender Vaults Blessing ✦",
                Map.of('O', Material.OBSIDIAN, 'P', Material.ENDER_PEARL, 'C', Material.ENDER_CHEST), "OPO", "PCP", "OPO");
    }

    private void assertRecipe(String key, String itemKey, Material type, String name, Map<Character, Material> ingredients, String... shape) {
        ShapedRecipe recipe = server.getRecipe(new NamespacedKey(plugin, key));
        assertArrayEquals(shape, recipe.getShape());
        assertEquals(ingredients, recipe.getIngredientMap());
        ItemMeta meta = recipe.getResult().getItemMeta();
        assertEquals(type, recipe.getResult().getType());
        assertEquals(name, meta.getDisplayName());
        // The cast keeps both sides byte-typed; a plain 1 would compare an Integer with a Byte and
        // fail.
        assertEquals((byte) 1, meta.getPersistentDataContainer().get(new NamespacedKey(plugin, itemKey), PersistentDataType.BYTE));
    }

    @Test
    void enderVaultsBlessingOpensTheEnderChestOnce() {
        ItemStack item = result("ender_vaults_blessing");

        // Without sneaking the event stays uncancelled, nothing opens and the artifact remains in
        // hand.
        player.setSneaking(false);
        assertFalse(use(item).isCancelled());
        assertNull(player.getOpenInventory());
        assertSame(item, player.getInventory().getItemInMainHand());

        player.setSneaking(true);
        // Sneaking opens the player's own ender chest and uses up the artifact.
        assertTrue(use(item).isCancelled());
        assertSame(player.getEnderChest(), player.getOpenInventory());
        assertNull(player.getInventory().getItemInMainHand());
        assertEquals("§5The Ender Vault opens.", lastMessage());
    }
}
