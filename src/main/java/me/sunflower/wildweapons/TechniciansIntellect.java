/*
 * Implements a craftable tripwire-hook item. A sneaking player right-clicks with it once to bind
 * it to a lever or button within eight blocks, then again to press or flip that block remotely,
 * and the item is then removed from the hand. Identity and link state live in the item's
 * persistent data: a byte marker under ITEM_KEY, a "world:x:y:z" string under LINK_KEY and a
 * random UUID under UNIQUE_KEY. onUse drives both phases, going to linkExistingItem or
 * createLinkedItem to bind and to activateLinkedItem to fire. The other listeners stop the item
 * being placed and hold back merging or some inventory moves of linked copies.
 */
package me.sunflower.wildweapons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Powerable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class TechniciansIntellect implements Listener {

    /**
     * Used to namespace the keys and to schedule the delayed button release.
     */
    private final JavaPlugin plugin;

    private final NamespacedKey ITEM_KEY;
    private final NamespacedKey LINK_KEY;
    /**
     * A fresh random UUID is written here on every link, so two copies linked to the same block
     * still carry different data.
     */
    private final NamespacedKey UNIQUE_KEY;

    public TechniciansIntellect(JavaPlugin plugin) {
        this.plugin = plugin;

        ITEM_KEY = new NamespacedKey(plugin, "tech_item");
        LINK_KEY = new NamespacedKey(plugin, "linked_block");
        UNIQUE_KEY = new NamespacedKey(plugin, "unique_id");
    }

    /**
     * Builds an unlinked item; only the presence of the ITEM_KEY byte is ever checked, not its
     * value. The Unbreaking enchant with its listing hidden gives the glint without showing an
     * enchant line.
     */
    public ItemStack createItem() {

        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName("§c§l🛠 Technicians Intellect 🛠");

        meta.setLore(Arrays.asList(
                "§8Rare Artifact",
                "",
                "§7Shift + Right Click a",
                "§7lever or button to link.",
                "",
                "§7Shift + Right Click while",
                "§7holding this item to activate.",
                "",
                "§cSingle Use"
        ));

        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(ITEM_KEY, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Called once from onEnable; the recipe result is a fresh unlinked item.
     */
    public void registerRecipe() {

        ItemStack result = createItem();

        NamespacedKey key = new NamespacedKey(plugin, "technicians_intellect");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        recipe.shape(
                "RTR",
                "PBP",
                "RTR"
        );

        // T and P both map to pistons, so the grid needs redstone torches in the four corners,
        // pistons on the four edges and a redstone block in the center.
        recipe.setIngredient('R', Material.REDSTONE_TORCH);
        recipe.setIngredient('T', Material.PISTON);
        recipe.setIngredient('P', Material.PISTON);
        recipe.setIngredient('B', Material.REDSTONE_BLOCK);

        Bukkit.addRecipe(recipe);
    }

    /**
     * A plain or renamed tripwire hook fails here because it lacks the ITEM_KEY marker; null input
     * returns false, which lets the listeners pass cursor or slot items that may be null.
     */
    private boolean isTechniciansIntellect(ItemStack item) {

        if (item == null)
            return false;

        if (item.getType() != Material.TRIPWIRE_HOOK)
            return false;

        if (!item.hasItemMeta())
            return false;

        PersistentDataContainer data =
                item.getItemMeta().getPersistentDataContainer();

        return data.has(ITEM_KEY, PersistentDataType.BYTE);
    }

    /**
     * Linked means the LINK_KEY string is present; an unlinked copy from createItem has only the
     * marker.
     */
    private boolean isLinked(ItemStack item) {

        if (!isTechniciansIntellect(item))
            return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return false;

        return meta.getPersistentDataContainer()
                .has(LINK_KEY, PersistentDataType.STRING);
    }

    /**
     * If either ground item is linked, the two entities stay separate.
     */
    @EventHandler
    public void onMerge(ItemMergeEvent event) {

        if (isLinked(event.getEntity().getItemStack())
                || isLinked(event.getTarget().getItemStack())) {

            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {

        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();

        // Cancels only when both the cursor and the clicked slot hold linked items; moving a
        // linked item onto an empty slot or an unlinked item still goes through.
        if (isLinked(cursor) && isLinked(current)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {

        // getNewItems holds the stacks the drag would leave in each slot; one linked stack cancels
        // the whole drag.
        for (ItemStack item : event.getNewItems().values()) {

            if (isLinked(item)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {

        // Tripwire hooks are placeable blocks, so any copy, linked or not, is kept from being used
        // up as a block.
        if (isTechniciansIntellect(event.getItemInHand()))
            event.setCancelled(true);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {

        Player player = event.getPlayer();

        // Only sneaking right-clicks, in air or on a block, with the item in the hand that fired
        // the event are handled.
        if (!player.isSneaking())
            return;

        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) {

            return;
        }

        ItemStack item = event.getItem();

        if (!isTechniciansIntellect(item))
            return;

        // Cancelling stops the vanilla action, such as flipping the clicked lever directly.
        event.setCancelled(true);

        // ACTIVATE
        if (isLinked(item)) {

            // The hand is passed on so the right slot is cleared after firing.
            activateLinkedItem(player, item, event.getHand());
            return;
        }

        // LINK
        RayTraceResult ray = player.rayTraceBlocks(8);

        // The ray trace reaches at most 8 blocks; missing everything yields null or a result
        // without a block.
        if (ray == null || ray.getHitBlock() == null) {

            failEffects(player);
            player.sendMessage("§cLook at a valid lever/button.");
            return;
        }

        Block target = ray.getHitBlock();

        if (!isValidBlock(target.getType())) {

            failEffects(player);
            player.sendMessage("§cOnly levers and buttons can be linked.");
            return;
        }

        // A stack is split rather than linked whole: with 3 in hand the held stack drops to 2
        // unlinked and one new linked item is added.
        if (item.getAmount() > 1) {

            item.setAmount(item.getAmount() - 1);

            ItemStack linkedItem = createLinkedItem(target);

            HashMap<Integer, ItemStack> leftover =
                    player.getInventory().addItem(linkedItem);

            // addItem returns what did not fit; that is dropped at the player's feet instead of
            // being lost.
            if (!leftover.isEmpty()) {

                for (ItemStack drop : leftover.values()) {

                    player.getWorld()
                            .dropItemNaturally(
                                    player.getLocation(),
                                    drop
                            );
                }
            }

            player.sendMessage(
                    "§a⚡ Linked a new Technicians Intellect to §e"
                            + pretty(target.getType())
            );

            linkEffects(player, target);

            drawParticleLineIfNearby(player, target);

            return;
        }

        // A single unlinked item is linked in place.
        linkExistingItem(item, target);

        player.sendMessage(
                "§a⚡ Linked to §e"
                        + pretty(target.getType())
        );

        linkEffects(player, target);

        drawParticleLineIfNearby(player, target);
    }

    private ItemStack createLinkedItem(Block target) {

        ItemStack item = createItem();

        linkExistingItem(item, target);

        return item;
    }

    /**
     * Overwrites the link string, writes a new UUID and replaces the lore with the target's name,
     * world and block coordinates. The amount is forced to 1.
     */
    private void linkExistingItem(ItemStack item, Block target) {

        ItemMeta meta = item.getItemMeta();

        PersistentDataContainer data =
                meta.getPersistentDataContainer();

        data.set(
                LINK_KEY,
                PersistentDataType.STRING,
                serialize(target.getLocation())
        );

        data.set(
                UNIQUE_KEY,
                PersistentDataType.STRING,
                UUID.randomUUID().toString()
        );

        meta.setLore(Arrays.asList(
                "§8Rare Artifact",
                "",
                "§7Linked To:",
                "§c" + pretty(target.getType()),
                "§8" + target.getWorld().getName(),
                "§8X:" + target.getX()
                        + " Y:" + target.getY()
                        + " Z:" + target.getZ(),
                "",
                "§7Shift + Right Click",
                "§7to remotely activate.",
                "",
                "§cSingle Use"
        ));

        item.setItemMeta(meta);
        item.setAmount(1);
    }

    /**
     * Any failure before activate returns early and keeps the item. On success the whole hand slot
     * is cleared, which is one item since linking sets the amount to 1.
     */
    private void activateLinkedItem(Player player, ItemStack item, EquipmentSlot hand) {

        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return;

        PersistentDataContainer data =
                meta.getPersistentDataContainer();

        String locString =
                data.get(LINK_KEY, PersistentDataType.STRING);

        if (locString == null) {

            failEffects(player);
            player.sendMessage("§cBroken link.");
            return;
        }

        Location loc = deserialize(locString);

        // deserialize gives null when the stored world is not loaded.
        if (loc == null || loc.getWorld() == null) {

            failEffects(player);
            player.sendMessage("§cInvalid location.");
            return;
        }

        Block block = loc.getBlock();

        // The linked block may since have been broken or replaced, so its current type is checked
        // again.
        if (!isValidBlock(block.getType())) {

            failEffects(player);
            player.sendMessage("§cLinked block no longer valid.");
            return;
        }

        activationEffects(player, block);

        drawParticleLineIfNearby(player, block);

        activate(block);

        player.sendMessage("§c⚡ ACTIVATED!");

        if (hand == EquipmentSlot.OFF_HAND)
            player.getInventory().setItemInOffHand(null);
        else
            player.getInventory().setItemInMainHand(null);
    }

    /**
     * Accepts LEVER and every material whose name ends in _BUTTON, e.g. OAK_BUTTON or
     * STONE_BUTTON.
     */
    private boolean isValidBlock(Material material) {
        return material == Material.LEVER
                || material.name().endsWith("_BUTTON");
    }

    private void activate(Block block) {

        BlockData data = block.getBlockData();

        // Block data that is not Powerable makes this a silent no-op.
        if (!(data instanceof Powerable powerable))
            return;

        World world = block.getWorld();

        if (block.getType().name().endsWith("_BUTTON")) {

            powerable.setPowered(true);

            // Setting data with physics on, then updating neighbours, lets adjacent redstone react
            // to the new power state.
            block.setBlockData(powerable, true);
            updateRedstone(block);

            world.playSound(
                    block.getLocation(),
                    Sound.BLOCK_STONE_BUTTON_CLICK_ON,
                    1,
                    1
            );

            // Releases the button 20 ticks later. The block data is read again at that point, so a
            // block that is no longer Powerable is left alone.
            new BukkitRunnable() {

                @Override
                public void run() {

                    BlockData current =
                            block.getBlockData();

                    if (current instanceof Powerable currentPowerable) {

                        currentPowerable.setPowered(false);

                        block.setBlockData(currentPowerable, true);
                        updateRedstone(block);

                        world.playSound(
                                block.getLocation(),
                                Sound.BLOCK_STONE_BUTTON_CLICK_OFF,
                                1,
                                1
                        );
                    }
                }

            }.runTaskLater(plugin, 20L);

            return;
        }

        if (block.getType() == Material.LEVER) {

            // Levers toggle. The click pitch is read after the toggle: 1.2 when now on, 0.8 when
            // now off.
            powerable.setPowered(
                    !powerable.isPowered()
            );

            block.setBlockData(powerable, true);
            updateRedstone(block);

            world.playSound(
                    block.getLocation(),
                    Sound.BLOCK_LEVER_CLICK,
                    1,
                    powerable.isPowered() ? 1.2f : 0.8f
            );
        }
    }

    /**
     * BlockFace.values() includes SELF and the diagonal faces, so the block itself and each of
     * those neighbours has its state re-applied with physics.
     */
    private void updateRedstone(Block block) {

        for (BlockFace face : BlockFace.values()) {

            Block relative = block.getRelative(face);

            relative.getState().update(true, true);
        }
    }

    private void drawParticleLineIfNearby(
            Player player,
            Block target
    ) {

        // Only draws when the player is in the block's world and within 35 blocks of the block's
        // corner; the line ends at the block's center.
        if (!player.getWorld().equals(target.getWorld()))
            return;

        if (player.getLocation()
                .distance(target.getLocation()) > 35)
            return;

        drawParticleLine(
                player.getEyeLocation(),
                target.getLocation().add(.5, .5, .5)
        );
    }

    /**
     * Places a dust particle every 0.2 blocks from start toward end. A 10-block span gives 50
     * points, at offsets 0 to 9.8.
     */
    private void drawParticleLine(
            Location from,
            Location to
    ) {

        Vector direction =
                to.toVector().subtract(from.toVector());

        // The distance is taken before normalize because normalize changes direction in place. If
        // the points coincide, the distance is 0 and the loop never runs.
        double distance =
                from.distance(to);

        direction.normalize();

        for (double i = 0; i < distance; i += .2) {

            // Both from and direction are cloned because add and multiply change the vector they
            // are called on.
            Location point =
                    from.clone().add(
                            direction.clone().multiply(i)
                    );

            from.getWorld().spawnParticle(
                    Particle.DUST,
                    point,
                    1,
                    new Particle.DustOptions(
                            Color.RED,
                            1.4f
                    )
            );
        }
    }

    /**
     * World sounds at the player can be heard by others nearby; the sparks burst at the block's
     * center.
     */
    private void linkEffects(
            Player player,
            Block target
    ) {

        World world = player.getWorld();

        world.playSound(
                player.getLocation(),
                Sound.BLOCK_RESPAWN_ANCHOR_CHARGE,
                1,
                1.6f
        );

        world.playSound(
                player.getLocation(),
                Sound.BLOCK_BEACON_POWER_SELECT,
                .8f,
                1.8f
        );

        world.spawnParticle(
                Particle.ELECTRIC_SPARK,
                target.getLocation()
                        .add(.5, .5, .5),
                35,
                .35,
                .35,
                .35,
                .04
        );
    }

    private void activationEffects(
            Player player,
            Block block
    ) {

        // The sound plays at the player's location but in the block's world.
        World world = block.getWorld();

        world.playSound(
                player.getLocation(),
                Sound.ENTITY_LIGHTNING_BOLT_IMPACT,
                0.45f,
                1.8f
        );

        world.spawnParticle(
                Particle.ELECTRIC_SPARK,
                block.getLocation()
                        .add(.5, .5, .5),
                45,
                .4,
                .4,
                .4,
                .06
        );
    }

    /**
     * Uses player.playSound, so only this player hears the failure tone.
     */
    private void failEffects(Player player) {

        player.playSound(
                player.getLocation(),
                Sound.BLOCK_NOTE_BLOCK_BASS,
                1,
                .5f
        );
    }

    /**
     * Title-cases a material name: STONE_BUTTON becomes "stone_button", splits into "stone" and
     * "button", and joins as "Stone Button".
     */
    private String pretty(Material material) {

        String raw =
                material.name().toLowerCase();

        String[] split =
                raw.split("_");

        StringBuilder builder =
                new StringBuilder();

        for (String s : split) {

            builder
                    .append(
                            Character.toUpperCase(
                                    s.charAt(0)
                            )
                    )
                    .append(
                            s.substring(1)
                    )
                    .append(" ");
        }

        return builder.toString().trim();
    }

    /**
     * Stores block coordinates only, e.g. "world:10:64:-5"; deserialize splits on the same colons.
     */
    private String serialize(
            Location loc
    ) {

        return
                loc.getWorld().getName()
                        + ":"
                        + loc.getBlockX()
                        + ":"
                        + loc.getBlockY()
                        + ":"
                        + loc.getBlockZ();
    }

    /**
     * Rebuilds a location at the block's corner from the whole-number coordinates, so getBlock
     * returns the stored block. It returns null if no loaded world has the stored name.
     */
    private Location deserialize(
            String str
    ) {

        String[] split =
                str.split(":");

        World world =
                Bukkit.getWorld(split[0]);

        if (world == null)
            return null;

        return new Location(
                world,
                Integer.parseInt(split[1]),
                Integer.parseInt(split[2]),
                Integer.parseInt(split[3])
        );
    }
}
