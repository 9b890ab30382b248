/* Stand-in for the Bukkit API: top-level keys of a YAML file. */
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Unparsable YAML is dropped silently here, whereas Bukkit logs it.
            config.values.putAll(new Yaml().<Map<String, Object>>load(Files.readString(file.toPath())));
        } catch (Exception e) {
            // Left empty, as for a new file.
        }
        return config;
    }

    public String getString(String path) { return values.containsKey(path) ? "" + values.get(path) : null; }

    public int getInt(String path, int def) { return (int) getDouble(path, def); }

    public long getLong(String path, long def) { return (long) getDouble(path, def); }

    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }

    public void set(String path, Object value) { values.put(path, value); }

    public void save(File file) throws IOException { Files.writeString(file.toPath(), new Yaml().dumpAsMap(values)); }
}
