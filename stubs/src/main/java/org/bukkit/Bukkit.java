// Stand-in for Bukkit's static entry point, which calls the stand-in server.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static int broadcastMessage(String message) { return server.broadcast(message, null); }
    public static int broadcast(String message, String permission) { return server.broadcast(message, permission); }
    /**
     * Runs tasks at once, returning null; Bukkit defers them to the next tick.
     */
    public static BukkitScheduler getScheduler() { return (plugin, task) -> { task.run(); return null; }; }
    public static boolean getOnlineMode() { return false; }
    public static String getVersion() { return "stand-in"; }
    public static String getName() { return "StandInServer"; }
}
