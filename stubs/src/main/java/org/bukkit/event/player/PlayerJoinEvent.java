// Stand-in for Bukkit's PlayerJoinEvent.
package org.bukkit.event.player;

public record PlayerJoinEvent(org.bukkit.entity.Player player) {
    public org.bukkit.entity.Player getPlayer() { return player; }
}
