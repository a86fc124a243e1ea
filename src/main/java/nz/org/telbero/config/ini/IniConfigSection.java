package nz.org.telbero.config.ini;

import java.net.URI;
import java.util.List;

import lombok.Getter;
import nz.org.telbero.config.ConfigSection;
import nz.org.telbero.ini.Section;

/**
 * A parsed ini section under its final name, e.g. "model flood" for section [flood] of an
 * imported models file.
 */
public class IniConfigSection implements ConfigSection {

    @Getter
    private final URI location;
    @Getter
    private final String name;
    private final Section section;

    public IniConfigSection(URI location, String name, Section section) {
        this.location = location;
        this.name = name;
        this.section = section;
    }

    @Override
    public List<String> getAll(String key) {
        return section.getAll(key);
    }
}
