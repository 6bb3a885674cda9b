/*
 * Exercises the Witches Backup Plan. The first sneaking right-click stores the player's position
 * in the artifact. Using a stored artifact then uses it up and starts a ritual that teleports the
 * player back after enough ticks. Moving or taking damage stops the ritual and gives the artifact
 * back with its warp intact. Logging off also returns it, but without the interruption message.
 * Checks go through lore, messages, the experience bar and tick counts.
 */
package me.sunflower.wildweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class WitchesBackupPlanTest extends ServerTest {

    private static final String WARP_SET = "§aWarp Location Set";

    // Stores the warp where the player stands, then moves the player away
    private ItemStack withWarp() {
        ItemStack item = result("witches_backup_plan");
        use(item);
        // A point far from the stored spot, so atWarp stays false until a teleport happens.
        player.teleport(new Location(world, 30.5, 70, -12.5));
        return item;
    }

    private boolean givenBack() {
        // The returned artifact, still stored, is expected in inventory slot 0.
        return player.getInventory().getItem(0).getItemMeta().getLore().contains(WARP_SET);
    }

    private boolean atWarp() {
        // Only distance 0 passes, so the ritual must land exactly on the start (0.5, 64, 0.5), not
        // on the block corner 0, 64, 0 that the lore shows.
        return player.getLocation().distance(new Location(world, 0.5, 64, 0.5)) == 0;
    }

    @Test
    void storingTheWarp() {
        ItemStack item = withWarp();
        assertEquals("§dWarp location stored.", lastMessage());
        assertTrue(item.getItemMeta().getLore().containsAll(List.of(WARP_SET, "§8X:0 Y:64 Z:0")));

        ItemStack stack = result("witches_backup_plan");
        stack.setAmount(2);
        use(stack);
        assertEquals(1, stack.getAmount());
        assertFalse(stack.getItemMeta().getLore().contains(WARP_SET));
        assertTrue(player.getInventory().getItem(1).getItemMeta().getLore().contains(WARP_SET));

        stack.setAmount(2);
        fillInventory();
        use(stack);
        assertTrue(((Item) world.getEntities().get(0)).getItemStack().getItemMeta().getLore().contains(WARP_SET));
    }

    @Test
    void theRitualTeleportsToTheWarp() {
        // A known bar value, so the test can check that it is put back after the ritual.
        player.setExp(0.6f);
        use(withWarp());
        assertEquals("§5Ritual started... do not move!", lastMessage());
        assertNull(player.getInventory().getItemInMainHand());

        // The teleport has not happened after 40 ticks but has happened by 100.
        server.tick(40);
        assertTrue(player.getExp() > 0);
        assertFalse(atWarp());
        server.tick(60);
        assertTrue(atWarp());
        assertEquals("§dTeleport complete.", lastMessage());
        assertEquals(0.6f, player.getExp());
    }

    @Test
    void theRitualUsesUpOneFromTheHandUsed() {
        ItemStack item = withWarp();
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        player.getInventory().setItemInMainHand(sword);
        // Used from the off hand, only that hand empties and the sword in the main hand stays.
        click(item, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND);
        assertNull(player.getInventory().getItemInOffHand());
        assertSame(sword, player.getInventory().getItemInMainHand());

        ItemStack stack = withWarp();
        stack.setAmount(2);
        // Of two stored artifacts in one stack, one is spent and the same stack object stays in
        // hand.
        use(stack);
        assertEquals(1, stack.getAmount());
        assertSame(stack, player.getInventory().getItemInMainHand());
    }

    @Test
    void movingDamageOrLeavingStopsTheRitualAndGivesTheArtifactBack() {
        player.setExp(0.6f);
        use(withWarp());
        server.tick(30);
        // Half a block of movement at tick 30 interrupts the ritual; the next 100 ticks go past
        // when the teleport would have happened.
        player.teleport(player.getLocation().add(0.5, 0, 0));
        server.tick(100);
        assertEquals("§cRitual interrupted!", lastMessage());
        assertFalse(atWarp());
        assertTrue(givenBack());
        assertEquals(0.6f, player.getExp());

        use(player.getInventory().getItem(0));
        server.tick(30);
        call(new EntityDamageEvent(player));
        server.tick(100);
        assertEquals("§cRitual interrupted!", lastMessage());
        assertTrue(givenBack());

        use(player.getInventory().getItem(0));
        // Going offline gives the artifact back but sends nothing, so the start message stays
        // last.
        player.setOnline(false);
        server.tick(100);
        assertEquals("§5Ritual started... do not move!", lastMessage());
        assertTrue(givenBack());
    }

    @Test
    void aWarpInAnUnknownWorldStartsNoRitual() {
        ItemStack item = withWarp();
        start("world_nether");
        use(item);
        assertEquals("§cInvalid location.", lastMessage());
        assertTrue(givenBack());
        server.tick(100);
        // Only the invalid-location message reached the new player, so no ritual started.
        assertEquals(1, player.getMessages().size());
    }

    @Test
    void withoutSneakingOrWithALeftClickNothingHappens() {
        ItemStack item = result("witches_backup_plan");
        assertFalse(click(item, Action.LEFT_CLICK_BLOCK, EquipmentSlot.HAND).isCancelled());
        player.setSneaking(false);
        assertFalse(use(item).isCancelled());
        assertTrue(player.getMessages().isEmpty());
        assertFalse(item.getItemMeta().getLore().contains(WARP_SET));
    }

    @Test
    void damageOutsideARitualKeepsTheBarAndArtifactsDoNotMerge() {
        player.setExp(0.6f);
        call(new EntityDamageEvent(player));
        assertEquals(0.6f, player.getExp());

        Location feet = player.getLocation();
        ItemStack item = result("witches_backup_plan");
        // Even unstored artifacts refuse to merge, unlike plain Technicians Intellect ones.
        assertTrue(call(new ItemMergeEvent(world.dropItemNaturally(feet, item), world.dropItemNaturally(feet, item.clone()))).isCancelled());
    }
}
