// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

public enum Particle {
    DUST, ELECTRIC_SPARK, PORTAL, WITCH, REVERSE_PORTAL;

    public record DustOptions(Color color, float size) {}
}
