package nz.org.telbero.ini;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * A [section] of an ini file: its keys, each with its values in order.
 */
public class Section {

    @Getter
    private final String name;
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    public Section(String name) {
        this.name = name;
    }

    void add(String key, String value) {
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * Every value of the key, or null when it is missing.
     */
    public List<String> getAll(String key) {
        return values.get(key);
    }
}
