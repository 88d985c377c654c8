/*
 * Sets up a server plugin that adds three commands and a few supporting helpers. On enable it
 * registers itself for events and starts bStats metrics. It then queries the Spigot update
 * endpoint and keeps the result in static fields, which the join handler reads later. It also
 * loads the "consolesay" prefix from config, writing a default first if the key is absent.
 * onCommand dispatches help, creload and consolesay by command name, relying on the static helpers
 * createList and checkEquals.
 */
package vb.$consolecommands;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A single instance is kept statically so the static helpers can reach the plugin's config, data
 * folder and description; getInstance returns null until onEnable has run.
 */
public class PluginMain extends JavaPlugin implements Listener {
private static PluginMain instance;

/**
 * Prepended to every consolesay broadcast; stays null until onEnable reads the config.
 */
public static Object consoleSayPrefix = null;
/**
 * Holds the Boolean from hasSpigotUpdate and is cast back at each use.
 */
public static Object updateAvailable;
public static Object latestVersion;

public void onEnable() {
    instance = this;
    // Without this registration, onTabComplete and onPlayerJoin would receive no events.
    getServer().getPluginManager().registerEvents(this, this);


    try {
        new Metrics(getInstance(),16427);
        // Two separate requests are made; the check treats any case-insensitive mismatch between
        // the installed version and the fetched token as an update, whether it is older or newer.
        updateAvailable = hasSpigotUpdate("105293");
        latestVersion = getSpigotVersion("105293");

        if (((Boolean) updateAvailable)) {
            getInstance().getLogger().warning("Excuse me...");
            getInstance().getLogger().warning("A new version of Console Commands is available for download.");
            getInstance().getLogger().warning("Download Link: https://dev.bukkit.org/projects/console-commands/files");
            getInstance().getLogger().warning("If your version is above the version listed below, then wait 3-4 hours and this will stop being sent.");
            getInstance().getLogger().warning(("Latest Version: " + String.valueOf(latestVersion)));
        }

        // The default is written only when the key is absent, so a prefix the user edited survives
        // restarts; saveConfig persists it to disk.
        if (!(getInstance().getConfig().isSet("consolesay"))) {
            getInstance().getConfig().set("consolesay", "\u00a74\u00a7l(CONSOLE)\u00a7b:\u00a7f ");
            getInstance().saveConfig();
        }

        // Keeps the in-memory prefix non-null whenever the config lookup yields null.
        if (getInstance().getConfig().get("consolesay") == null) {
            consoleSayPrefix = "\u00a74\u00a7l(CONSOLE)\u00a7b:\u00a7f ";
        } else {
            consoleSayPrefix = getInstance().getConfig().get("consolesay");
        }

        getInstance().getLogger().info("Console Commands was successfully loaded.");
    } catch (Exception e) {
        e.printStackTrace();
    }
}

public void onDisable() {

}

/**
 * Every branch returns true, so Bukkit never prints the command's usage text, even for names not
 * handled here.
 */
public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
    if (command.getName().equalsIgnoreCase("help")) {
        List<String> helpCommands = null;
        try {
            helpCommands = new ArrayList<>(Arrays.asList("creload", "consolesay", "help"));
            // createList copies the String array, so an empty result means no argument was given
            // and the summary is shown; for example, "/help CReload" is lowercased to "creload"
            // and shows that entry.
            if (!createList(commandArgs).isEmpty()) {
                // Only the first argument is considered; any further arguments are ignored.
                if (helpCommands.contains((commandArgs.length > 0 ? commandArgs[0] : null).toLowerCase())) {
                    if (checkEquals((commandArgs.length > 0 ? commandArgs[0] : null).toLowerCase(), "help")) {
                        commandSender.sendMessage(new String[] {"\u00a74\u00a7l[Console Commands]\u00a7r", "Command name: help", "Usage: /help {command}", "Description: Help for all console commands related stuff"});
                    } else if (checkEquals((commandArgs.length > 0 ? commandArgs[0] : null).toLowerCase(), "creload")) {
                        commandSender.sendMessage(new String[] {"\u00a74\u00a7l[Console Commands]\u00a7r", "Command name: creload", "Usage: /creload", "Description: Reloads the config.yml file"});
                    } else if (checkEquals((commandArgs.length > 0 ? commandArgs[0] : null).toLowerCase(), "consolesay")) {
                        commandSender.sendMessage(new String[] {"\u00a74\u00a7l[Console Commands]\u00a7r", "Command name: consolesay", "Usage: /consolesay {message} OR /csay {message}", "Description: Say stuff as console or whatever is set in the config."});
                    }
                } else {
                    commandSender.sendMessage("\u00a74\u00a7lUh oh!\u00a74\u00a7r That command doesn\'t seem to exist..");
                }
            } else {
                commandSender.sendMessage(new String[] {"\u00a74\u00a7l[Console Commands]\u00a7r", "\u00a7eDo /help {command} for more information about a certain command.\u00a7r", "/help - What your seeing right here.", "/creload - Reloads the config.yml file", "/consolesay - Say stuff as console or whatever is set in the config."});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    if (command.getName().equalsIgnoreCase("creload")) {
        try {
            getInstance().reloadConfig();
            // Re-reads the prefix after reloading so that consolesay picks up the edited value
            // without a restart.
            consoleSayPrefix = getInstance().getConfig().get("consolesay");
            // Only senders holding the creload permission see the broadcast; the log line records
            // the reloader's name separately.
            Bukkit.broadcast(("\u00a74\u00a7l[ConsoleCommands]\u00a7b >> \u00a7fConfiguration was reloaded by " + commandSender.getName() + " successfully!"), "consolecommands.command.creload");
            getInstance().getLogger().warning(("Configuration was reloaded by " + commandSender.getName() + " successfully! "));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    if (command.getName().equalsIgnoreCase("consolesay")) {
        try {
            // Arguments are joined with single spaces, so ["hi", "all"] becomes the prefix
            // followed by "hi all"; no arguments sends the prefix alone.
            Bukkit.broadcastMessage((String.valueOf(consoleSayPrefix) + String.join(" ", createList(commandArgs))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    return true;
}

/**
 * Does nothing with its arguments.
 */
public static void procedure(String procedure, List procedureArgs) throws Exception {
}

/**
 * Always returns null.
 */
public static Object function(String function, List functionArgs) throws Exception {
    return null;
}

// Wraps lists, arrays, collections, iterators or single values into a list
public static List createList(Object obj) {
    // A List is returned as-is rather than copied, so changes to the result are also seen by the
    // caller.
    if (obj instanceof List) {
        return (List) obj;
    }
    List list = new ArrayList();
    // Reflection reads arrays element by element, so primitive arrays work too and their values
    // are boxed.
    if (obj.getClass().isArray()) {
        int length = Array.getLength(obj);
        for (int i = 0; i < length; i++) {
            list.add(Array.get(obj, i));
        }
    } else if (obj instanceof Collection) {
        list.addAll((Collection) obj);
    } else if (obj instanceof Iterator) {
        ((Iterator) obj).forEachRemaining(list::add);
    } else {
        list.add(obj);
    }
    return list;
}

/**
 * Copies the classpath resource at the same relative path into the data folder, only when the
 * target is missing; an existing file is never overwritten.
 */
public static void createResourceFile(String path) {
    Path file = getInstance().getDataFolder().toPath().resolve(path);
    if (Files.notExists(file)) {
        try {
            try (InputStream inputStream = PluginMain.class.getResourceAsStream(("/" + path))) {
                Files.createDirectories(file.getParent());
                Files.copy(inputStream, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

public static PluginMain getInstance() {
    return instance;
}

@EventHandler(priority = EventPriority.NORMAL)
public void onTabComplete(TabCompleteEvent event) throws Exception {
    // The buffer must match exactly, trailing space included, so "/help c" leaves the server's
    // completions untouched.
    if (checkEquals(event.getBuffer(), "/help ") || checkEquals(event.getBuffer(), "/consolecommands:help ")) {
        event.setCompletions(new ArrayList<>(Arrays.asList("help", "creload", "consolesay")));
    }
}

@EventHandler(priority = EventPriority.NORMAL)
public void onPlayerJoin(PlayerJoinEvent event) throws Exception {
    // Players are notified only when they hold the "operator" permission and the startup check
    // found a differing version.
    if (event.getPlayer().hasPermission("operator") && ((Boolean) updateAvailable)) {
        event.getPlayer().sendMessage(new String[] {"\u00a74\u00a7l[Console Commands]\u00a7r", "\u00a7eA new version of Console Commands is available to download.", "\u00a7eDownload Link: \u00a79\u00a7uhttps://dev.bukkit.org/projects/console-commands/files", "If your version is above the version listed below, then wait 3-4 hours and this will stop being sent.", ("\u00a7eLatest Version: \u00a7a" + String.valueOf(latestVersion))});
    }
}

// Falls back to the installed version when the lookup fails
public static String getSpigotVersion(String resourceId) {
    // The base address can be overridden through the consolecommands.updateUrl system property,
    // with resourceId appended to it; only the first whitespace-delimited token of the response is
    // used.
    String newVersion = getInstance().getDescription().getVersion();

    try (InputStream inputStream = new URL(System.getProperty("consolecommands.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
        if (scanner.hasNext()) {
            newVersion = scanner.next();
        }
    } catch (IOException ioException) {
        ioException.printStackTrace();
    }

    return newVersion;
}

public static boolean hasSpigotUpdate(String resourceId) {
    // Stays false when the response is empty or the request throws an IOException.
    boolean hasUpdate = false;

    try (InputStream inputStream = new URL(System.getProperty("consolecommands.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
        if (scanner.hasNext()) {
            hasUpdate = !getInstance().getDescription().getVersion().equalsIgnoreCase(scanner.next());
        }
    } catch (IOException ioException) {
        ioException.printStackTrace();
        hasUpdate = false;
    }

    return hasUpdate;
}

// Numbers are compared by value regardless of their boxed type
public static boolean checkEquals(Object o1, Object o2) {
    // Returns false if either side is null, including when both are null.
    if (o1 == null || o2 == null) {
        return false;
    }
    if (!(o1 instanceof Number) || !(o2 instanceof Number)) {
        return o1.equals(o2);
    }
    // For example, Integer 3 and Double 3.0 compare equal here, while the String "3" against
    // Integer 3 falls through to equals above and returns false.
    return ((Number) o1).doubleValue() == ((Number) o2).doubleValue();
}

}
