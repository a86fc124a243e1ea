// Stands in for GeoTools: a CRS held as its WKT tree. Two are equal when their WKT is.
package org.geotools.referencing.crs;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.wkt.Element;
import org.geotools.referencing.wkt.Formattable;

public record WktCRS(Element wkt) implements CoordinateReferenceSystem, Formattable {
    @Override
    public String toWKT(int indentation) {
        return wkt.format(indentation);
    }

    @Override
    public String toString() {
        return toWKT(0);
    }
}
