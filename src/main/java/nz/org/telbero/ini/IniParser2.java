/*
 * Reads ini text into an IniFile one trimmed line at a time, adding each key's value to the most
 * recent section.
 */
package nz.org.telbero.ini;

import java.util.ArrayList;
import java.util.List;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

/**
 * Parses ini text: [section] headers, key = value lines, and # or ; comment lines. A key may
 * repeat, keeping each value.
 */
public class IniParser2 {

    public IniFile parse(String text) {
        List<Section> sections = new ArrayList<>();
        // Accepts \n and \r\n endings; the -1 limit keeps trailing empty lines, which are skipped
        // as blank.
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int equals = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            } else if (line.startsWith("[") && line.endsWith("]")) {
                sections.add(new Section(line.substring(1, line.length() - 1).trim()));
            } else if (equals > 0 && !sections.isEmpty()) {
                // The value is everything after the first '=', so "a = b = c" gives key a and
                // value "b = c".
                sections.get(sections.size() - 1).add(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            } else {
                throw new TelberoException(Problem.error("Line %d is not a [section] or key = value: %s", i + 1, line));
            }
        }
        return new IniFile(sections);
    }
}
