// Stands in for GeoTools: a dBase file that cannot be written as asked.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;

public class DbaseFileException extends IOException {
    public DbaseFileException(String message) {
        super(message);
    }
}
