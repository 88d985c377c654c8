// Stand-in for Bukkit's YamlConfiguration: top-level keys, read and saved with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.*;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        var config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> map = new Yaml().load(reader);
            if (map != null) {
                config.values.putAll(map);
            }
        } catch (IOException e) {
            // No file yet: an empty configuration.
        }
        return config;
    }

    public boolean isSet(String path) { return values.containsKey(path); }
    /**
     * Setting null stores a null entry, so isSet stays true, unlike Bukkit, where null removes the
     * key.
     */
    public void set(String path, Object value) { values.put(path, value); }
    public Object get(String path) { return values.getOrDefault(path, defaults.get(path)); }
    public void addDefault(String path, Object value) { defaults.put(path, value); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean ? (Boolean) get(path) : def; }
    public String getString(String path) { return get(path) == null ? null : get(path).toString(); }
    public YamlConfigurationOptions options() { return options; }

    public void save(File file) throws IOException {
        var saved = new LinkedHashMap<>(values);
        if (options.copyDefaults) {
            defaults.forEach(saved::putIfAbsent);
        }
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        var dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.toPath().getParent());
        Files.writeString(file.toPath(), header + new Yaml(dumperOptions).dump(saved));
    }
}
