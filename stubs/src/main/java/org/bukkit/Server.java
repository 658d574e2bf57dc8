// Stand-in for a Bukkit server: not a Minecraft server and plays no game. It loads the plug-in named
// by plugin.yml on the classpath, keeps players by name, fires the command event and runs the
// commands that lines of standard input type. See the README for those lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> online = new LinkedHashMap<>();
    final Set<String> played = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            server.type(line);
        }
    }

    /** Reads plugin.yml, creates its main class with the data folder plugins/NAME and enables it. */
    public void load() throws Exception {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Object name : ((Map<?, ?>) declared).keySet()) {
                // Registers declared names only, lower-cased; unlike Bukkit, aliases from
                // plugin.yml are not added.
                commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString(), plugin));
            }
        }
        plugin.onEnable();
    }

    /** One line of input: join, quit or op NAME; NAME /command args; or /command args for the console. */
    public void type(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" ", 2);
        if (words[0].startsWith("/")) {
            run(console, line.trim().substring(1));
        } else if (words.length < 2) {
            out.println("Type join, quit or op NAME, NAME /command, or /command.");
        } else if (words[0].equals("join")) {
            online.put(words[1], new Player(words[1], this));
            played.add(words[1]);
        } else if (words[0].equals("quit")) {
            online.remove(words[1]);
        } else if (words[0].equals("op")) {
            ops.add(words[1]);
        } else if (!online.containsKey(words[0])) {
            out.println(words[0] + " is not online.");
        } else {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(online.get(words[0]), words[1]);
            pluginManager.callEvent(event);
            // Runs the command whatever the listeners did, apart from changing the message;
            // Bukkit's event can also be cancelled, which stops the command.
            run(event.getPlayer(), event.getMessage().substring(1));
        }
    }

    private void run(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            // No permission check, and the boolean result is dropped; Bukkit's PluginCommand
            // checks the declared permission first and sends the usage message when onCommand
            // returns false.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The command when a loaded plug-in declares it, else null. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public void print(String name, String message) {
        out.println("[" + name + "] " + message);
    }
}
