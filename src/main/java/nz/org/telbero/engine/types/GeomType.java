/*
 * Ties a geometry type to one JTS class, which is both its value class and, through generated
 * equality, its identity.
 */
package nz.org.telbero.engine.types;

import org.locationtech.jts.geom.Geometry;

import lombok.EqualsAndHashCode;

/**
 * Geometries of one JTS class, e.g. Point; {@link Types#GEOMETRY} allows any.
 */
@EqualsAndHashCode
public class GeomType implements Geom {

    private final Class<? extends Geometry> geometryClass;

    public GeomType(Class<? extends Geometry> geometryClass) {
        this.geometryClass = geometryClass;
    }

    @Override
    public Class<? extends Geometry> internalType() {
        return geometryClass;
    }

    @Override
    public String toString() {
        // Geometry.class prints as "geometry"; any other class prints as its lower-cased simple
        // name, e.g. Point.class as "point".
        return geometryClass == Geometry.class ? "geometry" : geometryClass.getSimpleName().toLowerCase();
    }
}
