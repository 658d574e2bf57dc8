// Stand-in for the Bukkit API's Player: an online player of the stand-in server. Not Bukkit.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;

    public Player(String name, Server server) {
        super(name, true);
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print(getName(), message);
    }

    /** A player has every permission once the console has made it an operator. */
    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name, unlike Bukkit.
        return server.isOp(getName());
    }
}
