// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;

public abstract class JavaPlugin {
    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return Logger.getLogger(getName()); }

    public String getName() {
        // Reads plugin.yml on every call; Bukkit reads it once at load.
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            return new String(in.readAllBytes()).lines().filter(line -> line.startsWith("name:")).findFirst().orElseThrow().substring(5).trim();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
