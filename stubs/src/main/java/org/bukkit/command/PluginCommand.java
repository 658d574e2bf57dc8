// Stand-in for the Bukkit API's PluginCommand: a command that a plug-in's plugin.yml declares. Not Bukkit.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name);
        this.owner = owner;
    }

    /** Runs the command through the plug-in that declares it. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, skips permission checks and usage text.
        return owner.onCommand(sender, this, label, args);
    }
}
