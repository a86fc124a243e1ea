// Stands in for GeoTools: a geometry or shape type that cannot be written to a shapefile.
package org.geotools.data.shapefile.shp;

import java.io.IOException;

public class ShapefileException extends IOException {
    public ShapefileException(String message) {
        super(message);
    }
}
