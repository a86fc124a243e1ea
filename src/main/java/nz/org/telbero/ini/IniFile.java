package nz.org.telbero.ini;

import java.util.List;

import lombok.Value;

/**
 * The sections of an ini file in file order. A name may appear more than once.
 */
@Value
public class IniFile {
    List<Section> sections;
}
