package nz.org.telbero.config.ini4j;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * The import keys of a project section and the section prefix each gives.
 */
public interface Ini4jConfigConstants {

    /**
     * Import key to section prefix, e.g. a file listed under "models" has its sections named
     * "model ...".
     */
    Map<String, String> TYPE_PREFIXES = ImmutableMap.of(
            "functions", "function", "models", "model", "bookmarks", "bookmark", "types", "type");

    /**
     * The prefix a file named like an import key gives its sections, e.g. "model" for
     * models.ini; null for any other name.
     */
    default String getWellKnownTypePrefix(String fileName) {
        return fileName.endsWith(".ini") ? TYPE_PREFIXES.get(fileName.substring(0, fileName.length() - 4)) : null;
    }
}
