package nz.org.telbero.config.ini4j;

import java.util.List;

import org.ini4j.Profile;

import nz.org.telbero.ini.Section;

/**
 * A section read by the legacy parser, for IniConfig to name and hold.
 */
public class Ini4jConfigSection extends Section implements Ini4jConfigConstants {

    private final Profile.Section section;

    public Ini4jConfigSection(Profile.Section section) {
        super(section.getName());
        this.section = section;
    }

    @Override
    public List<String> getAll(String key) {
        return section.containsKey(key) ? section.getAll(key) : null;
    }
}
