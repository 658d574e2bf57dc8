// Stand-in for the Bukkit API's FileConfiguration: top-level keys only, as CommandSpy uses. Not Bukkit.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        return values.get(path);
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    /** The list at path, or null when there is none. */
    public List<?> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    /** The list at path as strings, empty when there is none. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                // Every item is kept; Bukkit drops items that are not strings or primitives.
                strings.add(String.valueOf(o));
            }
        }
        return strings;
    }

    public Options options() {
        return new Options();
    }

    public abstract void save(File file) throws IOException;

    /** This stand-in has no default values, so copying them changes nothing. */
    public static class Options {
        public Options copyDefaults(boolean value) {
            return this;
        }
    }
}
