package nz.org.telbero.engine.lookup;

/**
 * Values found by key.
 */
public interface LookupTable {

    /**
     * The value for the key, or null when there is none.
     */
    Object lookup(Object key);
}
