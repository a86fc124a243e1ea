// Stands in for GeoTools: holds WGS 84 as a geographic CRS with longitude first, then latitude.
package org.geotools.referencing.crs;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.wkt.Element;

public final class DefaultGeographicCRS {
    public static final CoordinateReferenceSystem WGS84 = new WktCRS(Element.parse("GEOGCS[\"WGS 84\","
        + " DATUM[\"WGS_1984\", SPHEROID[\"WGS 84\", 6378137.0, 298.257223563]], PRIMEM[\"Greenwich\", 0.0],"
        + " UNIT[\"degree\", 0.017453292519943295], AXIS[\"Longitude\", EAST], AXIS[\"Latitude\", NORTH]]"));

    private DefaultGeographicCRS() {
    }
}
