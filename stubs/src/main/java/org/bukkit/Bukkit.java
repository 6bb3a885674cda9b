// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import org.bukkit.inventory.ShapedRecipe;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Overwrites any earlier server; real Bukkit throws when set twice.
     */
    public static void setServer(Server newServer) { server = newServer; }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static void addRecipe(ShapedRecipe recipe) { server.addRecipe(recipe); }
}
