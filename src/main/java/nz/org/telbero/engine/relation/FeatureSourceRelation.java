package nz.org.telbero.engine.relation;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import nz.org.telbero.engine.SRIDSet;

import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/**
 * A relation over one layer of a data store. Its geometries are in crs, numbered by the project's
 * SRID set.
 */
@Getter
@RequiredArgsConstructor
public class FeatureSourceRelation implements Relation {

    private final SimpleFeatureSource featureSource;
    private final SRIDSet sridSet;
    private final CoordinateReferenceSystem crs;
}
