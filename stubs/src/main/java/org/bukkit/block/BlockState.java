// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block;

public class BlockState {
    public boolean update(boolean force, boolean applyPhysics) { return true; }
}
