package nz.org.telbero.config;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import nz.org.telbero.config.ini.IniConfig;

/**
 * A project's configuration: named sections of keys and values.
 */
public interface Config {

    /**
     * No sections, rooted at the current working directory.
     */
    Config EMPTY = empty(Paths.get("").toUri());

    static Config empty(URI rootLocation) {
        return new IniConfig(rootLocation);
    }

    List<ConfigSection> getAll();

    default Optional<ConfigSection> getSection(String name) {
        return getAll().stream().filter(s -> s.getName().equals(name)).findFirst();
    }

    /**
     * Where the configuration was loaded from; relative locations in it resolve against this.
     */
    URI getRootLocation();
}
