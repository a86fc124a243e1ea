// Stands in for GeoTools: holds a generic cartesian 2D CRS, x east and y north, for data with no known CRS.
package org.geotools.referencing.crs;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.wkt.Element;

public final class DefaultEngineeringCRS {
    public static final CoordinateReferenceSystem GENERIC_2D = new WktCRS(Element.parse(
        "LOCAL_CS[\"Generic cartesian 2D\", LOCAL_DATUM[\"Unknown\", 0], UNIT[\"m\", 1.0],"
        + " AXIS[\"x\", EAST], AXIS[\"y\", NORTH]]"));

    private DefaultEngineeringCRS() {
    }
}
