/*
 * Bukkit plugin that relays other players' commands to opted-in players and lets them manage that
 * list and a command blacklist. onEnable loads the lists and defaults from the config, saves it
 * and registers this class as a listener. onPlayerCommand then filters each command against the
 * loaded settings and sends it to every online spy. onCommand handles /cspy, changing the shared
 * in-memory lists and writing each change back to the config at once. The lists live only in these
 * fields, so both handlers see the same state.
 */
package me.cyvatia.commandspy;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandSpy extends JavaPlugin implements Listener {
    /**
     * Loaded in onEnable and replaced on reload; the listener reads its ignore flags as the
     * strings "true" or "false", which is how onEnable writes the defaults.
     */
    FileConfiguration config;
    /**
     * UUID strings of players who receive relayed commands; the listener passes each one to
     * UUID.fromString, so every entry must be in that form, as onCommand writes them.
     */
    ArrayList<String> spys = new ArrayList<>();
    /**
     * Command prefixes stored without a leading slash, because both the listener and the ignore
     * subcommand strip it before comparing.
     */
    ArrayList<String> blacklist = new ArrayList<>();
    /**
     * Command names treated as real even though getPluginCommand finds no plugin command for them.
     */
    ArrayList<String> nonPlugin = new ArrayList<>();

    @EventHandler
    public void onPlayerCommand (PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        PluginCommand command;

        // Drops the slash so the first word matches plugin command names and blacklist entries:
        // "/tp Steve" becomes "tp Steve", giving "tp". Every exit below puts the slash back so the
        // server still runs the message as a command.
        e.setMessage(e.getMessage().replaceFirst("/",""));

        command = Bukkit.getServer().getPluginCommand(e.getMessage().split(" ")[0]);

        // With this flag on, a listed non-plugin command such as "msg" is passed through
        // unrelayed.
        if (config.get("ignore-non-plugin-commands").equals("true")) {
            if (nonPlugin.contains(e.getMessage().split(" ")[0])) {
                e.setMessage("/" + e.getMessage());
                return;
            }
        }

        // An unknown name is skipped only when the flag is on and the name is not in nonPlugin, so
        // listed non-plugin commands still reach spies while typos don't.
        if (command == null) {
            if (config.get("ignore-false-commands").equals("true")) {
                if (!nonPlugin.contains(e.getMessage().split(" ")[0])) {
                    e.setMessage("/" + e.getMessage());
                    return;
                }
            }
        }

        // Matches by prefix, so an entry "tp" also hides "tpa Steve".
        for (String s : blacklist){
            if (e.getMessage().startsWith(s)) {
                e.setMessage("/" + e.getMessage());
                return;
            }
        }

        // Spies who are offline get nothing, and a spy's own commands are not echoed back to them.
        for (String s : spys) {
            if (Bukkit.getPlayer(UUID.fromString(s)) != null) {
                if (!p.getUniqueId().toString().equals(s)) {
                    Bukkit.getPlayer(UUID.fromString(s)).sendMessage(ChatColor.GOLD + "[Command Spy] " + ChatColor.GRAY + p.getName() + " -> " + ChatColor.GOLD + e.getMessage());
                }
            }
        }

        // Restores the slash on the path that relayed the command.
        e.setMessage("/" + e.getMessage());
    }

    @Override
    public void onEnable(){
        config = getConfig();
        // Defaults are filled in key by key below, so existing values in the file are kept.
        config.options().copyDefaults(true);

        // Copies a stored list into the field, or writes the empty field so the key exists in the
        // saved file.
        if (config.get("spys") != null){
            for (String s : config.getStringList("spys")){
                spys.add(s);
            }
        } else {
            config.set("spys", spys);
        }

        if (config.get("blacklist") != null){
            for (String s : config.getStringList("blacklist")){
                blacklist.add(s);
            }
        } else {
            config.set("blacklist", blacklist);
        }

        if (config.get("ignore-false-commands") == null){config.set("ignore-false-commands", "true");}

        // The three default non-plugin names are used only when the key is missing; a list in the
        // file fully replaces them.
        if (config.getList("non-plugin-commands") == null){
            nonPlugin.add("msg");
            nonPlugin.add("time");
            nonPlugin.add("tell");
            config.set("non-plugin-commands", nonPlugin);
        } else {
            for (String s : config.getStringList("non-plugin-commands")){
                nonPlugin.add(s);
            }
        }

        if (config.get("ignore-non-plugin-commands") == null){config.set("ignore-non-plugin-commands", "false");}
        if (config.get("edit-blacklist-in-game") == null){config.set("edit-blacklist-in-game", "false");}

        // Registered after every field is filled, because the handler reads config and all three
        // lists.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        // Writes out any defaults added above.
        saveConfig();
        System.out.println("Command Spy is now active!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (cmd.getName().equalsIgnoreCase("cspy")){
            // The toggle stores the sender's UUID, so non-player senders are refused first.
            if (!(sender instanceof Player)){
                sender.sendMessage(ChatColor.RED + "Only players can use Command Spy!");
                return true;
            }
            Player p = (Player) sender;
            // With no arguments, the sender switches themselves on or off as a spy; the list is
            // saved after each change.
            if (args.length < 1) {
                if (p.hasPermission("commandSpy.use")){
                    if (spys.contains(p.getUniqueId().toString())){
                        spys.remove(p.getUniqueId().toString());
                        p.sendMessage(ChatColor.GREEN + "You will no longer see other players' commands!");
                        config.set("spys", spys);
                        saveConfig();
                        return true;
                    } else {
                        spys.add(p.getUniqueId().toString());
                        p.sendMessage(ChatColor.GREEN + "You will now see other players' commands!");
                        config.set("spys", spys);
                        saveConfig();
                        return true;
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
                    return true;
                }
            } else {
                if (sender.hasPermission("commandSpy.use")) {
                    if (args[0].equals("ignore")) {
                        // ignore and watch both require edit-blacklist-in-game to be the string
                        // "false" to be refused; any other value allows editing.
                        if (config.get("edit-blacklist-in-game").equals("false")) {
                            p.sendMessage(ChatColor.RED + "Editing the blacklist has been disabled via the config!");
                            return true;
                        }
                        if (args.length > 1) {
                            // "/tp" and "tp" become the same entry, matching how the listener
                            // compares.
                            if (args[1].startsWith("/")) {
                                args[1] = args[1].replaceFirst("/", "");
                            }

                            if (blacklist.contains(args[1])) {
                                p.sendMessage(ChatColor.RED + args[1] + " is already on the blacklist!");
                                return true;
                            }

                            PluginCommand pluginCommand = Bukkit.getServer().getPluginCommand(args[1]);

                            // Checks the config's list rather than the nonPlugin field, so after a
                            // reload a newly listed name is accepted here even though the listener
                            // still uses the old list.
                            if (!config.getList("non-plugin-commands").contains(args[1])) {
                                if (pluginCommand == null) {
                                    p.sendMessage(ChatColor.RED + args[1] + " is not a valid command!");
                                    return true;
                                }
                            }
                            blacklist.add(args[1]);
                            p.sendMessage(ChatColor.GREEN + args[1] + " will now be ignored!");
                            config.set("blacklist", blacklist);
                            saveConfig();
                            return true;
                        } else {
                            p.sendMessage(ChatColor.RED + "Usage: /cspy ignore <command>");
                            return true;
                        }
                    } else if (args[0].equals("watch")) {
                        if (config.get("edit-blacklist-in-game").equals("false")) {
                            p.sendMessage(ChatColor.RED + "Editing the blacklist has been disabled via the config!");
                            return true;
                        }
                        if (args.length > 1) {
                            if (args[1].startsWith("/")) {
                                args[1] = args[1].replaceFirst("/", "");
                            }

                            // watch is the reverse of ignore: it removes an exact entry and
                            // reports when none exists.
                            if (blacklist.contains(args[1])) {
                                p.sendMessage(ChatColor.GREEN + args[1] + " is no longer on the blacklist!");
                                blacklist.remove(args[1]);
                                config.set("blacklist", blacklist);
                                saveConfig();
                                return true;
                            } else {
                                p.sendMessage(ChatColor.RED + args[1] + " is not on the blacklist!");
                                return true;
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "Usage: /cspy watch <command>");
                            return true;
                        }
                    } else if (args[0].equals("reload")) {
                        // Reloading replaces only config; spys, blacklist and nonPlugin keep their
                        // in-memory contents until restart.
                        reloadConfig();
                        config = getConfig();
                        p.sendMessage(ChatColor.GREEN + "Config reloaded!");
                        return true;
                    } else if (Bukkit.getPlayer(args[0]) != null || Bukkit.getOfflinePlayer(args[0]) != null) {
                        // An online player is looked up first; the offline lookup is used only
                        // when no online player has that name.
                        if (Bukkit.getPlayer(args[0]) != null){
                            String targetId = Bukkit.getPlayer(args[0]).getUniqueId().toString();
                            if (spys.contains(targetId)){
                                spys.remove(targetId);
                                p.sendMessage(ChatColor.GREEN + args[0] + " will no longer see other players' commands!");
                                config.set("spys", spys);
                                saveConfig();
                                return true;
                            } else {
                                spys.add(targetId);
                                p.sendMessage(ChatColor.GREEN + args[0] + " will now see other players' commands!");
                                config.set("spys", spys);
                                saveConfig();
                                return true;
                            }
                        } else {
                            // Offline names are accepted only for players who have joined before,
                            // so a mistyped name is not added.
                            if (Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore()){
                                if (spys.contains(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString())) {
                                    spys.remove(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString());
                                    p.sendMessage(ChatColor.GREEN + args[0] + " will no longer see other players' commands!");
                                    config.set("spys", spys);
                                    saveConfig();
                                    return true;
                                } else {
                                    spys.add(Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString());
                                    p.sendMessage(ChatColor.GREEN + args[0] + " will now see other players' commands!");
                                    config.set("spys", spys);
                                    saveConfig();
                                    return true;
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + "Player not found!");
                                return true;
                            }
                        }
                    }
                }
                // Reached without permission, or when an argument path doesn't return above.
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
                return true;
            }
        }
        // Also returns true for any other command name, so the server never prints a usage message
        // for it.
        return true;
    }
}
