package nz.org.telbero.config.ini4j;

import java.net.URI;
import java.util.List;

import org.ini4j.Profile;

import lombok.Getter;
import nz.org.telbero.config.ConfigSection;

/**
 * A section read by the legacy parser.
 */
public class Ini4jConfigSection implements ConfigSection, Ini4jConfigConstants {

    @Getter
    private final URI location;
    private final Profile.Section section;

    public Ini4jConfigSection(URI location, Profile.Section section) {
        this.location = location;
        this.section = section;
    }

    @Override
    public String getName() {
        return section.getName();
    }

    @Override
    public List<String> getAll(String key) {
        return section.containsKey(key) ? section.getAll(key) : null;
    }
}
