/*
 * Checks that MapLookupTable gives the mapped value for a present key and null, not an exception,
 * for a missing one.
 */
package nz.org.telbero.defaults.lookup;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.types.Types;

class MapLookupTableTest {

    @Test
    void looksUpPresentAndMissingKeys() {
        MapLookupTable table = new MapLookupTable(Map.of("timber", 0.8), Types.TEXT, Types.FLOATING);
        assertEquals(0.8, table.lookup("timber"));
        assertNull(table.lookup("steel"));
    }
}
