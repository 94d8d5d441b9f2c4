// Stand-in for the Bukkit API's FileConfiguration: the top-level keys of a YAML file over
// defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values = new HashMap<>();

    public FileConfiguration(InputStream defaults, File file) {
        load(defaults);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException ex) {
                throw new IllegalStateException("Could not read " + file, ex);
            }
        }
    }

    private void load(InputStream in) {
        if (in != null) {
            Map<String, Object> map = new Yaml().load(in);
            if (map != null) {
                values.putAll(map);
            }
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        // Looks only at top-level keys, so a dotted path such as "a.b" is not split into sections
        // the way Bukkit does.
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = values.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }
}
