// Stands in for GeoTools: the point, multipoint, polyline and polygon handlers, as one class that
// measures and writes each geometry as its own shape type. 2D only.
package org.geotools.data.shapefile.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Area;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

class SimpleShapeHandler implements ShapeHandler {
    @Override
    public int getLength(Object geometry) {
        Geometry g = (Geometry) geometry;
        if (g.isEmpty()) {
            return 4;
        }
        switch (JTSUtilities.getShapeType(g.getClass())) {
            case POINT:
                return 20;
            case MULTIPOINT:
                return 40 + 16 * g.getNumPoints();
            default:
                List<Coordinate[]> parts = parts(g);
                return 44 + 4 * parts.size() + 16 * countPoints(parts);
        }
    }

    @Override
    public void write(ByteBuffer buffer, Object geometry) {
        Geometry g = (Geometry) geometry;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // An empty geometry has no coordinates to write, so it becomes a null shape.
        if (g.isEmpty()) {
            buffer.putInt(0);
            return;
        }
        ShapeType type = JTSUtilities.getShapeType(g.getClass());
        buffer.putInt(type.id);
        if (type == ShapeType.POINT) {
            Coordinate c = g.getCoordinate();
            buffer.putDouble(c.x).putDouble(c.y);
            return;
        }
        Envelope box = g.getEnvelopeInternal();
        buffer.putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
        if (type == ShapeType.MULTIPOINT) {
            Coordinate[] points = g.getCoordinates();
            buffer.putInt(points.length);
            putPoints(buffer, points);
            return;
        }
        List<Coordinate[]> parts = parts(g);
        buffer.putInt(parts.size()).putInt(countPoints(parts));
        int start = 0;
        for (Coordinate[] part : parts) {
            buffer.putInt(start);
            start += part.length;
        }
        for (Coordinate[] part : parts) {
            putPoints(buffer, part);
        }
    }

    /** The lines, or the rings of each polygon: its shell clockwise, then its holes counter-clockwise. */
    private static List<Coordinate[]> parts(Geometry g) {
        List<Coordinate[]> parts = new ArrayList<>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon polygon) {
                addRing(parts, polygon.getExteriorRing(), true);
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    addRing(parts, polygon.getInteriorRingN(h), false);
                }
            } else if (!part.isEmpty()) {
                parts.add(part.getCoordinates());
            }
        }
        return parts;
    }

    private static void addRing(List<Coordinate[]> parts, LineString ring, boolean clockwise) {
        if (ring.isEmpty()) {
            return;
        }
        // The signed area is positive for a clockwise ring. reverse() copies, leaving the input as it was.
        boolean isClockwise = Area.ofRingSigned(ring.getCoordinates()) > 0;
        parts.add(isClockwise == clockwise ? ring.getCoordinates() : ring.reverse().getCoordinates());
    }

    private static int countPoints(List<Coordinate[]> parts) {
        int count = 0;
        for (Coordinate[] part : parts) {
            count += part.length;
        }
        return count;
    }

    private static void putPoints(ByteBuffer buffer, Coordinate[] points) {
        for (Coordinate c : points) {
            buffer.putDouble(c.x).putDouble(c.y);
        }
    }
}
