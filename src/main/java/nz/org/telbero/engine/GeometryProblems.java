package nz.org.telbero.engine;

import java.net.URI;

import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/**
 * Problems with geometries and their CRSs.
 */
public interface GeometryProblems extends ProblemFactory {

    static GeometryProblems get() {
        return Problems.get(GeometryProblems.class);
    }

    Problem cannotReproject(CoordinateReferenceSystem from, CoordinateReferenceSystem to);

    /**
     * Geometries written to storedAt came in more than one CRS; all are written in crs.
     */
    Problem crsMixtureReprojected(URI storedAt, CoordinateReferenceSystem crs);
}
