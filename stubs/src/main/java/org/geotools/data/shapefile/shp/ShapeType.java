// Stands in for GeoTools: the 2D shapefile shape types, by their ESRI ids.
package org.geotools.data.shapefile.shp;

import org.locationtech.jts.geom.GeometryFactory;

public enum ShapeType {
    /** Also the null shape: a header with it is valid for a file with no shapes. */
    UNDEFINED(0),
    POINT(1),
    /** Polylines. */
    ARC(3),
    POLYGON(5),
    MULTIPOINT(8);

    public final int id;

    ShapeType(int id) {
        this.id = id;
    }

    /** One handler serves every type, UNDEFINED included, as it goes by each geometry's own type. */
    public ShapeHandler getShapeHandler(GeometryFactory factory) {
        return new SimpleShapeHandler();
    }
}
