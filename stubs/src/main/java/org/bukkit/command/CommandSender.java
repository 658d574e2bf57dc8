// Stand-in for the Bukkit API's CommandSender: only what CommandSpy calls. Not Bukkit.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
