// Stand-in for Bukkit's Server and for the host: it loads plugins/*.jar and runs console lines.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements PluginManager {
    private final File folder;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Sender> players = new LinkedHashMap<>();
    private final Sender console = new Sender("CONSOLE", true);

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        // Replaces any earlier server, while Bukkit.setServer refuses to redefine it; each call to
        // the test's start depends on this.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        var server = new Server(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(jar);
        }
        var in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    public void load(File jarOrFolder) throws Exception {
        var loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        var description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        var logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { out.println("[" + description.getName() + "] " + record.getLevel() + ": " + record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        var plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()), logger);
        plugins.add(plugin);
        plugin.setEnabled(true);
    }

    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    // join NAME [op], as NAME /command, tab NAME BUFFER, or else a console command.
    public void run(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join")) {
            players.put(words[1], new Sender(words[1], words.length > 2 && words[2].equals("op")));
            callEvent(new PlayerJoinEvent(players.get(words[1])));
        } else if (words[0].equals("as")) {
            dispatch(players.get(words[1]), words[2]);
        } else if (words[0].equals("tab")) {
            var event = new TabCompleteEvent(words[2], new ArrayList<>(players.keySet()));
            callEvent(event);
            out.println(event.getCompletions());
        } else {
            dispatch(console, line);
        }
    }

    private void dispatch(Sender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        for (JavaPlugin plugin : plugins) {
            String name = words[0].toLowerCase().replace(plugin.getDescription().getName().toLowerCase() + ":", "");
            for (var command : plugin.getDescription().getCommands().entrySet()) {
                if (command.getKey().equals(name) || ((List<?>) command.getValue().getOrDefault("aliases", List.of())).contains(name)) {
                    // The boolean from onCommand is dropped, so false prints no usage line as
                    // Bukkit would.
                    plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /**
     * Listeners are called in registration order, and EventHandler's priority is ignored, unlike
     * Bukkit, which orders handlers by it.
     */
    private void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        out.println("Could not pass event: " + e.getCause());
                    }
                }
            }
        }
    }

    /**
     * The plugin argument is ignored, so stop leaves a disabled plugin's listeners registered,
     * unlike Bukkit.
     */
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    public PluginManager getPluginManager() { return this; }
    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    // To the console and each player holding the permission (every player when it is null).
    public int broadcast(String message, String permission) {
        var receivers = new ArrayList<>(players.values());
        receivers.add(0, console);
        receivers.removeIf(receiver -> permission != null && !receiver.hasPermission(permission));
        receivers.forEach(receiver -> receiver.sendMessage(message));
        return receivers.size();
    }

    // An operator, like the console, holds every permission; other players hold none.
    private class Sender implements Player {
        private final String name;
        private final boolean op;

        Sender(String name, boolean op) { this.name = name; this.op = op; }

        public void sendMessage(String message) { out.println((this == console ? "" : "[" + name + "] ") + message); }
        public void sendMessage(String[] messages) { Arrays.stream(messages).forEach(this::sendMessage); }
        public String getName() { return name; }
        public boolean hasPermission(String name) { return op; }
    }
}
