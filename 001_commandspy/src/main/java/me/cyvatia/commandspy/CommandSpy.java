/*
 * Lets permitted players see the commands other players type, relaying each command as a chat
 * message to every online spy other than its sender. Three string lists are held in fields: spy
 * UUIDs, a blacklist of command prefixes, and extra command names that plugins do not register.
 * They are filled from the plugin config in onEnable and written back whenever the cspy command
 * changes them. onEnable must run first, since it fills the lists, writes default settings and
 * registers the listener. After that, onPlayerCommand filters each command through the settings
 * and lists before relaying it, and onCommand toggles spies and edits the blacklist.
 */
package me.cyvatia.commandspy;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandSpy extends JavaPlugin implements Listener {

    /**
     * Holds each spy as a UUID string; the listener turns it back into a UUID to find the online
     * player.
     */
    ArrayList<String> spys = new ArrayList<String>();

    //Blacklist is for commands to ignore.
    ArrayList<String> blacklist = new ArrayList<String>();

    //nonPlugin is for popular commands to be able to be ignored that are not default bukkit plugins.
    ArrayList<String> nonPlugin = new ArrayList<String>();

    /**
     * Runs for each player command before it executes. The leading slash is removed for matching
     * and put back before every return, so the command itself still runs; an exit that skipped the
     * restore would leave the message without its slash. Filters apply in order: non-plugin names,
     * unregistered commands, blacklist prefixes, then the relay.
     */
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {

        Player p = e.getPlayer();

        // For "/home set", the message becomes "home set", and its first word "home" is the name
        // used for the lookups below.
        e.setMessage(e.getMessage().replaceFirst("/", ""));

        // Null when no plugin has registered this name, for example a built-in or mistyped
        // command.
        PluginCommand pluginCommand = Bukkit.getServer().getPluginCommand(e.getMessage().split(" ")[0]);

        // onEnable stores these settings as the strings "true" and "false", so they are compared
        // as strings here.
        if (getConfig().get("ignore-non-plugin-commands").equals("true")) {
            // With this setting on, names in the non-plugin list are never relayed.
            if (nonPlugin.contains(e.getMessage().split(" ")[0])) {
                e.setMessage("/" + e.getMessage());
                return;
            }
        }

        // With ignore-false-commands on, a name no plugin registered is dropped unless it is in
        // the non-plugin list, so msg, time and tell (the defaults) still reach the later checks.
        if (pluginCommand == null) {
            if (getConfig().get("ignore-false-commands").equals("true")) {
                if (!nonPlugin.contains(e.getMessage().split(" ")[0])) {
                    e.setMessage("/" + e.getMessage());
                    return;
                }
            }
        }

        // Blacklist entries are stored without a slash and matched as prefixes of the whole
        // stripped message, so an entry "home" also matches "home set" and "homes".
        for (String s : blacklist) {

            if (e.getMessage().startsWith(s)) {

                e.setMessage("/" + e.getMessage());
                return;

            }

        }

        // Offline spies yield null from getPlayer and are skipped, and the player who typed the
        // command is not sent their own command. The relayed text is the stripped message, so it
        // appears without its slash.
        for (String s : spys) {

            if (Bukkit.getPlayer(UUID.fromString(s)) != null) {

                if (!p.getUniqueId().toString().equals(s)) {
                    Bukkit.getPlayer(UUID.fromString(s)).sendMessage(ChatColor.GOLD + "[Command Spy] " + ChatColor.GRAY + p.getName() + " -> " + ChatColor.GOLD + e.getMessage());
                }

            }

        }

        // Restores the slash once the command has been relayed, or when there were no spies.
        e.setMessage("/" + e.getMessage());

    }

    /**
     * Each setting missing from the config gets a default, saved at once, while existing lists are
     * copied into the fields. The listener is registered last, after the lists it reads are
     * filled.
     */
    public void onEnable() {

        System.out.println("Command Spy is now active!");

        //Configuration values.

        //Spy list.
        if (getConfig().get("spys") != null) {
            for (String s : getConfig().getStringList("spys")) {
                spys.add(s);
            }
        } else {
            // Writes the still empty list so the key exists for later edits.
            getConfig().set("spys", spys);
            saveConfig();
        }

        //Blacklist.
        if (getConfig().get("blacklist") != null) {
            for (String s : getConfig().getStringList("blacklist")) {
                blacklist.add(s);
            }
        } else {
            getConfig().set("blacklist", blacklist);
            saveConfig();
        }

        //Whether false commands should be ignored. Does not allow nonPlugin commands.
        if (getConfig().get("ignore-false-commands") == null) {
            // Default: commands that no plugin registered are not relayed.
            getConfig().set("ignore-false-commands", "true");
            saveConfig();
        }

        //nonPlugin.
        if (getConfig().getList("non-plugin-commands") == null) {
            // Default non-plugin names, used when the key is absent.
            nonPlugin.add("msg");
            nonPlugin.add("time");
            nonPlugin.add("tell");
            getConfig().set("non-plugin-commands", nonPlugin);
            saveConfig();
        } else {
            for (String s : getConfig().getStringList("non-plugin-commands")) {
                nonPlugin.add(s);
            }
        }

        //Whether commands in the nonPlugin list should be ignored.
        if (getConfig().get("ignore-non-plugin-commands") == null) {
            // Default: non-plugin names are relayed like other commands.
            getConfig().set("ignore-non-plugin-commands", "false");
            saveConfig();
        }

        //Whether or not to be able to add or remove items from the blacklist in game.
        if (getConfig().get("edit-blacklist-in-game") == null) {
            // Default: the ignore and watch subcommands are refused.
            getConfig().set("edit-blacklist-in-game", "false");
            saveConfig();
        }

        //Register events.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);

    }

    /**
     * Handles /cspy in three forms: no argument toggles the sender, "ignore" or "watch" edits the
     * blacklist, and a player name toggles that player. Each change updates the field, writes it
     * to the config and saves, so the list is reloaded by onEnable after a restart.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        if (cmd.getName().equalsIgnoreCase("cspy")) {

            //Only players can use Command Spy.
            if (!(sender instanceof Player)) {

                sender.sendMessage(ChatColor.RED + "Only players can use Command Spy!");
                return true;

            }

            Player p = (Player) sender;

            //Toggle self if no arguments are passed.
            if (args.length < 1) {

                // Running /cspy a second time undoes the first, since membership in spys decides
                // whether this removes or adds.
                if (p.hasPermission("commandSpy.use")) {

                    //Remove yourself from the spy list if already on it.
                    if (spys.contains(p.getUniqueId().toString())) {

                        spys.remove(p.getUniqueId().toString());
                        p.sendMessage(ChatColor.GREEN + "You will no longer see other players' commands!");
                        getConfig().set("spys", spys);
                        saveConfig();
                        return true;

                    }

                    //Otherwise add yourself to the spy list.
                    spys.add(p.getUniqueId().toString());
                    p.sendMessage(ChatColor.GREEN + "You will now see other players' commands!");
                    getConfig().set("spys", spys);
                    saveConfig();
                    return true;

                } else {

                    p.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
                    return true;

                }

            } else {

                if (sender.hasPermission("commandSpy.use")) {

                    //Blacklist things. If you are able to use Command Spy.
                    if (args[0].equals("ignore")) {

                        // Only the exact string "false" blocks editing; any other stored value
                        // allows it.
                        if (getConfig().get("edit-blacklist-in-game").equals("false")) {

                            p.sendMessage(ChatColor.RED + "Editing the blacklist has been disabled via the config!");
                            return true;

                        }

                        if (args.length > 1) {

                            if (args[1].startsWith("/")) {

                                // Only the first slash is removed, so "/home" is stored as "home",
                                // matching the stripped messages the listener checks.
                                args[1] = args[1].replaceFirst("/", "");

                            }

                            if (blacklist.contains(args[1])) {

                                p.sendMessage(ChatColor.RED + args[1] + " is already on the blacklist!");
                                return true;

                            }

                            // Used below to tell whether a plugin registered the name.
                            PluginCommand pluginCommand = Bukkit.getServer().getPluginCommand(args[1]);

                            //Only accept commands in the nonPlugin list or registered plugin commands.
                            if (getConfig().getList("non-plugin-commands").contains(args[1]) || !(pluginCommand == null)) {

                                blacklist.add(args[1]);
                                p.sendMessage(ChatColor.GREEN + args[1] + " will now be ignored!");
                                getConfig().set("blacklist", blacklist);
                                saveConfig();

                                return true;

                            } else {

                                p.sendMessage(ChatColor.RED + args[1] + " is not a valid command!");
                                return true;

                            }

                        } else {

                            p.sendMessage(ChatColor.RED + "You must add a command name that you wish to ignore!");
                            return true;

                        }

                    }

                    //Remove these things from the blacklist if they are currently on it.
                    else if (args[0].equals("watch")) {

                        // Same config gate as ignore, so disabling edits blocks both adding and
                        // removing.
                        if (getConfig().get("edit-blacklist-in-game").equals("false")) {

                            p.sendMessage(ChatColor.RED + "Editing the blacklist has been disabled via the config!");
                            return true;

                        }

                        if (args.length > 1) {

                            if (args[1].startsWith("/")) {

                                // Removal uses the same slash-free form as ignore, so "/home" and
                                // "home" both remove "home".
                                args[1] = args[1].replaceFirst("/", "");

                            }

                            if (blacklist.contains(args[1])) {

                                p.sendMessage(ChatColor.GREEN + args[1] + " is no longer on the blacklist!");
                                blacklist.remove(args[1]);
                                getConfig().set("blacklist", blacklist);
                                saveConfig();

                                return true;

                            } else {

                                p.sendMessage(ChatColor.RED + args[1] + " is not on the blacklist!");
                                return true;

                            }

                        } else {

                            p.sendMessage(ChatColor.RED + "You must add a command name that you wish to no longer ignore!");
                            return true;

                        }

                    }

                    //Otherwise a player name was passed; toggle that player.
                    else {

                        // An online player is looked up first so their live UUID is used;
                        // otherwise the offline record supplies it.
                        if (Bukkit.getPlayer(args[0]) != null || Bukkit.getOfflinePlayer(args[0]) != null) {
                            if (Bukkit.getPlayer(args[0]) != null) {

                                //Remove player from spy list if on list as of now.
                                if (spys.contains(Bukkit.getPlayer(args[0]).getUniqueId().toString())) {

                                    spys.remove(Bukkit.getPlayer(args[0]).getUniqueId().toString());
                                    p.sendMessage(ChatColor.GREEN + args[0] + " will no longer see other players' commands!");
                                    getConfig().set("spys", spys);
                                    saveConfig();
                                    return true;

                                }

                                //Add player to spy list if not on list as of now.
                                spys.add(Bukkit.getPlayer(args[0]).getUniqueId().toString());
                                p.sendMessage(ChatColor.GREEN + args[0] + " will now see other players' commands!");
                                getConfig().set("spys", spys);
                                saveConfig();
                                return true;

                            } else {

                                // A name that has never joined is refused rather than added as a
                                // spy.
                                if (!(Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore())) {

                                    p.sendMessage(ChatColor.RED + "Player not found!");
                                    return true;

                                }

                                //Remove player from spy list if on list as of now.
                                if (spys.contains(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString())) {

                                    spys.remove(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString());
                                    p.sendMessage(ChatColor.GREEN + args[0] + " will no longer see other players' commands!");
                                    getConfig().set("spys", spys);
                                    saveConfig();
                                    return true;

                                }

                                //Add player to spy list if not on list as of now.
                                spys.add(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString());
                                p.sendMessage(ChatColor.GREEN + args[0] + " will now see other players' commands!");
                                getConfig().set("spys", spys);
                                saveConfig();
                                return true;

                            }

                        }

                    }

                }

                // Reached whenever no branch above returned, which includes a sender without
                // commandSpy.use.
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
                return true;

            }

        }

        // Returning true for every command keeps Bukkit from printing the command's usage text.
        return true;
    }

}
