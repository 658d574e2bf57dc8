package me.cyvatia.commandspy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the stand-in server with the plug-in on a temporary plugins folder and types lines. */
public class CommandSpyTest {
    /**
     * A new folder for each test, deleted after it, so config.yml never carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    private void start(String... lines) throws Exception {
        server = new Server(plugins.getRoot(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.load();
        type(lines);
    }

    private void type(String... lines) throws Exception {
        for (String line : lines) {
            server.type(line);
        }
    }

    /** What was printed since the last call, without colour codes. */
    private String output() {
        // Drops the section sign and the one character after it, so §6[Command Spy] becomes
        // [Command Spy].
        String text = printed.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
        printed.reset();
        return text;
    }

    private File configFile() {
        // Server.load names the data folder after plugin.yml's name, so this path needs that name
        // to be CommandSpy.
        return new File(plugins.getRoot(), "CommandSpy/config.yml");
    }

    private String config() throws Exception {
        return Files.readString(configFile().toPath());
    }

    private void editConfig(String from, String to) throws Exception {
        // A from that is not found leaves the file unchanged without error, so a mistyped edit
        // shows up only as a later failed assertion.
        Files.writeString(configFile().toPath(), config().replace(from, to));
    }

    @Test
    public void enableWritesDefaultsAndReadsSpiesAndBlacklistBack() throws Exception {
        start();
        // The quoted 'true' and 'false' are strings, not YAML booleans, so edits must match the
        // quotes.
        assertEquals("spys: []\nblacklist: []\nignore-false-commands: 'true'\nnon-plugin-commands:\n- msg\n- time\n"
                + "- tell\nignore-non-plugin-commands: 'false'\nedit-blacklist-in-game: 'false'\n", config());
        type("op Alex", "join Alex", "Alex /cspy");
        editConfig("blacklist: []", "blacklist: [msg]");
        output();
        // Alex is not opped in this run yet still gets reports, and msg gets none, so both the spy
        // and the blacklist came back from the file.
        start("join Alex", "join Steve", "Steve /msg Alex hi", "Steve /time set day");
        // Spy lines come before the sender's Unknown command because Server.type fires the event
        // before running the command.
        assertEquals("[Steve] Unknown command.\n[Alex] [Command Spy] Steve -> time set day\n[Steve] Unknown command.\n",
                output());
    }

    @Test
    public void spiesSeeOthersCommandsWhileOnline() throws Exception {
        start("op Alex", "join Alex", "join Steve", "Alex /cspy");
        output();
        // After quit Alex, Steve's command is expected to reach nobody, and Alex is expected not
        // to be told of his own command.
        type("Steve /cspy", "Alex /time set day", "quit Alex", "Steve /time set day");
        assertEquals("[Alex] [Command Spy] Steve -> cspy\n[Steve] You do not have permission to execute this command!\n"
                + "[Alex] Unknown command.\n[Steve] Unknown command.\n", output());
    }

    @Test
    public void cspyTogglesTheSender() throws Exception {
        start("op Alex", "join Alex", "join Steve", "Alex /cspy");
        assertTrue(config().startsWith("spys:\n- "));
        // The bare /cspy is typed by the console, which is refused as not a player.
        type("Alex /cspy", "Steve /cspy", "/cspy");
        assertTrue(config().startsWith("spys: []\n"));
        assertEquals("[Alex] You will now see other players' commands!\n"
                + "[Alex] You will no longer see other players' commands!\n"
                + "[Steve] You do not have permission to execute this command!\n"
                + "[console] Only players can use Command Spy!\n", output());
    }

    @Test
    public void ignoreAddsKnownCommandsToTheBlacklist() throws Exception {
        start("op Alex", "join Alex", "Alex /cspy ignore time");
        editConfig("edit-blacklist-in-game: 'false'", "edit-blacklist-in-game: 'true'");
        // /time is expected to be stored as time, fly to be refused as unknown, and the second
        // time to be reported as already listed.
        start("op Alex", "join Alex", "join Steve", "Alex /cspy", "Alex /cspy ignore /time", "Alex /cspy ignore cspy",
                "Alex /cspy ignore fly", "Alex /cspy ignore time", "Alex /cspy ignore", "Steve /time set day",
                "Steve /cspy");
        assertEquals("[Alex] Editing the blacklist has been disabled via the config!\n"
                + "[Alex] You will now see other players' commands!\n"
                + "[Alex] time will now be ignored!\n"
                + "[Alex] cspy will now be ignored!\n"
                + "[Alex] fly is not a valid command!\n"
                + "[Alex] time is already on the blacklist!\n"
                + "[Alex] Usage: /cspy ignore <command>\n"
                + "[Steve] Unknown command.\n"
                + "[Steve] You do not have permission to execute this command!\n", output());
        assertTrue(config().contains("blacklist:\n- time\n- cspy\n"));
    }

