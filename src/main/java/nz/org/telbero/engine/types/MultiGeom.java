/*
 * Ties a multi-geometry type to one JTS collection class, which is both its value class and,
 * through generated equality, its identity.
 */
package nz.org.telbero.engine.types;

import org.locationtech.jts.geom.GeometryCollection;

import lombok.EqualsAndHashCode;

/**
 * Geometries of one JTS multi-geometry class, e.g. MultiPolygon.
 */
@EqualsAndHashCode
public class MultiGeom implements Geom {

    private final Class<? extends GeometryCollection> geometryClass;

    public MultiGeom(Class<? extends GeometryCollection> geometryClass) {
        this.geometryClass = geometryClass;
    }

    @Override
    public Class<? extends GeometryCollection> internalType() {
        return geometryClass;
    }

    @Override
    public String toString() {
        // Lower-cases the simple name, e.g. MultiPolygon.class gives "multipolygon".
        return geometryClass.getSimpleName().toLowerCase();
    }
}
