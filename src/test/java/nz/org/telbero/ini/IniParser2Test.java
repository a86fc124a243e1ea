/*
 * Checks that IniParser2 keeps every occurrence of repeated keys and repeated sections, and that
 * it rejects lines that are neither a section header nor a key before any section.
 */
package nz.org.telbero.ini;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.TelberoException;

class IniParser2Test {

    @Test
    void keepsRepeatedKeysAndSections() {
        // CRLF line ends, ';' and '#' comment lines, a value split only at its first '=' (so "2 =
        // two" stays whole), an empty value, and a second [a] kept as its own section.
        IniFile ini = new IniParser2().parse("; top\r\n[a]\r\nx = 1\r\n# note\r\nx = 2 = two\r\ny =\r\n[a]\r\nx=3\r\n");
        assertEquals(2, ini.getSections().size());
        Section first = ini.getSections().get(0);
        assertEquals("a", first.getName());
        assertEquals(List.of("1", "2 = two"), first.getAll("x"));
        assertEquals(List.of(""), first.getAll("y"));
        // A key that never appears gives null, not an empty list.
        assertNull(first.getAll("z"));
        assertEquals(List.of("3"), ini.getSections().get(1).getAll("x"));
    }

    @Test
    void rejectsLinesThatAreNeitherSectionsNorKeys() {
        assertThrows(TelberoException.class, () -> new IniParser2().parse("[a]\njust words\n"));
        // A key line before any section header is rejected.
        assertThrows(TelberoException.class, () -> new IniParser2().parse("x = before any section\n"));
    }
}
