/*
 * Tests how SRIDSet numbers coordinate reference systems and reprojects geometries between those
 * numbers. Numbers are given from 1 in the order CRSs are first seen, and an equal CRS found again
 * maps back to the same number. Reprojection is allowed between CRSs that differ only in axis
 * order and refused otherwise.
 */
package nz.org.telbero.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.wkt.Formattable;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

class SRIDSetTest {

    /**
     * WGS 84 with latitude first; it differs from EPSG4326_LONLAT only in its axis order.
     */
    static final String WGS84_LATLON = "GEOGCS[\"WGS 84\", DATUM[\"WGS_1984\", SPHEROID[\"WGS 84\", 6378137.0,"
        + " 298.257223563]], PRIMEM[\"Greenwich\", 0.0], UNIT[\"degree\", 0.017453292519943295],"
        + " AXIS[\"Latitude\", NORTH], AXIS[\"Longitude\", EAST]]";

    SRIDSet sridSet = new SRIDSet();

    @Test
    void numbersCrssAsMetAndSwapsAxesBetweenCrssThatDifferOnlyInAxisOrder() throws Exception {
        // The first CRS seen is numbered 1 and the next distinct one 2.
        int lonLat = sridSet.get(SRIDSet.EPSG4326_LONLAT);
        CoordinateReferenceSystem latLonCrs = CRS.parseWKT(WGS84_LATLON);
        int latLon = sridSet.get(latLonCrs);
        assertEquals(1, lonLat);
        assertEquals(2, latLon);
        // As from a .prj file: the indented WKT reads back as an equal CRS, so the same SRID.
        String prj = ((Formattable) SRIDSet.EPSG4326_LONLAT).toWKT(2);
        assertEquals(lonLat, sridSet.get(CRS.parseWKT(prj)));
        // Looking up a number returns the very CRS instance that was registered.
        assertSame(latLonCrs, sridSet.get(latLon));

        // In lat/lon order the point is (-41, 174). Reprojecting to lon/lat swaps it to (174, -41)
        // and tags the result with the target SRID. The input point is left unchanged.
        Point point = new GeometryFactory().createPoint(new Coordinate(-41, 174));
        point.setSRID(latLon);
        Geometry moved = sridSet.reproject(point, lonLat);
        assertEquals(new Coordinate(174, -41), moved.getCoordinate());
        assertEquals(lonLat, moved.getSRID());
        assertEquals(new Coordinate(-41, 174), point.getCoordinate());
        // The transform from an SRID to itself is the identity, and the one between the two axis
        // orders is not.
        assertTrue(sridSet.getReprojectionTransform(latLon, latLon).isIdentity());
        assertFalse(sridSet.getReprojectionTransform(latLon, lonLat).isIdentity());
    }

    @Test
    void refusesToReprojectBetweenCrssThatDifferMoreThanInAxisOrder() {
        // GENERIC_2D is not WGS 84 in another axis order, so asking for a transform throws a
        // TelberoException with cannotReproject.
        int lonLat = sridSet.get(SRIDSet.EPSG4326_LONLAT);
        int generic = sridSet.get(DefaultEngineeringCRS.GENERIC_2D);
        TelberoException thrown = assertThrows(TelberoException.class,
            () -> sridSet.getReprojectionTransform(lonLat, generic));
        assertEquals("cannotReproject", thrown.getProblem().getCode().name());
    }
}
