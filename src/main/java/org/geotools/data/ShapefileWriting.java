// The project's own helper for ShapefileWriter2 (not a GeoTools class): picks the dbf column for a Java class.
package org.geotools.data;

import java.math.BigDecimal;
import java.util.Date;

import org.geotools.data.shapefile.dbf.DbaseFileException;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

public final class ShapefileWriting {

    private ShapefileWriting() {
    }

    /**
     * Adds a column named name for values of javaClass: text, integer, floating, decimal, boolean
     * or date, and text for anything else.
     *
     * @return true when the class has no dbf type, so its values must be written with toString()
     */
    public static boolean addDbfHeader(Class<?> javaClass, String name, DbaseFileHeader header)
            throws DbaseFileException {
        if (javaClass == String.class) {
            header.addColumn(name, 'C', 254, 0);
        } else if (javaClass == Long.class) {
            header.addColumn(name, 'N', 19, 0);
        } else if (javaClass == Double.class || javaClass == BigDecimal.class) {
            header.addColumn(name, 'N', 33, 15);
        } else if (javaClass == Boolean.class) {
            header.addColumn(name, 'L', 1, 0);
        } else if (Date.class.isAssignableFrom(javaClass)) {
            header.addColumn(name, 'D', 8, 0);
        } else {
            header.addColumn(name, 'C', 254, 0);
            return true;
        }
        return false;
    }
}
