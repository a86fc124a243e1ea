package nz.org.telbero.engine.io;

/**
 * Where tuples go when they do not fit in memory.
 */
public interface TupleStorage {
}
