package nz.org.telbero.engine.output;

import java.net.URI;
import java.util.Optional;

import nz.org.telbero.problem.ProblemSink;
import nz.org.telbero.problem.Problems;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Geometry;

/**
 * Swaps x and y of geometries in a CRS whose first axis is north, so files get east first, as
 * shapefile readers expect.
 */
public class AxisSwapper {

    private final CoordinateReferenceSystem newCrs;
    private final MathTransform swap;

    private AxisSwapper(CoordinateReferenceSystem newCrs, MathTransform swap) {
        this.newCrs = newCrs;
        this.swap = swap;
    }

    /**
     * A swapper when the CRS has north first, else empty. A swap that cannot be made is logged
     * against the file at storedAt, which then keeps the CRS's own order.
     */
    public static Optional<AxisSwapper> getForceXY(CoordinateReferenceSystem crs, URI storedAt, ProblemSink problemSink) {
        if (CRS.getAxisOrder(crs) != CRS.AxisOrder.NORTH_EAST) {
            return Optional.empty();
        }
        CoordinateReferenceSystem newCrs = CRS.swapAxes(crs);
        try {
            return Optional.of(new AxisSwapper(newCrs, CRS.findMathTransform(crs, newCrs)));
        } catch (FactoryException e) {
            problemSink.log(Problems.caught(e).affecting(storedAt));
            return Optional.empty();
        }
    }

    /**
     * The CRS, east first, that swapped geometries are in.
     */
    public CoordinateReferenceSystem getNewCrs() {
        return newCrs;
    }

    public Geometry swapAxis(Geometry geom) {
        return JTS.transform(geom, swap);
    }
}
