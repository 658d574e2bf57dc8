// Stand-in for the Bukkit API's Bukkit class: only what CommandSpy calls. Not Bukkit.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Player getPlayer(UUID id) {
        for (Player p : server.online.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public static Player getPlayer(String name) {
        // Exact name only here; Bukkit also matches a name prefix, ignoring case.
        return server.online.get(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        return p != null ? p : new OfflinePlayer(name, server.played.contains(name));
    }
}
