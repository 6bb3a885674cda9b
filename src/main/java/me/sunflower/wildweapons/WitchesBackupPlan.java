/*
 * A single-use amethyst shard stores the player's position on a first sneaking right-click. A
 * second sneaking right-click starts a timed ritual that teleports the player back to that
 * position if they stay still and take no damage. createItem builds the tagged item,
 * registerRecipe makes it craftable, isItem recognises it, and onUse runs both phases. The rituals
 * set is shared by onUse's repeating task and onDamage: when onDamage removes an id, the task
 * aborts on its next run and hands the item back. onMerge keeps dropped copies apart, and giveBack
 * returns items to the inventory or drops what does not fit.
 */
package me.sunflower.wildweapons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class WitchesBackupPlan implements Listener {

    private final JavaPlugin plugin;

    /**
     * Plugin-scoped data keys: ITEM_KEY marks the artifact, LOCATION_KEY holds the serialized
     * warp, and UNIQUE_KEY holds a random UUID string.
     */
    private final NamespacedKey ITEM_KEY;
    private final NamespacedKey LOCATION_KEY;
    private final NamespacedKey UNIQUE_KEY;

    /**
     * Ids of players whose ritual task is still running; the task checks membership on every run,
     * so removing an id elsewhere interrupts that ritual.
     */
    private final Set<UUID> rituals = new HashSet<>();

    public WitchesBackupPlan(JavaPlugin plugin) {
        this.plugin = plugin;
        ITEM_KEY = new NamespacedKey(plugin, "witches_backup_plan");
        LOCATION_KEY = new NamespacedKey(plugin, "witches_backup_location");
        UNIQUE_KEY = new NamespacedKey(plugin, "witches_backup_unique");
    }

    /* ---------------- Recipe ---------------- */

    public ItemStack createItem() {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName("§d§l🧙 Witches Backup Plan 🧙");

        meta.setLore(Arrays.asList(
                "§8Rare artifact",
                "",
                "§7Shift + Right Click to set warp",
                "§7Shift + Right Click again to teleport",
                "",
                "§75 second ritual",
                "",
                "§dSingle Use"
        ));

        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(ITEM_KEY, PersistentDataType.BYTE, (byte) 1);
        data.set(UNIQUE_KEY, PersistentDataType.STRING, UUID.randomUUID().toString());

        item.setItemMeta(meta);
        return item;
    }

    public void registerRecipe() {

        // createItem runs only once here, so every crafted result carries the same UNIQUE_KEY
        // value and crafted copies can stack; this is why onUse handles amounts above one.
        ItemStack result = createItem();
        // Shares its name with ITEM_KEY but serves only as the recipe's id.
        NamespacedKey key = new NamespacedKey(plugin, "witches_backup_plan");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Eight amethyst shards surrounding one ender eye.
        recipe.shape("AAA", "AEA", "AAA");
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('E', Material.ENDER_EYE);

        Bukkit.addRecipe(recipe);
    }

    /* ---------------- Validation ---------------- */

    private boolean isItem(ItemStack item) {

        if (item == null)
            return false;

        if (item.getType() != Material.AMETHYST_SHARD)
            return false;

        if (!item.hasItemMeta())
            return false;

        // Only the presence of the byte tag counts; its value is not checked.
        return item.getItemMeta()
                .getPersistentDataContainer()
                .has(ITEM_KEY, PersistentDataType.BYTE);
    }

    /* ---------------- Interaction ---------------- */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {

        Player player = event.getPlayer();

        // Only sneaking right-clicks on air or on a block while holding a tagged shard are
        // handled; every other interaction passes through unchanged.
        if (!player.isSneaking())
            return;

        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
                event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        ItemStack item = event.getItem();

        if (!isItem(item))
            return;

        event.setCancelled(true);

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        // The presence of a stored location selects the phase: no location means set the warp, a
        // stored location means teleport.
        boolean hasLocation = data.has(LOCATION_KEY, PersistentDataType.STRING);

        /* ---------------- SETTING WARP ---------------- */

        if (!hasLocation) {

            Location loc = player.getLocation();

            // With a stack, one shard is split off and only that one gets the warp. For example,
            // with 3 in hand, 2 unset shards stay in hand and a single warp-set shard goes to the
            // inventory or is dropped.
            if (item.getAmount() > 1) {

                // Remove the one we just used
                item.setAmount(item.getAmount() - 1);

                ItemStack newItem = createItem();
                ItemMeta newMeta = newItem.getItemMeta();
                PersistentDataContainer newData = newMeta.getPersistentDataContainer();

                // Overwrites the tag and UNIQUE_KEY that createItem already set, giving this copy
                // a fresh UUID alongside its location.
                newData.set(ITEM_KEY, PersistentDataType.BYTE, (byte) 1);
                newData.set(UNIQUE_KEY, PersistentDataType.STRING, UUID.randomUUID().toString());
                newData.set(LOCATION_KEY, PersistentDataType.STRING, serialize(loc));

                newMeta.setLore(Arrays.asList(
                        "§8Rare artifact",
                        "",
                        "§aWarp Location Set",
                        "§8X:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ(),
                        "",
                        "§7Shift + Right Click to teleport",
                        "",
                        "§75 second ritual",
                        "",
                        "§dSingle Use"
                ));

                newItem.setItemMeta(newMeta);

                giveBack(player, newItem);

            } else {

                // Single item
                data.set(LOCATION_KEY, PersistentDataType.STRING, serialize(loc));

                meta.setLore(Arrays.asList(
                        "§8Rare artifact",
                        "",
                        "§aWarp Location Set",
                        "§8X:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ(),
                        "",
                        "§7Shift + Right Click to teleport",
                        "",
                        "§75 second ritual",
                        "",
                        "§dSingle Use"
                ));

                item.setItemMeta(meta);
            }

            player.sendMessage("§dWarp location stored.");
            player.playSound(player.getLocation(),
                    Sound.BLOCK_AMETHYST_BLOCK_CHIME,
                    1f,
                    1.2f);

            return;
        }

        /* ---------------- TELEPORTING ---------------- */

        ItemStack consumed = item.clone();
        consumed.setAmount(1);

        // Removes one shard from the stack, or empties whichever hand slot fired the event.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            player.getInventory().setItemInOffHand(null);
        } else {
            player.getInventory().setItemInMainHand(null);
        }

        Location startLoc = player.getLocation().clone();
        // Returns null when the stored world is not loaded; the shard is then refunded.
        Location target = deserialize(data.get(LOCATION_KEY, PersistentDataType.STRING));

        if (target == null) {
            player.sendMessage("§cInvalid location.");
            giveBack(player, consumed);
            return;
        }

        player.sendMessage("§5Ritual started... do not move!");
        rituals.add(player.getUniqueId());
        // The experience bar doubles as the progress display, so its original value is saved and
        // restored when the ritual is interrupted or completes.
        float startExp = player.getExp();

        new BukkitRunnable() {

            // The task repeats every 20 ticks and adds 20 per run, so runs see 0, 20, 40, 60 and
            // 80. The fifth run, 80 ticks after the start, reaches 100 and teleports.
            int ticks = 0;

            @Override
            public void run() {

                // Leaving the server refunds the shard; the experience bar is not restored on this
                // path.
                if (!player.isOnline()) {
                    rituals.remove(player.getUniqueId());
                    giveBack(player, consumed);
                    cancel();
                    return;
                }

                // Any drift beyond 0.08 blocks, or removal from rituals by onDamage, aborts the
                // ritual; the bar is restored and the shard refunded.
                if (player.getLocation().distance(startLoc) > 0.08 || !rituals.contains(player.getUniqueId())) {
                    player.sendMessage("§cRitual interrupted!");
                    rituals.remove(player.getUniqueId());
                    player.setExp(startExp);
                    giveBack(player, consumed);
                    cancel();
                    return;
                }

                // Progress shows as 0, 0.2, 0.4, 0.6 and 0.8 across the five runs.
                player.setExp(ticks / 100f);

                // Particles intensify
                int intensity = 5 + (ticks / 8);
                player.getWorld().spawnParticle(Particle.PORTAL,
                        player.getLocation().add(0, 1, 0),
                        intensity, 0.5, 0.7, 0.5, 0.05);
                player.getWorld().spawnParticle(Particle.WITCH,
                        player.getLocation().add(0, 1, 0),
                        intensity / 2, 0.3, 0.5, 0.3, 0.02);

                // Ascending chime chord
                int stage = ticks / 20;
                float base = 0.5f + (ticks * 0.006f);
                float[] chord = { base, base * 1.25f, base * 1.5f, base * 2.0f };
                int notes = Math.min(1 + stage, chord.length);
                float volumeBoost = 1f + (stage * 0.15f);
                for (int i = 0; i < notes; i++) {
                    player.playSound(player.getLocation(),
                            Sound.BLOCK_NOTE_BLOCK_CHIME,
                            0.25f * volumeBoost,
                            chord[i]);
                }

                ticks += 20;

                if (ticks >= 100) {

                    // The shard is not refunded on this path, so a successful teleport spends it.
                    player.teleport(target);
                    player.getWorld().spawnParticle(Particle.REVERSE_PORTAL,
                            player.getLocation(),
                            120, 0.6, 1, 0.6, 0.2);
                    player.playSound(player.getLocation(),
                            Sound.ENTITY_ENDERMAN_TELEPORT,
                            1f,
                            1f);
                    player.setExp(startExp);
                    rituals.remove(player.getUniqueId());
                    player.sendMessage("§dTeleport complete.");
                    cancel();
                }
            }

        }.runTaskTimer(plugin, 0, 20);
    }


    /* ---------------- Damage ---------------- */

    @EventHandler
    public void onDamage(EntityDamageEvent event) {

        // remove returns true only for a player who is mid-ritual. The bar is zeroed here, and the
        // running task notices the missing id on its next run, restores the saved bar and refunds
        // the shard.
        if (event.getEntity() instanceof Player player && rituals.remove(player.getUniqueId())) {
            player.setExp(0f);
        }
    }

    /* ---------------- Anti Stack Merge ---------------- */

    @EventHandler
    public void onMerge(ItemMergeEvent event) {

        // The merge is cancelled when either entity is the artifact, so each dropped shard stays
        // separate with its own stored location.
        if (isItem(event.getEntity().getItemStack()) ||
                isItem(event.getTarget().getItemStack())) {
            event.setCancelled(true);
        }
    }

    /* ---------------- Helpers ---------------- */

    private void giveBack(Player player, ItemStack item) {

        // addItem returns whatever did not fit, and each such stack is dropped at the player's
        // feet.
        HashMap<Integer, ItemStack> leftover =
                player.getInventory().addItem(item);

        if (!leftover.isEmpty()) {
            for (ItemStack drop : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }
    }

    private String serialize(Location loc) {
        // Format is world:x:y:z, for example "world:10.5:64.0:-3.2". Yaw and pitch are not kept,
        // so the restored location faces the default direction.
        return loc.getWorld().getName() + ":" +
                loc.getX() + ":" +
                loc.getY() + ":" +
                loc.getZ();
    }

    private Location deserialize(String str) {

        // Fields are read by position: world name first, then x, y and z parsed as doubles.
        String[] s = str.split(":");
        World world = Bukkit.getWorld(s[0]);

        if (world == null)
            return null;

        return new Location(world,
                Double.parseDouble(s[1]),
                Double.parseDouble(s[2]),
                Double.parseDouble(s[3]));
    }
}
