package nz.org.telbero.engine;

import java.util.ArrayList;
import java.util.List;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;

/**
 * Numbers CRSs from 1 in the order they are met, so a geometry's SRID names its CRS.
 */
public class SRIDSet {

    public static final CoordinateReferenceSystem EPSG4326_LONLAT = DefaultGeographicCRS.WGS84;

    private final List<CoordinateReferenceSystem> crss = new ArrayList<>();

    /**
     * The CRS's SRID; an equal CRS met before keeps its number.
     */
    public int get(CoordinateReferenceSystem crs) {
        int index = crss.indexOf(crs);
        if (index == -1) {
            crss.add(crs);
            index = crss.size() - 1;
        }
        return index + 1;
    }

    public CoordinateReferenceSystem get(int srid) {
        return crss.get(srid - 1);
    }

    /**
     * The identity, or an axis swap between CRSs that differ only in axis order. Other pairs are
     * refused, as no datum or projection change is made.
     */
    public MathTransform getReprojectionTransform(int fromSrid, int toSrid) {
        CoordinateReferenceSystem from = get(fromSrid);
        CoordinateReferenceSystem to = get(toSrid);
        try {
            return CRS.findMathTransform(from, to);
        } catch (FactoryException e) {
            throw new TelberoException(GeometryProblems.get().cannotReproject(from, to));
        }
    }

    /**
     * A copy of the geometry in the CRS of toSrid, with that SRID.
     */
    public Geometry reproject(Geometry geom, int toSrid) {
        Geometry reprojected = JTS.transform(geom, getReprojectionTransform(geom.getSRID(), toSrid));
        reprojected.setSRID(toSrid);
        return reprojected;
    }
}
