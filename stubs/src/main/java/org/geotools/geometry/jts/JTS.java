// Stands in for GeoTools: applies a transform to a JTS geometry.
package org.geotools.geometry.jts;

import org.geotools.api.referencing.operation.MathTransform;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

public final class JTS {
    private JTS() {
    }

    /** A transformed copy; the geometry given is left as it was. */
    public static Geometry transform(Geometry geometry, MathTransform transform) {
        Geometry result = geometry.copy();
        result.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                double[] xy = {seq.getX(i), seq.getY(i)};
                transform.transform(xy, 0, xy, 0, 1);
                seq.setOrdinate(i, 0, xy[0]);
                seq.setOrdinate(i, 1, xy[1]);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return result;
    }
}
