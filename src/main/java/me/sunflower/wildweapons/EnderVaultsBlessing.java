/*
 * Defines a single-use shulker-shell item that opens its holder's ender chest. createItem builds
 * the stack and marks it with a byte under a plug-in-scoped key. registerRecipe makes that stack
 * the result of a shaped recipe, and onUse handles sneaking right-clicks once the class is
 * registered as a listener. The item is recognised by material and marker alone, so display name
 * and lore play no part. Each use removes one item before the chest opens.
 */
package me.sunflower.wildweapons;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class EnderVaultsBlessing implements Listener {

    private final JavaPlugin plugin;

    private final NamespacedKey ITEM_KEY;

    public EnderVaultsBlessing(JavaPlugin plugin) {
        this.plugin = plugin;
        ITEM_KEY = new NamespacedKey(plugin, "ender_vaults_blessing");
    }

    /* ---------------- Recipe ---------------- */

    public ItemStack createItem() {
        ItemStack item = new ItemStack(Material.SHULKER_SHELL);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName("§5§l✦ Ender Vaults Blessing ✦");

        meta.setLore(Arrays.asList(
                "§8Rare artifact",
                "",
                "§7Shift + Right Click to open",
                "§7your Ender Chest anywhere.",
                "",
                "§5Single Use"
        ));

        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Byte 1 is only a flag; isItem checks that the key is present, not its value.
        data.set(ITEM_KEY, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    public void registerRecipe() {

        ItemStack result = createItem();
        // Same name as ITEM_KEY, so the recipe key and the marker key are equal but separate
        // objects.
        NamespacedKey key = new NamespacedKey(plugin, "ender_vaults_blessing");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Grid: obsidian in the corners, ender pearls on the edges, ender chest in the centre.
        recipe.shape("OPO", "PCP", "OPO");
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('P', Material.ENDER_PEARL);
        recipe.setIngredient('C', Material.ENDER_CHEST);

        Bukkit.addRecipe(recipe);
    }

    /* ---------------- Validation ---------------- */

    private boolean isItem(ItemStack item) {

        if (item == null)
            return false;

        if (item.getType() != Material.SHULKER_SHELL)
            return false;

        if (!item.hasItemMeta())
            return false;

        return item.getItemMeta()
                .getPersistentDataContainer()
                .has(ITEM_KEY, PersistentDataType.BYTE);
    }

    /* ---------------- Interaction ---------------- */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {

        Player player = event.getPlayer();

        if (!player.isSneaking())
            return;

        // Left clicks and physical actions fall through; right-clicks on air and on blocks both
        // count.
        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
                event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        ItemStack item = event.getItem();

        if (!isItem(item))
            return;

        event.setCancelled(true);

        /* ---------------- OPENING VAULT ---------------- */

        if (item.getAmount() > 1) {
            // Stacks above one lose one, for example 3 becomes 2; a last item is cleared from
            // whichever hand the event names.
            item.setAmount(item.getAmount() - 1);
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            player.getInventory().setItemInOffHand(null);
        } else {
            player.getInventory().setItemInMainHand(null);
        }

        // Opens the player's own ender chest; the sound, particles and message after it are
        // feedback only.
        player.openInventory(player.getEnderChest());
        player.playSound(player.getLocation(),
                Sound.BLOCK_ENDER_CHEST_OPEN,
                1f,
                1f);
        // 40 portal particles one block above the feet, spread 0.5, 0.7, 0.5, at speed 0.05.
        player.getWorld().spawnParticle(Particle.PORTAL,
                player.getLocation().add(0, 1, 0),
                40, 0.5, 0.7, 0.5, 0.05);
        player.sendMessage("§5The Ender Vault opens.");
    }
}
