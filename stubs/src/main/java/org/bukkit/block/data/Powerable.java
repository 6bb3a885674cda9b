// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block.data;

public class Powerable extends BlockData {
    private boolean powered;

    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }
}
