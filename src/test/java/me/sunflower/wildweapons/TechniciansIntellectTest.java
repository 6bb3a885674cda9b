/*
 * Exercises the Technicians Intellect. A sneaking right-click aimed at a lever or button binds the
 * held artifact to that block. Using a bound artifact later toggles the lever or presses the
 * button and uses the artifact up. linked places the target and then uses a freshly crafted
 * artifact, so repeated linked calls bind to the same block. The checks cover messages, lore,
 * stack splitting, failures that keep the artifact, and events a bound artifact blocks.
 */
package me.sunflower.wildweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TechniciansIntellectTest extends ServerTest {

    // 3 blocks ahead of the player's eyes
    private Block place(Material type) {
        // The eyes are at (0.5, 65.62, 0.5) looking along +z, so the ray travels 2.5 blocks and
        // first meets the block at (0, 65, 3).
        Block block = world.getBlockAt(0, 65, 3);
        block.setType(type);
        return block;
    }

    private ItemStack linked(Material type) {
        place(type);
        ItemStack item = result("technicians_intellect");
        // Linking rewrites the lore of this very stack, so the caller reads the result from the
        // returned object.
        use(item);
        return item;
    }

    private boolean powered(Block block) {
        return ((Powerable) block.getBlockData()).isPowered();
    }

    @Test
    void linkingBindsTheHeldArtifact() {
        ItemStack item = linked(Material.LEVER);

        assertEquals("§a⚡ Linked to §eLever", lastMessage());
        assertEquals(1, item.getAmount());
        assertTrue(item.getItemMeta().getLore().containsAll(List.of("§cLever", "§8world", "§8X:0 Y:65 Z:3")));
    }

    @Test
    void linkingFromAStackKeepsTheRestUnlinked() {
        place(Material.STONE_BUTTON);
        ItemStack stack = result("technicians_intellect");
        // With two in one stack, one linked copy goes into slot 1, and the held stack drops to one
        // and keeps the crafted lore.
        stack.setAmount(2);

        use(stack);
        assertEquals("§a⚡ Linked a new Technicians Intellect to §eStone Button", lastMessage());
        assertEquals(1, stack.getAmount());
        assertEquals(plugin.getTechniciansIntellect().createItem().getItemMeta().getLore(), stack.getItemMeta().getLore());
        assertTrue(player.getInventory().getItem(1).getItemMeta().getLore().contains("§cStone Button"));

        stack.setAmount(2);
        fillInventory();
        use(stack);
        // With no free slot the linked copy lands in the world; it is the first entity because
        // nothing was dropped earlier.
        Item dropped = (Item) world.getEntities().get(0);
        assertTrue(dropped.getItemStack().getItemMeta().getLore().contains("§cStone Button"));
    }

    @Test
    void linkingFailsOrIsIgnored() {
        ItemStack item = result("technicians_intellect");

        use(item);
        assertEquals("§cLook at a valid lever/button.", lastMessage());

        place(Material.STONE);
        use(item);
        assertEquals("§cOnly levers and buttons can be linked.", lastMessage());

        place(Material.LEVER);
        // Neither a left click nor an unsneaking right click may cancel the event, send a message
        // or link the item.
        int told = player.getMessages().size();
        assertFalse(click(item, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
        player.setSneaking(false);
        assertFalse(use(item).isCancelled());
        assertEquals(told, player.getMessages().size());
        assertFalse(item.getItemMeta().getLore().contains("§cLever"));
    }

    @Test
    void activationFlipsLeversAndPressesButtons() {
        ItemStack first = linked(Material.LEVER), second = linked(Material.LEVER);
        Block lever = world.getBlockAt(0, 65, 3);

        // Each activation uses up the artifact, so the main hand is empty afterwards.
        use(first);
        assertEquals("§c⚡ ACTIVATED!", lastMessage());
        assertTrue(powered(lever));
        assertNull(player.getInventory().getItemInMainHand());

        // From the off hand: the sword in the main hand stays
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        player.getInventory().setItemInMainHand(sword);
        // The second artifact is bound to the same lever, so using it flips the lever back off.
        click(second, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND);
        assertFalse(powered(lever));
        assertSame(sword, player.getInventory().getItemInMainHand());
        assertNull(player.getInventory().getItemInOffHand());

        Block button = place(Material.OAK_BUTTON);
        use(linked(Material.OAK_BUTTON));
        assertTrue(powered(button));
        // The button stays powered for 19 ticks and releases on the 20th.
        server.tick(19);
        assertTrue(powered(button));
        server.tick(1);
        assertFalse(powered(button));
    }

    @Test
    void activationFailsWhenTheLinkIsGone() {
        ItemStack item = linked(Material.LEVER);
        place(Material.STONE);
        use(item);
        assertEquals("§cLinked block no longer valid.", lastMessage());
        assertSame(item, player.getInventory().getItemInMainHand());

        // A restart onto a server without that world
        start("world_nether");
        use(item);
        assertEquals("§cInvalid location.", lastMessage());
        assertSame(item, player.getInventory().getItemInMainHand());
    }

    @Test
    void linkedArtifactsDoNotStackOrPlace() {
        ItemStack one = linked(Material.LEVER), two = linked(Material.LEVER);
        ItemStack plain = result("technicians_intellect");
        Location feet = player.getLocation();

        assertTrue(call(new ItemMergeEvent(world.dropItemNaturally(feet, one), world.dropItemNaturally(feet, two))).isCancelled());
        assertTrue(call(new InventoryClickEvent(one, two)).isCancelled());
        assertTrue(call(new InventoryDragEvent(Map.of(3, one))).isCancelled());
        // Unlinked copies may still merge, yet placing any copy of this item is cancelled.
        assertFalse(call(new ItemMergeEvent(world.dropItemNaturally(feet, plain), world.dropItemNaturally(feet, plain.clone()))).isCancelled());
        assertTrue(call(new BlockPlaceEvent(plain)).isCancelled());
    }
}
