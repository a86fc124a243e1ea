// Stands in for GeoTools: maps JTS geometries and their classes to shape types.
package org.geotools.data.shapefile.shp;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public final class JTSUtilities {
    private JTSUtilities() {
    }

    /** 3 when any coordinate has a z, else 2. */
    public static int guessCoorinateDims(Coordinate[] coordinates) {
        for (Coordinate c : coordinates) {
            if (!Double.isNaN(c.getZ())) {
                return 3;
            }
        }
        return 2;
    }

    /** The 2D shape type for the geometry; dims is ignored, as z is not written. */
    public static ShapeType getShapeType(Geometry geometry, int dims) throws ShapefileException {
        ShapeType type = getShapeType(geometry.getClass());
        if (type == ShapeType.UNDEFINED) {
            throw new ShapefileException("No shape type for a " + geometry.getGeometryType());
        }
        return type;
    }

    /** UNDEFINED for a class that is not one of the point, line or polygon classes, e.g. Geometry. */
    public static ShapeType getShapeType(Class<?> geometryClass) {
        if (Point.class.isAssignableFrom(geometryClass)) {
            return ShapeType.POINT;
        }
        if (MultiPoint.class.isAssignableFrom(geometryClass)) {
            return ShapeType.MULTIPOINT;
        }
        if (LineString.class.isAssignableFrom(geometryClass) || MultiLineString.class.isAssignableFrom(geometryClass)) {
            return ShapeType.ARC;
        }
        if (Polygon.class.isAssignableFrom(geometryClass) || MultiPolygon.class.isAssignableFrom(geometryClass)) {
            return ShapeType.POLYGON;
        }
        return ShapeType.UNDEFINED;
    }
}
