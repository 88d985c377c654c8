package vb.$consolecommands;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PluginMainTest {
    /**
     * The consolesay prefix expected in a fresh config.yml and in front of every csay message
     * until the file is edited.
     */
    private static final String PREFIX = "\u00a74\u00a7l(CONSOLE)\u00a7b:\u00a7f ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * All server output lands here through an autoflushing PrintStream, so it can be read right
     * after each call.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        System.setProperty("bstats.relocatecheck", "false"); // bStats is not relocated in the test classes.
        // A directory's file URI ends in a slash, so the plugin can add the resource id as a file
        // name, as path("105293") does in the update tests.
        System.setProperty("consolecommands.updateUrl", folder.getRoot().toURI().toString());
        out.reset();
        server = new Server(folder.getRoot(), new PrintStream(out, true, UTF_8));
        // The plugin is enabled during load, which writes config.yml under
        // plugins/ConsoleCommands.
        server.load(new File("target/classes"));
    }

    private String run(String... lines) {
        out.reset();
        // Lines run in the given order, so a join must come before any command that names that
        // player.
        Arrays.stream(lines).forEach(server::run);
        return out.toString(UTF_8);
    }

    private Path path(String name) {
        return folder.getRoot().toPath().resolve(name);
    }

    @Test
    public void startWritesTheDefaultPrefixAndKeepsAnEditedOne() throws Exception {
        Path config = path("plugins/ConsoleCommands/config.yml");
        // A fresh config holds only the default key, and the assertion compares the whole file.
        assertEquals("consolesay: '" + PREFIX + "'\n", Files.readString(config));
        Files.writeString(config, "consolesay: '[Edited] '\n");
        server.stop();
        // The temporary folder stays the same within a test, so the rebuilt server loads the
        // edited file; start also clears the buffer, so the next assertion sees only the new load.
        start();
        assertTrue(out.toString(UTF_8).contains("INFO: Console Commands was successfully loaded."));
        assertEquals("[Edited] hi\n", run("csay hi"));
    }

    @Test
    public void helpExplainsEachCommand() {
        assertTrue(run("help").contains("\n/creload - Reloads"));
        assertTrue(run("help creload").contains("\nUsage: /creload\n"));
        assertTrue(run("help consolesay").contains(" OR /csay {message}\n"));
        assertTrue(run("help help").contains("\nUsage: /help {command}\n"));
        assertTrue(run("help nosuch").contains("doesn't seem to exist"));
        // Help lookups must ignore case.
        assertEquals(run("help creload"), run("help CReload"));
    }

    @Test
    public void creloadAppliesTheEditedPrefixAndTellsOnlyOperators() throws Exception {
        // In the stub Alice, as an operator, holds every permission and Bob holds none.
        run("join Alice op", "join Bob");
        Files.writeString(path("plugins/ConsoleCommands/config.yml"), "consolesay: '[Edited] '");
        String reload = run("creload");
        assertTrue(reload.contains("\n[Alice] \u00a74\u00a7l[ConsoleCommands]"));
        assertFalse(reload.contains("[Bob]"));
        assertTrue(run("csay hi").startsWith("[Edited] hi\n"));
    }

    @Test
    public void consolesayReachesTheConsoleAndEveryPlayer() {
        run("join Bob");
        // The console line has no name tag and comes before Bob's, because broadcast puts the
        // console first.
        assertEquals(PREFIX + "hello world\n[Bob] " + PREFIX + "hello world\n", run("csay hello world"));
        assertEquals(PREFIX + "hi\n[Bob] " + PREFIX + "hi\n", run("as Bob /consolesay hi"));
    }

    @Test
    public void tabOnHelpOffersTheCommandNames() {
        String names = "[help, creload, consolesay]\n";
        run("join Bob");
        assertEquals(names, run("tab Bob /help "));
        assertEquals(names, run("tab Bob /consolecommands:help "));
        // For csay the printed list equals the stub's default completions, which are the online
        // players' names.
        assertEquals("[Bob]\n", run("tab Bob /csay "));
    }

    @Test
    public void lookupsReadThePublishedVersionOrFallBackToTheInstalledOne() throws Exception {
        // With no file under the update folder, the lookup falls back to 1.0 and reports no
        // update.
        assertFalse(PluginMain.hasSpigotUpdate("105293"));
        assertEquals("1.0", PluginMain.getSpigotVersion("105293"));
        Files.writeString(path("105293"), "2.0");
        assertTrue(PluginMain.hasSpigotUpdate("105293"));
        assertEquals("2.0", PluginMain.getSpigotVersion("105293"));
    }

    @Test
    public void onlyOperatorsAreToldOfANewerVersion() throws Exception {
        assertEquals("", run("join Alice op", "join Bob"));
        Files.writeString(path("105293"), "2.0");
        // A second server is built so that the enable-time check sees the new file; it starts with
        // no players, so both rejoin below.
        start();
        assertTrue(out.toString(UTF_8).contains("WARNING: Latest Version: 2.0\n"));
        String join = run("join Alice op", "join Bob");
        assertTrue(join.contains("[Alice] \u00a7eLatest Version: \u00a7a2.0\n"));
        assertFalse(join.contains("[Bob]"));
    }

    @Test
    public void checkEqualsComparesNumbersByValueAndNullNever() {
        // An Integer 3 and a Double 3.0 count as equal.
        assertTrue(PluginMain.checkEquals(3, 3.0));
        assertTrue(PluginMain.checkEquals("help", "help"));
        assertFalse(PluginMain.checkEquals(null, null));
    }

    @Test
    public void createListWrapsEachKindOfValue() {
        var list = List.of(1, 2);
        // A List is returned unchanged, not copied.
        assertSame(list, PluginMain.createList(list));
        assertEquals(List.of(1, 2), PluginMain.createList(new int[] {1, 2}));
        assertEquals(List.of(1, 2), PluginMain.createList(new ArrayDeque<>(List.of(1, 2))));
        assertEquals(List.of(1, 2), PluginMain.createList(List.of(1, 2).iterator()));
        // A single value becomes a one-element list.
        assertEquals(List.of(5), PluginMain.createList(5));
    }
}
