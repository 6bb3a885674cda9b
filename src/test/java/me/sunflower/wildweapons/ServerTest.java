/*
 * Provides helpers the artifact tests share. start can run again mid-test with another world name,
 * which rebuilds the server, world, player and plugin to mimic a restart. result returns a copy of
 * a recipe's output. click sets the chosen hand, then fires a PlayerInteractEvent through the
 * plugin manager. Afterwards tests read the event's cancel flag, the inventory and the player's
 * messages.
 */
package me.sunflower.wildweapons;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;

// Each case on a fresh stand-in server with WildWeapons enabled and a sneaking player looking along +z
abstract class ServerTest {

    Server server;
    World world;
    Player player;
    WildWeapons plugin;

    @BeforeEach
    void start() {
        start("world");
    }

    void start(String worldName) {
        server = new Server();
        // Installed before the plugin is created and enabled, so Bukkit's static accessors already
        // return this new server.
        Bukkit.setServer(server);
        world = server.createWorld(worldName);
        // The eyes sit 1.62 higher, at y 65.62, and yaw 0 with pitch 0 faces +z.
        player = new Player(new Location(world, 0.5, 64, 0.5, 0, 0));
        player.setSneaking(true);
        plugin = new WildWeapons();
        plugin.onEnable();
    }

    ItemStack result(String recipeKey) {
        return server.getRecipe(new NamespacedKey(plugin, recipeKey)).getResult().clone();
    }

    <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    // Holds the item in that hand and clicks with it
    PlayerInteractEvent click(ItemStack item, Action action, EquipmentSlot hand) {
        if (hand == EquipmentSlot.OFF_HAND)
            player.getInventory().setItemInOffHand(item);
        else
            player.getInventory().setItemInMainHand(item);
        return call(new PlayerInteractEvent(player, action, item, hand));
    }

    PlayerInteractEvent use(ItemStack item) {
        return click(item, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
    }

    String lastMessage() {
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }

    /**
     * Keeps adding single stones until addItem hands back a leftover, meaning no slot could take
     * one.
     */
    void fillInventory() {
        while (player.getInventory().addItem(new ItemStack(Material.STONE)).isEmpty());
    }
}
