// Plays the Minecraft server's part for WildWeapons on the stand-in API in stubs/.
// Run after the build: java -cp stubs/target/classes:target/classes example/LocalServer.java

import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class LocalServer {

    public static void main(String[] args) throws Exception {

        /* ---------------- Server ---------------- */

        Server server = new Server();
        // Set before the plug-in loads, because plug-in code such as Bukkit.addRecipe reaches the
        // server through this static and would fail while it is null.
        Bukkit.setServer(server);
        World world = server.createWorld("world");
        Player player = new Player(new Location(world, 0.5, 64, 0.5, 0, 0));

        /* ---------------- Load the plug-in ---------------- */

        String main;
        // The main class is the text after "main:" on the first plugin.yml line that starts with
        // it; a missing file leaves in null, and a missing line makes orElseThrow throw.
        try (InputStream in = LocalServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            main = new String(in.readAllBytes()).lines().filter(line -> line.startsWith("main:"))
                    .findFirst().orElseThrow().substring(5).trim();
        }
        // The class needs a no-argument constructor.
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();

        String[] keys = { "technicians_intellect", "witches_backup_plan", "ender_vaults_blessing" };
        ShapedRecipe[] recipes = new ShapedRecipe[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // getRecipe gives null for a key nobody registered, so each key here must have been
            // added during onEnable or the next line throws.
            ShapedRecipe recipe = recipes[i] = server.getRecipe(new NamespacedKey(plugin, keys[i]));
            System.out.println("Recipe " + recipe.getKey() + ": " + String.join("/", recipe.getShape())
                    + " " + recipe.getIngredientMap() + " -> " + recipe.getResult().getItemMeta().getDisplayName());
        }

        /* ---------------- Play ---------------- */

        Block lever = world.getBlockAt(0, 65, 3);
        lever.setType(Material.LEVER);
        // EnderVaultsBlessing ignores clicks unless the player sneaks, so this is set once for
        // every use below.
        player.setSneaking(true);

        // The stub recipe hands out its stored result, so each item is cloned to keep a use from
        // changing the recipe's own stack.
        use(server, player, recipes[0].getResult().clone());
        use(server, player, null);

        use(server, player, recipes[1].getResult().clone());
        // Position after the first use of the second item; the report compares the final position
        // with it.
        Location warp = player.getLocation();
        player.teleport(new Location(world, 20.5, 64, -7.5));
        use(server, player, null);
        // Runs 100 ticks, so any task the plug-in scheduled with a delay of up to 100 fires.
        server.tick(100);

        use(server, player, recipes[2].getResult().clone());

        /* ---------------- Report ---------------- */

        player.getMessages().forEach(message -> System.out.println("Player was told: " + message));
        // The cast holds because setType(LEVER) gave the block Powerable data.
        System.out.println("Lever powered: " + ((Powerable) lever.getBlockData()).isPowered());
        Location at = player.getLocation();
        System.out.println("Player stands at " + at.getX() + " " + at.getY() + " " + at.getZ()
                + (at.distance(warp) == 0 ? " (the warp)" : " (not the warp)"));
        // Identity check against the ender chest, which the third item's handler opens.
        System.out.println("Open inventory: " + (player.getOpenInventory() == player.getEnderChest() ? "ender chest" : "none"));

        plugin.onDisable();
    }

    // Puts the item in the main hand (null keeps what is held) and shift-right-clicks with it
    private static void use(Server server, Player player, ItemStack item) {

        if (item != null)
            player.getInventory().setItemInMainHand(item);

        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                player.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
    }
}