    @Test
    public void watchTakesCommandsOffTheBlacklist() throws Exception {
        // Enabling once writes config.yml, so the edits below have a file to change; before that,
        // config() throws NoSuchFileException.
        start();
        editConfig("edit-blacklist-in-game: 'false'", "edit-blacklist-in-game: 'true'");
        editConfig("blacklist: []", "blacklist: [time]");
        start("op Alex", "join Alex", "join Steve", "Alex /cspy", "Steve /time set day", "Alex /cspy watch /time",
                "Steve /time set day", "Alex /cspy watch time", "Alex /cspy watch");
        assertEquals("[Alex] You will now see other players' commands!\n"
                + "[Steve] Unknown command.\n"
                + "[Alex] time is no longer on the blacklist!\n"
                + "[Alex] [Command Spy] Steve -> time set day\n"
                + "[Steve] Unknown command.\n"
                + "[Alex] time is not on the blacklist!\n"
                + "[Alex] Usage: /cspy watch <command>\n", output());
        assertTrue(config().contains("blacklist: []\n"));
    }

    @Test
    public void cspyNameTogglesOnlineAndKnownOfflinePlayers() throws Exception {
        // Bob joined and quit, so he is a known offline player; Nobody never joined.
        start("op Alex", "join Alex", "join Steve", "join Bob", "quit Bob", "Alex /cspy Bob", "Alex /cspy Nobody",
                "Alex /cspy Steve", "Alex /time set day", "Alex /cspy Steve", "join Bob", "Alex /time set day");
        // Steve is told of the /cspy Steve that turns him off, since the event fires first; Bob,
        // made a spy while offline, gets reports once he rejoins.
        assertEquals("[Alex] Bob will now see other players' commands!\n"
                + "[Alex] Player not found!\n"
                + "[Alex] Steve will now see other players' commands!\n"
                + "[Steve] [Command Spy] Alex -> time set day\n"
                + "[Alex] Unknown command.\n"
                + "[Steve] [Command Spy] Alex -> cspy Steve\n"
                + "[Alex] Steve will no longer see other players' commands!\n"
                + "[Bob] [Command Spy] Alex -> time set day\n"
                + "[Alex] Unknown command.\n", output());
    }

    @Test
    public void reloadAppliesEditsOnDisk() throws Exception {
        start("op Alex", "join Alex", "Alex /cspy ignore time");
        editConfig("edit-blacklist-in-game: 'false'", "edit-blacklist-in-game: 'true'");
        type("Alex /cspy reload", "Alex /cspy ignore time");
        assertEquals("[Alex] Editing the blacklist has been disabled via the config!\n"
                + "[Alex] Config reloaded!\n"
                + "[Alex] time will now be ignored!\n", output());
        assertTrue(config().contains("blacklist:\n- time\n"));
        // The save made by the ignore kept the switch as it was edited on disk.
        assertTrue(config().contains("edit-blacklist-in-game: 'true'"));
    }

    @Test
    public void reportsFollowTheConfigSwitchesAndBlacklistPrefixes() throws Exception {
        // Op after join still counts: a player's permission is looked up by name on each check.
        start("join Alex", "join Steve", "op Alex", "Alex /cspy");
        output();
        type("Steve /fly", "Steve /time set day");
        assertEquals("[Steve] Unknown command.\n[Alex] [Command Spy] Steve -> time set day\n[Steve] Unknown command.\n",
                output());

        editConfig("ignore-false-commands: 'true'", "ignore-false-commands: 'false'");
        editConfig("ignore-non-plugin-commands: 'false'", "ignore-non-plugin-commands: 'true'");
        editConfig("blacklist: []", "blacklist: [msg]");
        // Alex is still a spy from the file; fly is now reported, time is not, and msgall, though
        // unknown like fly, stays unreported with msg on the blacklist.
        start("join Alex", "join Steve", "Steve /fly", "Steve /time set day", "Steve /msgall hi");
        assertEquals("[Alex] [Command Spy] Steve -> fly\n[Steve] Unknown command.\n[Steve] Unknown command.\n"
                + "[Steve] Unknown command.\n", output());
    }
}
