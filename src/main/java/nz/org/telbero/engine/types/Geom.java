package nz.org.telbero.engine.types;

/**
 * A type whose values are JTS geometries.
 */
public interface Geom extends Type {
}
