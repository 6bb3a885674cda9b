// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Powerable;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private BlockData data = new BlockData();

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return type; }
    /**
     * Only levers and buttons get Powerable data; Bukkit gives each material its own kind.
     */
    public void setType(Material type) { this.type = type; data = type == Material.LEVER || type.name().endsWith("_BUTTON") ? new Powerable() : new BlockData(); }
    public BlockData getBlockData() { return data; }
    /**
     * applyPhysics is ignored.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { this.data = data; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.dx, y + face.dy, z + face.dz); }
    public BlockState getState() { return new BlockState(); }
}
